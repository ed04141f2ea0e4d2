/*
 * Static helpers for backups: copying a file with a toast reporting the result, and turning a
 * file's size and a timestamp into display text. The three static methods forward to the single
 * Companion instance, which holds the actual code. BackupListAdapter uses the two formatters for
 * each file row.
 */
package com.synedor.sharethis.backup;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class BackupUtils {
   public static final BackupUtils.Companion Companion = new BackupUtils.Companion();

   // Static forwards, so callers can write BackupUtils.copyFile(...) as with @JvmStatic
   public static void copyFile(File srcFile, File dstFile, Context context) {
      Companion.copyFile(srcFile, dstFile, context);
   }

   public static String formatFileSize(String filePath) {
      return Companion.formatFileSize(filePath);
   }

   public static String formatDate(long dateInMillis) {
      return Companion.formatDate(dateInMillis);
   }

   public static final class Companion {
      /**
       * Opens the source, then the destination, and copies the whole stream. An IOException from
       * opening or copying shows the failure toast and logs its message instead of propagating.
       * The finally block closes both streams on success and failure alike; a stream whose opening
       * failed is still null there.
       */
      public final void copyFile(File srcFile, File dstFile, Context context) {
         FileInputStream inputStream = null;
         FileOutputStream outputStream = null;

         try {
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(dstFile);
            IOUtils.copyStream(inputStream, outputStream);
            Toast.makeText(context, "Backup File " + (dstFile != null?dstFile.getAbsolutePath():null) + " has been created", Toast.LENGTH_LONG).show();
         } catch (IOException e) {
            Toast.makeText(context, "IO Error: Backup failed", Toast.LENGTH_LONG).show();
            Log.d("Backup", String.valueOf(e.getMessage()));
         } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
         }
      }

      public final String formatFileSize(String filePath) {
         // File.length returns 0 for a missing file, which comes out as "0 KB".
         long size = (new File(filePath)).length();
         DecimalFormat df = new DecimalFormat("#.##");
         // FLOOR truncates instead of rounding, so 1023 bytes shows as "0.99 KB", not "1 KB".
         df.setRoundingMode(RoundingMode.FLOOR);
         String output;
         StringBuilder builder;
         // The thresholds are 1024^3 and 1024^2 bytes. For 1610612736 bytes, the long division
         // gives 1536 whole megabytes, then 1536 / 1024 = 1.5, shown as "1.5 GB"; bytes below a
         // full megabyte are dropped.
         if(1073741824 <= size) {
            builder = new StringBuilder();
            // Whole megabytes first, then the fractional gigabyte value
            long unit = 1024;
            double megabytes = size / unit / unit;
            output = df.format(megabytes / 1024.0D);
            builder.append(output);
            builder.append(" ");
            builder.append("GB");
            output = builder.toString();
         } else if(1048576 <= size) {
            builder = new StringBuilder();
            // For example, 1572864 bytes gives "1.5 MB".
            output = df.format(size / 1024.0D / 1024.0D);
            builder.append(output);
            builder.append(" ");
            builder.append("MB");
            output = builder.toString();
         } else {
            builder = new StringBuilder();
            // Everything under 1 MB is shown in KB; for example, 512 bytes gives "0.5 KB".
            output = df.format(size / 1024.0D);
            builder.append(output);
            builder.append(" ");
            builder.append("KB");
            output = builder.toString();
         }

         return output;
      }

      public final String formatDate(long dateInMillis) {
         // Uses the default locale's default date-time style and the default time zone.
         DateFormat formatter = SimpleDateFormat.getDateTimeInstance();
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(dateInMillis);
         return formatter.format(calendar.getTime());
      }

      /**
       * Private, so the Companion created above is the only instance.
       */
      private Companion() {
      }
   }
}
