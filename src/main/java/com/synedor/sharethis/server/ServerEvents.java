/*
 * Callbacks a FileReceiveServer delivers on its Handler's thread as it binds, accepts clients,
 * receives files and fails.
 */
package com.synedor.sharethis.server;

public interface ServerEvents {
    void onFileStart(String fileName,String fileSizeText);
    void onPortBound(int port);
    void onError(String error);
    void onFileReceived(String fileName, String filePath);
    void onClientConnected(String name);
    void onServerStopped();
    void onProgress(TransferProgress progress);


}
