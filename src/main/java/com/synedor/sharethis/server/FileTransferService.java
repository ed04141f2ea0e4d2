/*
 * Sends files and a device-info request from an IntentService to the peer named by the "go_host"
 * and "go_port" extras, with onHandleIntent choosing the path by intent action. Each file travels
 * over its own TCP connection as a writeUTF name, an eight-byte size and then the raw bytes read
 * through the ContentResolver. The device query first polls reachability through
 * waitForConnection, then writes "INFO" and the local model and reads back a name and an int
 * version. Every outcome flows back through the intent's ResultReceiver, and one progress Bundle
 * per intent is refilled before each progress send.
 */
package com.synedor.sharethis.server;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;
import android.util.Log;

import com.synedor.sharethis.ShareThisActivity;
import com.synedor.sharethis.network.NetworkUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sends files and device-info requests over plain TCP sockets and reports each step to the
 * caller's ResultReceiver by code: 24 file started, 20 progress, 28 file finished, 32 device info,
 * 36 retry, 40 gave up waiting, 228 failure (connecting, opening a file or sending it).
 */
public class FileTransferService extends IntentService {

    private static final String TAG = "FileTransferService";

    /**
     * The name passed to super is the name IntentService gives its worker thread.
     */
    public FileTransferService() {
        super("FileTransferService");
    }

    /** Code 228 with the reason under "error". */
    static void reportFailure(ResultReceiver resultReceiver, String message) {
        Bundle error = new Bundle();
        error.putString("error", message);
        resultReceiver.send(228, error);
    }

