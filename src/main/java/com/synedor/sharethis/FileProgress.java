/*
 * Immutable snapshot of one file's transfer; the fields are final, so each progress change needs a
 * new instance, and nothing checks that bytesReceived stays within totalBytes.
 */
package com.synedor.sharethis;

/** How far one file's transfer has got. */
public class FileProgress {
    public final String name;
    public final long bytesReceived;
    public final long totalBytes;

    public FileProgress(String name, long bytesReceived, long totalBytes) {
        this.name = name;
        this.bytesReceived = bytesReceived;
        this.totalBytes = totalBytes;
    }
}
