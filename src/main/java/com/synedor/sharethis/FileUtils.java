/*
 * Builds FileEntry lists from a media cursor or from plain paths, and formats file facts for
 * display. Both builders read each file's last-modified time from disk through getFileTimestamp.
 * createFileItems also picks a MediaType from the path's extension through getMediaType and
 * PathUtils. The formatting helpers stand apart, each taking a path or a millisecond string.
 */
package com.synedor.sharethis;

import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileUtils {
    public static List<FileEntry> queryFileItems(Cursor cursor, MediaType type) {
        List<FileEntry> items = new ArrayList<>();
        // A null or empty cursor gives an empty list; moveToFirst also positions the cursor for
        // the do-while below.
        if (cursor == null || !cursor.moveToFirst()) {
            return items;
        }
        do {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            long timestamp=getFileTimestamp(path);
            // The id is read from the cursor's first column, while a missing DATA column throws
            // instead of being skipped.
            FileEntry fileItem = new FileEntry(
                    cursor.getInt(0),
                    path,   //DATA
                    type, timestamp);
            items.add(fileItem);
        } while (cursor.moveToNext());

        // The cursor is closed here, so callers must not use it after this call.
        cursor.close();
        return items;
    }



    public static List<FileEntry> createFileItems(List<String> paths) {
        List<FileEntry> items = new ArrayList<>();
        if (paths == null) {
            return items;
        }

        for (int i=0; i<paths.size(); i++) {
            String path = paths.get(i);
            long timestamp=getFileTimestamp(path);
            // The id is the path's index in the input list.
            FileEntry item = new FileEntry(i, path, getMediaType(path),timestamp);
            items.add(item);
        }

        return items;
    }
    public static String formatModifiedDate(String path) {

        File file = new File(path);

        long lastModified = file.lastModified();

        String pattern = "HH:mm dd-MM-yyyy";
            // Uses the default locale and time zone; a missing file reports lastModified 0, which
            // formats as the epoch.
            SimpleDateFormat timeFormat = new SimpleDateFormat(pattern);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastModified);
            return timeFormat.format(calendar.getTime());
    }

    public static long getFileTimestamp(String path) {
        File file = new File(path);
        // File.lastModified returns 0 when the file does not exist or cannot be read.
        return file.lastModified();
    }

    public static String formatDuration(String duration) {
        final long msecPerSecond = 1000L;
        final long secondPerHour = 3600L;
        final long secondPerMinute = 60L;

        // The sub-second remainder is dropped. For example, "3725000" gives 1 h, 2 min and 5 s,
        // printed as "1:02:05", and "65000" prints as "01:05". Non-numeric input throws
        // NumberFormatException.
        long time = Long.parseLong(duration) / msecPerSecond;
        long hours = time / secondPerHour;
        time -= hours * secondPerHour;
        long minutes = time / secondPerMinute;
        time -= minutes * secondPerMinute;
        long seconds = time;

        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours);
            builder.append(":");
        }
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes);
        builder.append(":");
        if (seconds < 10) {
            builder.append("0");
        }
        builder.append(seconds);
        return builder.toString();
    }



    public static MediaType getMediaType(String path) {
        String mimeType;
        String extension;
        try {
            extension = PathUtils.getFileExtension(path);
            // An unknown extension makes the lookup return null, and the exception that follows is
            // caught below as OTHER; APK is never returned here.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension).toLowerCase();
            if (mimeType.contains("video/")) {
                return MediaType.VIDEO;
            } else if (mimeType.contains("image/")) {
                return MediaType.PHOTO;
            }else if(mimeType.contains("audio/")){
                return MediaType.AUDIO;
            }
        } catch (Exception ex) {
            return MediaType.OTHER;
        }
        return MediaType.OTHER;
    }

    public static String formatFileSize(String path) {
        File file = new File(path);
        long length = file.length();
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        // The thresholds are 1 GiB and 1 MiB in bytes, and FLOOR keeps two decimals, so 1572864
        // gives "1.5MB" and 512 gives "0.5KB".
        if (length >= 1 << 30) {
            return df.format(length / 1024.0 / 1024.0 / 1024.0) + "GB";
        } else if (length >= 1 << 20) {
            return df.format(length / 1024.0 / 1024.0) + "MB";
        } else {
            return df.format(length / 1024.0) + "KB";
        }
    }
}
