/*
 * Queries the Android MediaStore external audio and video tables and turns each row into a
 * MusicItem. loadAudio and loadVideo use the same six-column projection and read columns by index,
 * so the projection order decides which column feeds which setter. loadAudio keeps only rows
 * flagged IS_MUSIC, while loadVideo takes every row. Each call reassigns the shared cursor and
 * items fields and closes the cursor before returning its list.
 */
package com.synedor.sharethis.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**Loads audio and video entries from the media store.*/
public class MediaLoader{
    private Context context;
    /**
     * Reassigned by every load call and closed at its end, so it holds no open cursor between
     * calls.
     */
    private Cursor cursor;
    private List<MusicItem> items;

    /**
     * Instantiates a new Media loader.
     *
     * @param context the context
     */
    public MediaLoader(Context context){
        this.context = context;
    }

    /**
     * Load audio list.
     *
     * @return the list
     */
    public List<MusicItem> loadAudio(){
        ContentResolver contentResolver = context.getContentResolver();
        /**URI Object for Accessing External audio content**/
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
/**Using ContentResolver and Cursor Object**/
        String[] projection = new String[]{
                android.provider.MediaStore.Audio.Media._ID,
                android.provider.MediaStore.Audio.Media.ARTIST,
                android.provider.MediaStore.Audio.Media.TITLE,
                android.provider.MediaStore.Audio.Media.DATA,
                android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
                android.provider.MediaStore.Audio.Media.DURATION,
        };
        // With no selection arguments and no sort order, rows come back in the provider's default
        // order.
        String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC+ " != 0";
        // The query may return null. The loop condition and the close check both test for it, so a
        // null cursor yields an empty list.
        cursor = contentResolver.query(uri,projection,selection, null, null);
        items = new ArrayList<MusicItem>();
        while(cursor != null && cursor.
                moveToNext()){
            MusicItem item = new MusicItem();

            // Indexes 0 to 5 follow the projection order above. getString returns numeric columns
            // such as _ID and DURATION as text.
            item.setId(cursor.getString(0));
            item.setArtist(cursor.getString(1));
            item.setTitle(cursor.getString(2));
            item.setPath(cursor.getString(3));
            item.setName(cursor.getString(4));
            item.setDuration(cursor.getString(5));

            items.add(item);
        }
        if (cursor != null) cursor.close();
        return items;
    }

    public List<MusicItem> loadVideo(){
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                android.provider.MediaStore.Video.Media._ID,
                android.provider.MediaStore.Video.Media.ARTIST,
                android.provider.MediaStore.Video.Media.TITLE,
                android.provider.MediaStore.Video.Media.DATA,
                android.provider.MediaStore.Video.Media.DISPLAY_NAME,
                android.provider.MediaStore.Video.Media.DURATION,
        };

        // A null selection means every external video row is read, unlike the music-only filter in
        // loadAudio.
        cursor = contentResolver.query(uri,projection,null, null, null);
        items = new ArrayList<MusicItem>();
        while(cursor != null && cursor.
                moveToNext()){
            MusicItem item = new MusicItem();

            item.setId(cursor.getString(0));
            item.setArtist(cursor.getString(1));
            item.setTitle(cursor.getString(2));
            item.setPath(cursor.getString(3));
            item.setName(cursor.getString(4));
            item.setDuration(cursor.getString(5));

            items.add(item);
        }
        if (cursor != null) cursor.close();
        return items;
    }
    /**
     * Counts by running the full video query and building every MusicItem, which also replaces the
     * cursor and items fields.
     */
    public int count(){
        return loadVideo().size();
    }
}
