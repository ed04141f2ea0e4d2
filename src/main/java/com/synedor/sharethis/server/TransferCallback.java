/*
 * Callbacks ProgressReceiver makes for a sending service's result codes: queue, progress, finish,
 * device connection, retry, completion and errors.
 */
package com.synedor.sharethis.server;

public interface TransferCallback {
    void onProgress(TransferProgress progress, int index);
    void onTransferDone();
    void onError(String s);
    void onDeviceConnected(String device,int appVersion);
    void onFileQueued(String file,String size,int index,int total);
    void onRetry(int currentIndex);
    void onFileFinished(String fileName,int index);

}
