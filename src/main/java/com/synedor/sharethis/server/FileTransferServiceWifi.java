/*
 * Sends one file to a FileReceiveServer over Wi-Fi when handed a SEND_FILE intent. IntentService
 * runs onHandleIntent on its worker thread, one intent at a time, so the blocking socket work
 * stays off the main thread. The wire format matches the server: the name via writeUTF, the size
 * via writeLong, then raw content bytes until the stream closes. Progress and failures go back to
 * the caller through the ResultReceiver passed as the receiver extra, with progress sent under
 * code 20.
 */
package com.synedor.sharethis.server;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FileTransferServiceWifi extends IntentService {

    public FileTransferServiceWifi() {
        super("FileTransferServiceWifi");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Context context = getApplicationContext();
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle bundle = new Bundle();

        // Only the SEND_FILE action does anything; the extras file_url, go_host, go_port,
        // file_name and file_size describe the transfer.
        if (intent.getAction().equals("com.synedor.sharethis.SEND_FILE")) {

            String sendUri = intent.getExtras().getString("file_url");
            String host = intent.getExtras().getString("go_host");
            Log.d("FileTransferService", host);

            Socket socket = new Socket();

            int port = intent.getExtras().getInt("go_port");
            String fileName = intent.getExtras().getString("file_name");
            long size = intent.getExtras().getLong("file_size");

            try {
                Log.d("ShareThis", "Opening client socket - ");
                // bind(null) picks an ephemeral local port and any local address before
                // connecting.
                socket.bind(null);
                // connect waits at most 5000 ms for the receiver to accept; a timeout or refusal
                // throws into the outer catch below.
                socket.connect((new InetSocketAddress(host, port)), 5000);

                String parts[] = sendUri.split("/");
                Log.d("ShareThis", "Client socket - " + socket.isConnected());
                OutputStream stream = socket.getOutputStream();

                ContentResolver contentResolver = context.getContentResolver();

                InputStream inputStream = null;

                try {
                    // The URI is opened through the ContentResolver, so file_url can be any
                    // content or file URI the app may read.
                    inputStream = contentResolver.openInputStream(Uri.parse(sendUri));

                } catch (FileNotFoundException e) {
                    Log.d("ShareThis", e.toString());
                    // 228: failure
                    FileTransferService.reportFailure(receiver, e.getMessage());
                    return;
                }

                // These two writes must match FileReceiveServer's readUTF and readLong in order
                // and type.
                DataOutputStream dos = new DataOutputStream(stream);
                dos.writeUTF(fileName);
                dos.writeLong(size);


                // ProgressReceiver reads longs in bytes; file_size is in KB
                bundle.putLong("progress", 0);
                bundle.putLong("total", size * 1024L);
                bundle.putString("fileName", fileName);
                // 20: progress update
                receiver.send(20, bundle);
                // startTime is put into the bundle only with the periodic updates, so the first
                // message at progress 0 carries none, and the receiver reads it as 0.
                long startTime = System.nanoTime();
                byte[] buf = new byte[1024];
                int len;
                Integer so_far = 0;
                double recieved = 0;
                // Starting at 1000 makes the first periodic update come on the 1001st chunk of up
                // to 1024 bytes, about 1 MB in.
                int progressUpdateCounter = 1000;
                try {
                    while ((len = inputStream.read(buf)) != -1) {
                        dos.write(buf, 0, len);
                        so_far += len;
                        // Whole megabytes for the log line only: integer division, so 3,500,000
                        // bytes gives 3.
                        recieved = (int) so_far / 1024 / 1024;

                        progressUpdateCounter++;
                        // report progress only every 2000 chunks
                        if (progressUpdateCounter > 2000) {
                            progressUpdateCounter = 0;
                            bundle.putLong("progress", so_far);
                            bundle.putLong("total", size * 1024L);
                            bundle.putLong("startTime", startTime);
                            receiver.send(20, bundle);

                        }

                        Log.d("Size", "Total " + recieved + "MB received");
                    }
                    // Closing dos closes the socket's output, and the receiver's read loop sees
                    // end of stream there; that is how the end of the file is marked.
                    dos.close();
                    inputStream.close();
                } catch (IOException e) {
                    Log.d("ShareThis", e.toString());
                    FileTransferService.reportFailure(receiver, e.getMessage());
                    return;
                }
                // The bundle is reused, so this last update still carries fileName and any
                // startTime put earlier; progress equals the bytes actually read.
                bundle.putLong("progress", so_far);
                bundle.putLong("total", size * 1024L);
                receiver.send(20, bundle);

            } catch (IOException e) {
                // Failures to connect or to write the header are logged here, and this path sends
                // nothing to the receiver.
                Log.e("ShareThis", e.getMessage() + "Exception pk");

                Log.d("FileTransferService", "Exception sending file");
            } finally {
                // Also runs after the early returns above, so the socket is closed on every path
                // that connected.
                if (socket.isConnected()) {
                    try {
                        Log.d("FileTransferService", "Closing server socket");
                        socket.close();
                    } catch (IOException e) {
                        Log.d("FileTransferService", "Closing server socket2");
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
