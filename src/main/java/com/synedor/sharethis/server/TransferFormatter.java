/*
 * Stateless helpers, shared by the sending and receiving sides, that turn byte counts and timings
 * into display text and TransferProgress objects. The single INSTANCE is used everywhere.
 * createProgress combines calculatePercent and formatSize with a speed computed from a start
 * stamp, so callers must pass a start value taken from System.nanoTime().
 */
package com.synedor.sharethis.server;

import com.synedor.sharethis.FileProgress;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class TransferFormatter {
    public static final TransferFormatter INSTANCE=new TransferFormatter();

    private TransferFormatter() {
    }

     /**
      * Splits seconds into days, hours, minutes and seconds and names only the largest unit, with
      * no zero padding: 3725 gives 1:2:5 hours, 45 gives 45 seconds.
      */
     public final String formatDuration(long timeInSecond){
        StringBuilder sb = new StringBuilder();
        long days,hour,min,second,remainder;
        days = timeInSecond / 86400;
        remainder = timeInSecond % 86400;
        hour = remainder / 3600;
        remainder = remainder % 3600;
        min = remainder / 60;
        second = remainder % 60;
        if (days > 0) {
            sb.append(days).append(':').append(hour).append(':').append(min).append(':').append(second).append(" days");
        } else if (hour > 0) {
            sb.append(hour).append(':').append(min).append(':').append(second).append(" hours");
        } else if (min > 0) {
            sb.append(min).append(':').append(second).append(" minutes");
        } else {
            sb.append(second).append(" seconds");
        }
        return sb.toString();
    }

    /**
     * Whole percent, truncated: 512 of 2048 gives 25, and any count above the total gives 100.
     * With both at 0 the division yields NaN, which casts to 0.
     */
    public final int calculatePercent(FileProgress value){
        double bytesReceived=value.bytesReceived;
        double totalBytes=value.totalBytes;
        return bytesReceived<=totalBytes?(int)(bytesReceived*100/totalBytes):100;
    }

    /**
     * Picks GB, MB or KB from the byte count and floors to at most two decimals, dropping trailing
     * zeros: 1,572,864 gives 1.5MB, and 1023 gives 0.99KB. DecimalFormat uses the default locale,
     * so the decimal mark may be a comma.
     */
    public final String formatSize(double size){
        DecimalFormat df=new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        String fileSizeString;
        String unit;
        // The int product 1024*1024*1024 is 1,073,741,824, which still fits in an int.
        if(size>=1024*1024*1024){
         fileSizeString=df.format(size/1024/1024/1024.00);
         unit="GB";
        }else {
            double fileSize=size/1024;
            if(size>=1024*1024){
                fileSizeString=df.format(fileSize/1024.00);

                unit="MB";}
            else{
                fileSizeString=df.format(fileSize);
                unit="KB";}
        }
        return fileSizeString+unit;
    }

    public final TransferProgress createProgress(long startTime, FileProgress value){
       // Elapsed seconds from the nanoTime difference; values only make sense if startTime also
       // came from System.nanoTime().
       double timeElapsed=(System.nanoTime()-startTime)/Math.pow(10,9);
        double bytesReceived=value.bytesReceived;
        double speed=0;
        DecimalFormat df=new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        String unit;
        // within the first second a fixed placeholder speed is reported
        if(bytesReceived>=1024*1024){
            if(timeElapsed>=1){
                speed=bytesReceived/1024/1024/timeElapsed;}
                else {
                speed=1.25f;
            }
            unit="MB";
        }else{
            if(timeElapsed>=1){
                speed=bytesReceived/1024/timeElapsed;}
            else {
                speed=21f;
            }
            unit="KB";
        }
       int progress= calculatePercent(value);
        // The speed is rounded half-up to two decimal places.
        double roundedSpeed=new BigDecimal(speed).setScale(2, RoundingMode.HALF_UP).doubleValue();

        // The formatted received amount goes into the formattedTotal slot, and elapsed time is
        // truncated to whole seconds.
        return new TransferProgress(roundedSpeed,unit,progress,formatSize(bytesReceived),(long)timeElapsed);

    }
}
