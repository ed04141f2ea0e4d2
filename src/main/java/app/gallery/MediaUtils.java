/*
 * Static helpers that turn a media cursor into MediaEntry objects and describe files by their
 * modification time and size, read from the file system on every call.
 */
package app.gallery;

import android.database.Cursor;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaUtils {


    public static List<MediaEntry> queryMedia(Cursor media, MediaType mediaType, int limit) {

        List<MediaEntry> entries = new ArrayList<MediaEntry>();

        // A null or empty cursor yields an empty list; a non-null cursor is closed in every case,
        // including when reading a row throws, through the finally below.
        if (media == null || !media.moveToFirst()) {
            if (media != null) media.close();
            return entries;
        }

        try {
        do {
            // The path comes from the "_data" column and the id from column 0; the entry's time is
            // the file's last-modified time, not a cursor column.
            String path = media.getString(media.getColumnIndexOrThrow("_data"));
            long lastModified = getLastModified(path);
            MediaEntry media_entry = new MediaEntry(media.getInt(0), path,
                    mediaType, lastModified);
            media_entry.setLimit(limit);
            entries.add(media_entry);
        } while (media.moveToNext());
        } finally {
        media.close();
        }

        return entries;
    }

    public static String formatTime(String file_path) {
        File file = new File(file_path);
        long t = file.lastModified();
        // Formats in the device's default time zone and locale, as does formatDate.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        return sdf.format(calendar.getTime());
    }

    public static String formatDate(String file_path) {
        File file = new File(file_path);
        long t = file.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        return sdf.format(calendar.getTime());
    }

    public static long daysSinceModified(String file_path) {
        File file = new File(file_path);
        long now = System.currentTimeMillis();
        long t = file.lastModified();
        long diff = now - t;
        // Whole days, truncated, so 47 hours gives 1; a missing file reports lastModified 0, so
        // its age counts from the epoch.
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    public static long getLastModified(String path) {

        File file = new File(path);
        return file.lastModified();

    }

    public static String formatSize(String file_path) {
        File file = new File(file_path);
        long filesize = file.length();
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        // Returns the number alone, floored to two decimals: GB from 1073741824 bytes up, KB below
        // 1048576, MB between. Whole units are divided off as integers first, e.g. 1610612736
        // bytes gives 1536 MB, then 1.5.
        if (filesize >= 1073741824) {
            return df.format((double) (filesize / 1024 / 1024) / 1024) + "";
        } else if (filesize < 1048576) {
            return df.format((double) filesize / 1024) + "";
        } else {
            return df.format((double) (filesize / 1024) / 1024) + "";
        }
    }
}
