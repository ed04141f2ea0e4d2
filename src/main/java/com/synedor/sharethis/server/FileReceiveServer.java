/*
 * Runs a TCP server on port 49152 that accepts clients sending files and saves each file under the
 * shareThis folder of external storage. One background thread binds and accepts. Each accepted
 * socket gets its own thread running ClientConnectionHandler, which serves exactly one request:
 * either an INFO handshake, answered with this device's model and a number, or an upload of name,
 * size and raw bytes read until the sender closes. Every outcome is wrapped in a small Runnable
 * and posted through the shared Handler, so ServerEvents methods run on the Handler's thread and
 * never on socket threads. Call start() once; stop() closes the listening socket and interrupts
 * the accept thread.
 */
package com.synedor.sharethis.server;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.synedor.sharethis.FileProgress;
import com.synedor.sharethis.ShareThisActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FileReceiveServer {
    private final ServerEvents listener;
    /**
     * Created once in the constructor and holds the accept loop; a Thread can only be started
     * once.
     */
    Thread thread = null;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the server must be built on
     * a Looper thread (normally the main thread), and every listener callback runs there.
     */
    Handler handler = new Handler();
    /**
     * Set by the accept thread when it begins and closed by stop() from the caller's thread; a
     * stop() before that point finds it null and closes nothing.
     */
    private ServerSocket serverSocket;

    public FileReceiveServer(ServerEvents listener) {
        this.listener=listener;
        thread = new Thread(new ServerAcceptLoop());

    }

    /**
     * Starts the accept thread only while it is still NEW. A running thread just logs, and a
     * thread that has ended is left alone, so a stopped server cannot be restarted and a new
     * instance is needed.
     */
    public void start() {
        if (Thread.State.RUNNABLE == thread.getState()) {
            Log.d("Thread", "Running:" + Thread.currentThread().isAlive());
        } else if (Thread.State.NEW == thread.getState()) {
            thread.start();
        }

    }

    /**
     * Closing serverSocket makes a blocked accept() throw, which is what frees the accept thread,
     * since interrupting a thread does not wake a plain socket accept. The loop then exits at its
     * interrupt check or after ten consecutive failures.
     */
    public void stop() {
        handler.post(new PostServerStopped());
        if(serverSocket!=null)
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        handler.post(new PostServerStopped());
        thread.interrupt();

    }

    /**
     * Serves one accepted connection and keeps only the socket's streams; closing either of them
     * closes the socket.
     */
    class ClientConnectionHandler implements Runnable {

        private InputStream input;
        private OutputStream output;

        public ClientConnectionHandler(Socket socket) throws IOException {


            try {
                input = socket.getInputStream();
                output = socket.getOutputStream();

            } catch (IOException ioException) {
                ioException.printStackTrace();
                // the accept loop reports it and starts no handler
                throw ioException;
            }
        }

        @Override
        public void run() {
            // The body runs once: both branches and the catch interrupt this thread at the end, so
            // each connection carries exactly one request, either a handshake or a single file.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // DataInputStream adds no buffering, so after readUTF and readLong the raw
                    // input stream used below is positioned exactly at the first content byte.
                    DataInputStream dataInputStream = new DataInputStream(input);
                    // readUTF expects a two-byte length followed by modified UTF-8, the format
                    // DataOutputStream.writeUTF produces on the sending side.
                    String fileName = dataInputStream.readUTF();
                    // "INFO" is a handshake asking for device name and app version
                    if(!fileName.equals("INFO")){
                    // The size only feeds the display and progress; the copy below stops at end of
                    // stream, not after this many bytes.
                    long fileSize = dataInputStream.readLong();
                    Log.d("FileReceiveServer", "FileName:" + fileName + "FileSize:" + fileSize);
                    handler.post(new PostFileStart(fileName, TransferFormatter.INSTANCE.formatSize(fileSize)));
                    String path = Environment.getExternalStorageDirectory() + "/shareThis/" + fileName;
                    File file = new File(path);
                    String baseDir = new File(Environment.getExternalStorageDirectory(), "shareThis").getCanonicalPath();
                    // Canonical paths resolve .. and symbolic links, so a name such as ../x lands
                    // outside the base folder and is rejected. The added separator also rejects
                    // names that resolve to the base folder itself or to a sibling like
                    // shareThisOther. The IOException reaches the listener through the catch
                    // below.
                    if (!file.getCanonicalPath().startsWith(baseDir + File.separator)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    String pathString = file.getParent();
                    File parent = new File(pathString);
                    // Missing parent folders, including subfolders named inside fileName, are
                    // created here; FileOutputStream below creates the file itself if it is still
                    // missing.
                    if (!parent.exists()) {
                        if (parent.mkdirs()) {
                            file.createNewFile();
                        }
                    }
                    // try-with-resources closes the file even when a read or write throws.
                    try (OutputStream fileOutputStream = new FileOutputStream(file)) {

                    long startTime = System.nanoTime();
                    byte[] buf = new byte[2048];
                    int len;
                    long so_far=0;
                    // Starting at 1500 makes the first report come after 500 chunks, up to
                    // 1,024,000 bytes; after the reset, reports follow every 2000 chunks.
                    int progressUpdateCounter = 1500;

                    // read returns -1 only when the sender closes its side, so that close marks
                    // the end of the file. A dropped connection throws instead and lands in the
                    // catch below.
                    while ((len = input.read(buf)) >= 0) {
                        fileOutputStream.write(buf, 0, len);
                        so_far += len;
                        progressUpdateCounter++;
                        // report progress only every 2000 chunks
                        if (progressUpdateCounter >= 2000)

                        {
                            progressUpdateCounter = 0;
                            TransferProgress progress= TransferFormatter.INSTANCE.createProgress(startTime,
                                    new FileProgress(fileName,so_far,fileSize));
                            handler.post(new PostProgress(progress));
                        }
                    }

                    // A final report after the loop always carries the exact count, since periodic
                    // reports skip the tail.
                    TransferProgress progress= TransferFormatter.INSTANCE.createProgress(startTime,
                            new FileProgress(fileName,so_far,fileSize));
                    handler.post(new PostProgress(progress));
                    fileOutputStream.flush();
                    // Closing the socket's input stream closes the socket as well.
                    input.close();
                    fileOutputStream.close();
                    }
                    // Posted only after the copy has finished and the streams are closed; path is
                    // the string built above, not the canonical one.
                    handler.post(new PostFileReceived(fileName,TransferFormatter.INSTANCE.formatSize(fileSize),path));
                        }
                    else {
                        // After the INFO marker the client sends its own device name. The reply is
                        // Build.MODEL followed by an int, and then both directions are closed.
                        String deviceConnected=dataInputStream.readUTF();
                        DataOutputStream dataOutputStream=new DataOutputStream(output);
                        dataOutputStream.writeUTF(Build.MODEL);
                        // app version code
                        dataOutputStream.writeInt(67);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        output.close();
                        dataInputStream.close();
                        input.close();
                        // onClientConnected receives the client's name, not this device's.
                        handler.post(new PostClientConnected(deviceConnected));
                        Log.d("FileReceiveServer","Connected"+deviceConnected);
                        }

                        Thread.currentThread().interrupt();



                } catch (IOException ioException) {
                    ioException.printStackTrace();

                    // Every failure in this request, including a rejected file name, reaches the
                    // listener as onError with the exception's message, which may be null.
                    handler.post(new PostError(ioException.getMessage()));
                    try {
                        // closes the client socket too
                        output.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                    Thread.currentThread().interrupt();

                }
            }
        }

    }

    /**
     * Runs on the single server thread: binds once, then accepts clients until interrupted or
     * until ten accept failures come in a row.
     */
    class ServerAcceptLoop implements Runnable {

        @Override
        public void run() {
            try {
                int PORT = 49152;
                serverSocket = new ServerSocket();
                // setReuseAddress must be called before bind to take effect; it lets the port be
                // bound again while sockets from an earlier run linger in TIME_WAIT.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(PORT));
                if (serverSocket.isBound()) {
                    handler.post(new PostPortBound(PORT));

                } else {
                    handler.post(new PostMessage("Server socket not bound"));

                }


            } catch (IOException e) {
                // When bind fails, the loop below still runs; accept on the unbound socket then
                // throws on every pass, and the ten-failure limit ends the thread.
                e.printStackTrace();


            }

            Socket socket = null;
            int failCount=0;
            while (!Thread.currentThread().isInterrupted()) {

                try {

                    Log.d(ShareThisActivity.LOG_TAG, "Server: Waiting for connection on49152");
                    // Every client is accepted anew: the last client's socket may already be closed
                    // by its handler, and handing it on again would stop accepting.
                    socket = serverSocket.accept();
                    // If the handler's stream lookup throws, it is never started, and the
                    // IOException counts as a failure just like an accept failure.
                    ClientConnectionHandler clientConnectionHandler = new ClientConnectionHandler(socket);
                    // Each client runs on its own thread, so several transfers can proceed at once
                    // while this loop goes back to accept.
                    new Thread(clientConnectionHandler).start();
                    if (serverSocket.isBound()) {
                        Log.d("HotspotService", "Server socket is bound");
                        // only consecutive failures count
                        failCount=0;
                    } else {
                        handler.post(new PostMessage("Server socket not bound"));

                    }

                } catch (IOException e) {

                    failCount++;
                    // Each failure is also reported to the listener; after stop(), this includes
                    // the accept failure caused by the closed socket.
                    handler.post(new PostError(e.getMessage()));

                    e.printStackTrace();
                   // Ten consecutive failures end the loop and with it the thread, and start()
                   // cannot run it again.
                   if(failCount>=10){
                       break;
                   }



                }
            }
        }


    }

    /**
     * Each Post class captures values on a socket thread. When the Handler runs it, it forwards
     * them to one ServerEvents method on the Handler's thread.
     */
    class PostError implements Runnable {
        private final String message;

        public PostError(String string) {
            this.message = string;
        }

        @Override
        public void run() {
            listener.onError(message);
        }
    }

    class PostFileStart implements Runnable {
        private final String fileName;
        private final String fileSizeText;

        public PostFileStart(String fileName, String fileSizeText) {
            this.fileName = fileName;
            this.fileSizeText = fileSizeText;
        }

        @Override
        public void run() {
            listener.onFileStart(fileName,fileSizeText);
        }
    }

    class PostFileReceived implements Runnable {
        private final String fileName;
        private final String filePath;

        public PostFileReceived(String fileName, String fileSizeText, String path) {
            this.fileName = fileName;
            this.filePath =path;
        }

        @Override
        public void run() {
            listener.onFileReceived(fileName,filePath);
        }
    }

    class PostClientConnected implements Runnable {
        private final String deviceName;

        public PostClientConnected(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public void run() {
            listener.onClientConnected(deviceName);
        }
    }

    class PostPortBound implements Runnable {
        int port;

        public PostPortBound(int i) {
            this.port=i;
        }

        @Override
        public void run() {
            listener.onPortBound(port);
        }
    }

    /**
     * Posted by stop() to tell the listener the server is stopping; it carries no data.
     */
    class PostServerStopped implements Runnable {
        @Override
        public void run() {
            listener.onServerStopped();
        }
    }
    class PostProgress implements Runnable {
        TransferProgress progress;

        public PostProgress(TransferProgress progress) {
          this.progress=progress;
        }

        @Override
        public void run() {
            listener.onProgress(progress);
        }
    }

    /**
     * Plain status messages go through onError, since ServerEvents has no separate message
     * callback.
     */
    class PostMessage implements Runnable {
        String message;

        public PostMessage(String string) {
            this.message = string;
        }

        @Override
        public void run() {
            listener.onError(message);
        }
    }
}
