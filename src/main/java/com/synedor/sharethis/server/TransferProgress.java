/*
 * Holds one snapshot of a transfer as built by TransferFormatter.createProgress: the rounded speed
 * with its KB or MB unit, a whole percent, a formatted byte count and whole elapsed seconds. There
 * are no setters; the constructor sets all values.
 */
package com.synedor.sharethis.server;

public class TransferProgress {
    double speed;
    String unit;
    int percentage;
    String formattedTotal;
    long elapsedSeconds;



    public TransferProgress(double speed, String unit, int percentage, String formattedTotal,long elapsedSeconds) {
        this.speed = speed;
        this.unit = unit;
        this.percentage = percentage;
        this.formattedTotal = formattedTotal;
        this.elapsedSeconds=elapsedSeconds;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public int getPercentage() {
        return percentage;
    }

    public double getSpeed() {
        return speed;
    }

    public String getFormattedTotal() {
        return formattedTotal;
    }

    public String getUnit() {
        return unit;
    }
}
