package com.synedor.sharethis.server;

public class TransferProgress {
    double percent;
    String unit;
    int percentage;
    String formattedTotal;
    long elapsedSeconds;



    public TransferProgress(double percent, String unit, int percentage, String formattedTotal,long elapsedSeconds) {
        this.percent = percent;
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

    public double getPercent() {
        return percent;
    }

    public String getFormattedTotal() {
        return formattedTotal;
    }

    public String getUnit() {
        return unit;
    }
}