    /**
     * Polls NetworkUtils.isReachable, with 5000 as its last argument, until it reports true. After
     * each miss it sleeps two seconds and sends code 36 with the running count under "retryCount".
     * An interrupted sleep is only logged, and the loop goes on.
     */
    private void waitForConnection(String destination, int port,int timeout, ResultReceiver resultReceiver) {
        int counter = 0;
        while (!NetworkUtils.isReachable(destination, port, 5000)) {
            Log.d(TAG, "Checking Connectivity, Iteration" + counter);
            try {
                TimeUnit.SECONDS.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            counter++;

            Bundle result = new Bundle();
            result.putInt("retryCount", counter);
            resultReceiver.send(36, result);

            // Example: misses 1 to 59 each send code 36 only, while the 60th sends 36 with
            // retryCount 60 and then 40. At least 120 seconds of sleep pass before the method
            // returns, and the caller carries on either way.
            if (counter >= 60) {
                Bundle connectionDownTime = new Bundle();
                connectionDownTime.putInt("error", counter);
                resultReceiver.send(40, connectionDownTime);

                break;
            }
        }
    }

    /**
     * Sends one file named by the "file_url" URI string, taking the header's name and size from
     * the "file_name" and "file_size" extras rather than from the provider. Code 24 goes out with
     * index 0 and count 1 before any connect, so the receiver sees the file start even when the
     * connect then ends in code 228.
     */
    private void sendFile(Bundle progress, Intent intent, Context context, ResultReceiver resultReceiver) {
        String fileUri = intent.getExtras().getString("file_url");
        String destinationHost = intent.getExtras().getString("go_host");
        Socket socket = new Socket();
        int socketPort = intent.getExtras().getInt("go_port");
        String fileName = intent.getExtras().getString("file_name");
        long totalFileSize = intent.getExtras().getLong("file_size");

        Bundle fileProgressInfo = new Bundle();
        fileProgressInfo.putString("filename", fileName);
        fileProgressInfo.putLong("totalFileSize", totalFileSize);
        fileProgressInfo.putInt("index", 0);
        fileProgressInfo.putLong("totalFileSize", totalFileSize);
        fileProgressInfo.putInt("count", 1);
        resultReceiver.send(24, fileProgressInfo);

        try {
            /**
             * Create a client socket with the host,
             * port, and timeout information.
             */
            socket.bind(null);
            // Binding to null takes an ephemeral local port and any local address. Connect waits
            // at most 20000 ms and throws on timeout or refusal, which lands in the outer catch
            // with "Failed to connect."
            socket.connect(new InetSocketAddress(destinationHost, socketPort), 20000);

            if (socket.isConnected()) {
                Log.d(TAG, "Client socket - " + socket.isConnected());
                OutputStream outputStream = socket.getOutputStream();
                ContentResolver cr = context.getContentResolver();
                InputStream inputStream = null;
                try {
                    inputStream = cr.openInputStream(Uri.parse(fileUri));
                } catch (FileNotFoundException e) {
                    Log.d(ShareThisActivity.LOG_TAG, e.toString());
                    reportFailure(resultReceiver, e.getMessage());
                    // Returning here still runs the finally below, so the connected socket is
                    // closed before any header is written.
                    return;
                }
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                // The header is the name, as writeUTF's two-byte length plus modified UTF-8, then
                // the size as an eight-byte big-endian long. The peer must read both in this order
                // before the raw bytes.
                dataOutputStream.writeUTF(fileName);
                dataOutputStream.writeLong(totalFileSize);
                long startTime = System.nanoTime();
                // startTime is a System.nanoTime value, meaningful only when compared with another
                // nanoTime reading from the same process.
                progress.putLong("progress", 0);
                progress.putLong("total", totalFileSize);
                progress.putString("fileName", fileName);
                progress.putLong("startTime",startTime);
                resultReceiver.send(20, progress);

                byte buf[] = new byte[1024*2];
                int len;
                // Starting at 1500 makes the first mid-copy code 20 fire on the 501st read, when
                // the counter reaches 2001; after each reset to 0 the next one fires 2001 reads
                // later. With full 2048-byte reads that is after 1,026,048 bytes, then every
                // 4,098,048 bytes. A file needing fewer reads gets only the start and end updates.
                int progressUpdateCounter=1500;
                int totalSent=0;
                try {
                    while ((len = inputStream.read(buf)) != -1) {
                        dataOutputStream.write(buf, 0, len);
                        totalSent = totalSent+len;
                        // Throttle progress updates
                        if(++progressUpdateCounter > 2000) {
                            progress.putLong("progress", totalSent);
                            progress.putLong("total", totalFileSize);
                            progress.putString("fileName", fileName);
                            progress.putLong("startTime", startTime);
                            resultReceiver.send(20, progress);
                            progressUpdateCounter=0;
                        }
                    }
                    // Code 28 goes out before the flush and close, so a failure in either still
                    // yields code 228 through the catch below.
                    resultReceiver.send(28, fileProgressInfo);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(ShareThisActivity.LOG_TAG, e.toString());
                    reportFailure(resultReceiver, e.getMessage());
                    return;
                }
                //We are done updating progressbar for progress
                progress.putLong("progress", totalSent);
                // This last code 20 carries the count of bytes actually read, which equals the
                // total only when the source gave exactly file_size bytes.
                progress.putLong("total", Integer.valueOf((int) totalFileSize));
                progress.putString("fileName", fileName);
                progress.putLong("startTime", startTime);
                resultReceiver.send(20, progress);
            }
        } catch (IOException e) {
            // Any IOException from bind, connect, getOutputStream or the header writes ends here
            // with a fixed message, whatever its cause.
            Log.e(ShareThisActivity.LOG_TAG, e.getMessage() + "Exception");
            Log.d(TAG, "Exception sending file");
            reportFailure(resultReceiver, "Failed to connect.");

        } finally {
            // Closing the socket also closes the streams taken from it.
            if (socket.isConnected()) {
                try {
                    Log.d(TAG, "Closing server socket");
                    socket.close();
                } catch (IOException e) {
                    Log.d(TAG, "Closing server socket2");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queries the connected device's name and app version.
     */
    private void queryDeviceInfo(Intent intent, ResultReceiver resultReceiver) {
        String destinationHost = intent.getExtras().getString("go_host");
        Socket socket = new Socket();
        int socketPort = intent.getExtras().getInt("go_port");

        // waitForConnection returns after a successful probe or after sending code 40, and the
        // connect below runs in both cases.
        waitForConnection(destinationHost, socketPort, 20000, resultReceiver);
        try {
            /**
             * Create a client socket with the host,
             * port, and timeout information.
             */
            socket.bind(null);
            // Each connect either returns with the socket connected, so the next check breaks with
            // the counter at 1, or throws into the outer catch. The loop therefore makes one real
            // attempt.
            int connectCounter =0;
            while (true){
                if(socket.isConnected() && connectCounter<=500){
                    break;
                }else{
                    socket.connect(new InetSocketAddress(destinationHost, socketPort), 20000);
                    connectCounter++;
                }
            }

            if (socket.isConnected()) {
                OutputStream outputStream = socket.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                //Request with name INFO in start will return device info
                dataOutputStream.writeUTF("INFO");
                // The request is two writeUTF strings, "INFO" and the local Build.MODEL. The reply
                // must be a writeUTF name followed by a four-byte int; readUTF and readInt block
                // until those bytes arrive, and an early close by the peer throws EOFException
                // into the outer catch.
                dataOutputStream.writeUTF(Build.MODEL);
                Bundle deviceInfo = new Bundle();
                deviceInfo.putBoolean("connected", true);
                InputStream inputStream = socket.getInputStream();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                String deviceName = dataInputStream.readUTF();
                int deviceAppVersion =  dataInputStream.readInt();
                Log.d(TAG, deviceName + deviceAppVersion);
                // Keys are the ConnectionInfoKey constants' names, so readers of this Bundle must
                // use name() on the same constants.
                deviceInfo.putString(ConnectionInfoKey.connectedDevice.name(), deviceName);
                deviceInfo.putInt(ConnectionInfoKey.connectedAppVersion.name(),deviceAppVersion);
                dataInputStream.close();
                inputStream.close();

                try {
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    // Code 32 is sent only if the flush and close succeed; otherwise the exception
                    // is logged and no code is sent.
                    resultReceiver.send(32, deviceInfo);
                } catch (IOException e) {
                    Log.d(ShareThisActivity.LOG_TAG, e.toString());
                }
            }
        } catch (IOException e) {
            Log.e(ShareThisActivity.LOG_TAG, e.getMessage() + "Exception");
            Log.d(TAG, "Exception sending file");
            reportFailure(resultReceiver, "Failed to connect.");

        } finally {
            if (socket.isConnected()) {
                try {
                    Log.d(TAG, "Closing server socket");
                    socket.close();
                } catch (IOException e) {
                    Log.d(TAG, "Closing server socket2");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends each URI string in the "file_url" list, in list order and one at a time. The index and
     * list size travel with codes 24 and 20, so the receiver can tell which file out of how many
     * is moving.
     */
    private void sendFiles(Bundle progress, Intent intent, Context context, ResultReceiver resultReceiver) {
        List<String> mediaFileList = intent.getExtras().getStringArrayList("file_url");
        String destinationHost = intent.getExtras().getString("go_host");
        int socketPort = intent.getExtras().getInt("go_port");
        // Failures are reported with code 228 and the loop moves on to the next file.
        for(int index=0;index<mediaFileList.size();index++) {
            // A new Socket is needed on each pass: closing dataOutputStream below closes this
            // socket, and a closed socket cannot connect again.
            Socket socket = new Socket();
            // Counts this file's connects only
            int retryCounter = 0;

            OutputStream outputStream = null;
            try {
                socket.bind(null);
                while (true) {
                    // Each connect that returns is followed by a one-second pause and one
                    // increment, so the counter is 1 once this file's socket is connected.
                    if (socket.isConnected() && retryCounter < 100) {
                        break;
                    }

                    /**
                     * Create a client socket with the host,
                     * port, and timeout information.
                     */
                    socket.connect(new InetSocketAddress(destinationHost, socketPort), 20000);
                    Log.d("FileTransfer", "Retry count " + retryCounter);
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retryCounter++;
                }
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(ShareThisActivity.LOG_TAG, e.getMessage() + "Exception");
                Log.d(TAG, "Exception sending file");
                reportFailure(resultReceiver, "Failed to connect.");
            }

            // An unconnected socket here means the catch above has already sent code 228; this
            // file is skipped, and the next index makes its own attempt.
            if (socket.isConnected()) {
                Log.d("FileTransfer:", "Socket is connected.");
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                // The name comes from the URI's path read as a local file, while the bytes are
                // read through the ContentResolver. A content URI's path is no local file, so its
                // provider gives the size; File.length() gives 0 when nothing exists at that path.
                File imageFile = new File(Uri.parse(mediaFileList.get(index)).getPath());
                String fileName = imageFile.getName();
                long totalFileSize = imageFile.length();
                try (Cursor cursor = context.getContentResolver().query(Uri.parse(mediaFileList.get(index)),
                        new String[]{OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        totalFileSize = cursor.getLong(0);
                    }
                }
                Log.d(TAG, "Total FileSize:" + totalFileSize);


                // Built once per file and resent unchanged as code 28 when that file is done.
                Bundle fileProgressInfo = new Bundle();
                fileProgressInfo.putString("filename", fileName);
                fileProgressInfo.putInt("index", index);
                fileProgressInfo.putLong("totalFileSize", totalFileSize);
                fileProgressInfo.putInt("count", mediaFileList.size());
                resultReceiver.send(24, fileProgressInfo);

                Log.d(TAG, "Sending file " + fileName);
                try {
                    Log.d(TAG, "Client socket - " + socket.isConnected());
                    ContentResolver cr = context.getContentResolver();
                    InputStream inputStream = null;
                    try {
                        inputStream = cr.openInputStream(Uri.parse(mediaFileList.get(index)));
                    } catch (FileNotFoundException e) {
                        Log.d(ShareThisActivity.LOG_TAG, e.toString());
                        // Rethrowing sends the FileNotFoundException to the IOException catch
                        // below. That catch reports its message, the finally closes this socket,
                        // and the loop moves on to the next file.
                        throw e;
                    }
                    try {
                        // Same header layout as sendFile. The name is the last segment of the
                        // URI's path, and the size is the provider's value or File.length(), so
                        // the size is 0 when neither source supplies one.
                        dataOutputStream.writeUTF(fileName);
                        dataOutputStream.writeLong(totalFileSize);
                        dataOutputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportFailure(resultReceiver, "Failed to connect.");

                    }
                    long startTime = System.nanoTime();
                    progress.putLong("progress", 0);
                    progress.putLong("total", totalFileSize);
                    progress.putLong("startTime", startTime);
                    progress.putString("fileName", fileName);
                    progress.putInt("index", index);
                    resultReceiver.send(20, progress);

                    byte buf[] = new byte[1024 * 2];
                    int len;
                    // Same throttling as sendFile: the first mid-copy code 20 comes on the 501st
                    // read, then one every 2001 reads.
                    int progressUpdateCounter = 1500;
                    int totalSent = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        dataOutputStream.write(buf, 0, len);
                        totalSent = totalSent + len;
                        // Throttle progress updates
                        if (++progressUpdateCounter > 2000) {
                            progress.putLong("progress", totalSent);
                            progress.putLong("total", totalFileSize);
                            progress.putLong("startTime", startTime);
                            progress.putInt("index", index);
                            resultReceiver.send(20, progress);
                            progressUpdateCounter = 0;
                        }
                    }
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    inputStream.close();
                    // Here the final code 20 comes before code 28, the reverse of sendFile's
                    // order.
                    progress.putLong("progress", totalSent);
                    progress.putLong("total", totalFileSize);
                    progress.putLong("startTime", startTime);
                    progress.putString("fileName", fileName);
                    progress.putInt("index", index);
                    resultReceiver.send(20, progress);
                    resultReceiver.send(28, fileProgressInfo);

                    // The pause runs while the socket is still open, and the finally closes the
                    // socket afterwards. An interrupt only ends the pause early and is logged.
                    TimeUnit.SECONDS.sleep(1);
                } catch (IOException e) {
                    Log.d(ShareThisActivity.LOG_TAG, e.toString());
                    reportFailure(resultReceiver, e.getMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (socket.isConnected()) {
                        try {
                            Log.d(TAG, "Closing server socket");
                            socket.close();
                        } catch (IOException e) {
                            Log.d(TAG, "Closing server socket2");
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * IntentService calls this on its worker thread for one queued intent at a time, so transfers
     * from several intents run one after another. The "receiver" extra is read without a check,
     * and every path sends to it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("onHandleIntent", "Trying to send file");
        Context context = getApplicationContext();
        ResultReceiver resultReceiver = intent.getParcelableExtra("receiver");
        // One Bundle per intent; sendFile and sendFiles refill and resend this same instance for
        // every code 20.
        Bundle progress = new Bundle();

        // This action runs the device-info query only; no file bytes are sent on this path.
        if (intent.getAction().equals("com.synedor.sharethis.SEND_FILE_WITH_NAME")) {
            queryDeviceInfo(intent, resultReceiver);
        }

        if (intent.getAction().equals("com.synedor.sharethis.SEND_FILE")) {
            sendFile(progress,intent, context, resultReceiver);
        }

        if (intent.getAction().equals("com.synedor.sharethis.SEND_FILES")) {
            sendFiles(progress, intent, context, resultReceiver);
        }
    }

}
