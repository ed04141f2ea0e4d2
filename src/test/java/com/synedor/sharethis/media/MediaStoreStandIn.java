/*
 * Answers MediaStore queries, inserts, deletes and updates from an in-memory SQLite database, so
 * app code reading media through the content resolver sees rows the tests wrote. Each uri picks
 * its table from its first two path segments, and inserts and deletes notify observers of that
 * uri.
 */
package com.synedor.sharethis.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's MediaStore for the tests: a provider under the "media" authority serving rows of
 * content://media/{external,internal}/{images,video}/media from an in-memory SQLite table per
 * volume and kind, with the MediaStore columns the app reads. Changes notify the uri.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Created empty in each onCreate and gone with the provider, so every registered instance
     * starts with no rows.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"external_images", "internal_images", "external_video", "internal_video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, artist TEXT, duration INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, datetaken INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0) + "_" + uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 when an insert fails, and the returned uri then ends in -1.
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
