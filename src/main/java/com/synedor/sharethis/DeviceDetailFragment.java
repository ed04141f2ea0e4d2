/*
 * Shows the chosen peer's details, drives a Wi-Fi Direct connection to it, and then moves files
 * over plain TCP sockets once a group forms. The connect path stores the peer and sets send mode.
 * When the framework calls onConnectionInfoAvailable, the group owner starts getIPaddress to learn
 * the other side's address, the other side runs IpAddressSendTask to report it, and both start a
 * FileReceiveTask that listens on groupOwnerPort. Picking files in FileSendActivity returns to
 * onActivityResult, which starts one FileTransferServiceWifi per file aimed at the peer. The
 * static clientAddress, isSendMode and receiverStarted are shared across these paths and across
 * instances.
 */
package com.synedor.sharethis;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synedor.sharethis.server.FileTransferServiceWifi;
import com.synedor.sharethis.server.ProgressReceiver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DeviceDetailFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener {

    /**
     * Holds the address the group owner sends files to. It keeps this initial value until
     * getIPaddress stores the string a peer writes, and it is static so that service can set it
     * for this fragment.
     */
    public static String clientAddress = "192.168.49.";
    /**
     * TCP port that FileReceiveTask listens on and that onActivityResult passes as go_port, so
     * both devices must use the same value.
     */
    public static int groupOwnerPort = 8988;
    /**
     * True on the device that started the connection; onConnectionInfoAvailable reads it to choose
     * between the send buttons and the receive-only layout.
     */
    public static boolean isSendMode = false;

    /**
     * Static so that only one FileReceiveTask listens at a time across fragment instances; it is
     * set when a task starts and cleared when that task's socket work ends.
     */
    private static  boolean receiverStarted=false;
    private View rootView = null;
    /**
     * Set by connectToDevice; the connect button and onActivityResult read its deviceAddress, so
     * those paths need connectToDevice to have run first.
     */
    private WifiP2pDevice peerDevice;
    ProgressDialog  progressDialog = null;

    /**
     * Keeps getIPaddress from being started twice while this device stays group owner.
     */
    private boolean groupOwnerServiceStarted = false;

    /**
     * Clears both mode flags before asking the hosting activity to disconnect, so the next group
     * starts in receive mode and the owner service is allowed to start again.
     */
    private void onDisconnectClicked(View v) {
        isSendMode = false;
        groupOwnerServiceStarted=false;
        ((DeviceListFragment.DeviceActionListener) getActivity()).disconnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; rootView is kept because resetUi and the later callbacks look
        // up their views through it.
        rootView = inflater.inflate(R.layout.device_detail, null);
        final ProgressBar progressBar = rootView.findViewById(R.id.statusbar);

        rootView.findViewById(R.id.btn_connect).setOnClickListener(
                new View.OnClickListener() {

                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    @Override
                    public void onClick(View v) {
                        WifiP2pConfig config = new WifiP2pConfig();
                        config.deviceAddress = peerDevice.deviceAddress;
                        config.wps.setup = WpsInfo.PBC;
                        // Marks this device as the sender before connecting, so the later
                        // connection callback shows the send buttons.
                        isSendMode = true;
                        // Any earlier dialog is closed first so repeated taps never stack dialogs;
                        // onConnectionInfoAvailable dismisses this one when the group forms.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = ProgressDialog.show(getActivity(), "Press back to cancel",
                                "Connecting to :" + peerDevice.deviceName, true, true
                        );
                        ((DeviceListFragment.DeviceActionListener) getActivity()).connect(config);
                    }
                });

        rootView.findViewById(R.id.btn_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("deviceDetail", "Receive Mode Activated, Ask Your Friends to Send File");
                // Receive mode only hides the send buttons; the listening itself is started by
                // onConnectionInfoAvailable.
                rootView.findViewById(R.id.btn_start_app).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_start_client).setVisibility(View.GONE);
            }
        });

        rootView.findViewById(R.id.btn_disconnect).setOnClickListener((view) -> onDisconnectClicked(view));

        rootView.findViewById(R.id.btn_start_client).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both send buttons open the same picker with request code 20, which
                        // onActivityResult checks before starting transfers.
                        Intent intent = new Intent(getActivity(), com.synedor.sharethis.activity.FileSendActivity.class);
                        intent.putExtra("MODE", true);
                        startActivityForResult(intent, 20);
                    }
                });
        rootView.findViewById(R.id.btn_start_app).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), com.synedor.sharethis.activity.FileSendActivity.class);
                        intent.putExtra("MODE", true);
                        startActivityForResult(intent, 20);
                    }
                });
       progressBar.setProgress(0);
        progressBar.setMax(100);
        return rootView;
    }

    /**
     * Puts the panel back to its state before a connection: connect button shown, flags cleared,
     * status texts emptied and the whole fragment view hidden. It needs onCreateView to have run,
     * since it reads rootView and getView().
     */
    public void resetUi() {
        rootView.findViewById(R.id.btn_connect).setVisibility(View.VISIBLE);
        isSendMode = false;
        groupOwnerServiceStarted=false;
        ((TextView) rootView.findViewById(R.id.status_text)).setText(R.string.empty);
        ((TextView) rootView.findViewById(R.id.status_text_file_name)).setText(R.string.empty);
        ((TextView) rootView.findViewById(R.id.status_text)).setText(R.string.empty);
        rootView.findViewById(R.id.btn_start_client).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_start_app).setVisibility(View.GONE);
        this.getView().setVisibility(View.GONE);
    }

    /**
     * Same setup as the connect button, plus storing the peer and showing the panel; push-button
     * WPS is used, so no PIN is entered.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void connectToDevice(WifiP2pDevice device) {
        peerDevice = device;
        this.getView().setVisibility(View.VISIBLE);
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), "Press back to cancel", "Connecting to :"
                + device.deviceName, true, true
        );
        ((DeviceListFragment.DeviceActionListener) getActivity()).connect(config);
        // Hides the connect button while this connection is pending, and sets send mode so the
        // connection callback shows the send layout.
        rootView.findViewById(R.id.btn_connect).setVisibility(View.GONE);
        isSendMode = true;

    }

    /**
     * Called by the framework once group details are known. The two guard flags keep repeated
     * calls from starting the owner service or the receiver a second time.
     */
    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        this.getView().setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_connect).setVisibility(View.GONE);
        Log.d("isSend", String.valueOf(isSendMode));
        if (isSendMode) {
            rootView.findViewById(R.id.btn_start_client).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_start_app).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_receive).setVisibility(View.GONE);
            ((DeviceListFragment.DeviceActionListener) getActivity()).showStatus("Send Mode Active");
            Toast.makeText(getActivity(), "Send Mode Active.", Toast.LENGTH_LONG).show();
        }
        else
        {
            rootView.findViewById(R.id.btn_start_client).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_start_app).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_receive).setVisibility(View.GONE);
            ((DeviceListFragment.DeviceActionListener) getActivity()).showStatus("Receive Mode Activated, Ask Your Friends to Send File");
            Toast.makeText(getActivity(), "Receive Mode Active", Toast.LENGTH_LONG).show();
        }
        Log.d("IP","Group formed:"+info.groupFormed+"I am Group Owner:"+info.isGroupOwner);
        // Only the group owner learns the peer's address, by listening on port 42001 in
        // getIPaddress. Every other case clears the flag and sends this device's own address to
        // the owner with IpAddressSendTask, which connects to that same port.
        if (info.groupFormed && info.isGroupOwner && !groupOwnerServiceStarted) {
            groupOwnerServiceStarted=true;
            Log.d("IP","Group formed:"+info.groupFormed+"I am Group Owner:"+info.isGroupOwner);
            Intent getIpAddressToGo = new Intent(getActivity(), getIPaddress.class);
            getIpAddressToGo.putExtra("port",42001);
            getActivity().startService(getIpAddressToGo);
        } else {

            groupOwnerServiceStarted=false;
            new IpAddressSendTask(getActivity(), info).execute();
        }
        // Every device, sender or receiver, listens for incoming files. The running task starts a
        // new one after each file, so this only starts the first one.
        if(!receiverStarted)
        {
            new FileReceiveTask(getActivity(), rootView.findViewById(R.id.status_text),rootView.findViewById(R.id.status_text_file_name),
                    rootView.findViewById(R.id.statusbar)).execute();
            receiverStarted=true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Files come back as extras File0, File1 and so on, with Count giving how many. For
        // example, Count 2 reads File0 and File1, and a missing Count gives 0 and sends nothing.
        if (requestCode == 20 && resultCode == getActivity().RESULT_OK) {
            Bundle bundle = data.getExtras();
            int count = data.getIntExtra("Count", 0);
            // localIP is compared below with the group owner address to tell whether this device
            // is the owner.
            final String localIP = IpUtils.getLocalIpAddress();
            String macStr = peerDevice.deviceAddress;
            String macAddressClient = macStr.replace("99", "19");
            final String clientIp = IpUtils.getIpFromMac(macAddressClient);
            for (int i = 0; i < count; i++) {
                String file = (String) bundle.get("File" + i);
                Log.d("File" + i, file);
                TextView mSendStatusText = (TextView) rootView.findViewById(R.id.status_text);
                TextView mSendStatusFileName = (TextView) rootView.findViewById(R.id.status_text_file_name);
                TextView mSpeedText=(TextView)rootView.findViewById(R.id.spped_Text);
                try {
                    Log.d("LocalIP",localIP+"and" + "Server IP"+IpUtils.DEFAULT_GROUP_OWNER_ADDRESS+"Client IP"+clientIp+"Client Mac address"
                    + macAddressClient+ peerDevice.deviceAddress);


                    ProgressBar fileProgress = (ProgressBar) rootView.findViewById(R.id.statusbar);
                    fileProgress.setVisibility(View.VISIBLE);
                    String fileName = (String) bundle.get("File" + i);
                    File file1 = new File(fileName);
                    Uri fileToSend = Uri.fromFile(file1);
                    String name = file1.getName();
                    long fileSize = file1.length();
                    // Size goes to the service in whole kilobytes, rounded down: a 5000 byte file
                    // is sent as 4.
                    fileSize = fileSize / 1024;
                    mSendStatusText.setText("");
                    mSendStatusFileName.setText("");

                    // Names of 20 or more characters are cut to their first 20 plus two dots, so a
                    // 25 character name shows as 20 characters followed by "..".
                    if (name.length() >= 20) {
                        String subS = name.substring(0, 20) + "..";
                        mSendStatusFileName.setText(subS);
                    } else mSendStatusFileName.setText(name);
                    String mimeType = data.getType();
                    Intent serviceIntent = new Intent(getActivity(), FileTransferServiceWifi.class);
                    serviceIntent.setAction("com.synedor.sharethis.SEND_FILE");
                    serviceIntent.putExtra("file_url", fileToSend.toString());
                    serviceIntent.putExtra("file_name", name);
                    serviceIntent.putExtra("file_size", fileSize);
                    // The progress bar and status texts are handed to the service through
                    // ProgressReceiver, so the service's progress for this file appears on these
                    // views.
                    serviceIntent.putExtra("receiver",
                            new ProgressReceiver(new Handler(), fileProgress, mSendStatusText,mSpeedText));
                    // Equal addresses mean this device is the group owner, so the target is the
                    // address the peer reported to getIPaddress; otherwise files go to the owner's
                    // address.
                    if (localIP.equals(IpUtils.getGroupOwnerAddress(getActivity()))) {
                        serviceIntent.putExtra("go_host", clientAddress);
                    }
                    else {

                        serviceIntent.putExtra("go_host", IpUtils.getGroupOwnerAddress(getActivity()));
                    }
                    serviceIntent.putExtra("go_port", groupOwnerPort);



                    // One service start per file, each carrying its own name, size and target.
                    getActivity().startService(serviceIntent);
                } catch (Exception e) {
                    // Any failure while preparing a file shows a reconnect hint, and the loop
                    // moves on to the next file.
                    mSendStatusText.setText("It seems that device is not connected properly" +
                            " Connect/Disconnect again");
                }
            }
        } else {
            // A cancelled picker or any other request code lands here and only updates the status
            // texts.
            TextView mSendStatusText = (TextView) rootView.findViewById(R.id.status_text);
            TextView mSendStatusFileName = (TextView) rootView.findViewById(R.id.status_text_file_name);
            mSendStatusFileName.setText("");
            mSendStatusText.setText("no any file selected");
        }
    }


    /**
     * Accepts one incoming file per run. The stream it reads holds a UTF name, then a long size,
     * then the raw bytes until the sender closes the connection.
     */
    public static class FileReceiveTask extends AsyncTask<Void, FileProgress, String> {
        /**
         * Reset again just before copying, so the speed in onProgressUpdate measures only the copy
         * and not the wait in accept.
         */
        long startTime=System.nanoTime();

        private final Context context;
        private final TextView statusText;
        private ProgressBar progressBar;
        private final TextView fileNameText;
        // Set when the copy breaks off, so the file is not reported as stored.
        private boolean failed = false;

        /**
         * Views arrive as View and are cast here, so callers must pass the status TextView, the
         * file name TextView and the ProgressBar in that order.
         */
        public FileReceiveTask(Context context, View statusText,View fileNameText, View progressBar) {
            this.context = context;
            this.statusText = (TextView) statusText;
            this.progressBar=(ProgressBar)progressBar;
            this.fileNameText =(TextView) fileNameText;
        }


        @Override
        protected String doInBackground(Void... params) {
            ServerSocket serverSocket = null;
            try {
                // Blocks in accept until one sender connects; the server socket is closed after
                // that single file.
                serverSocket = new ServerSocket(groupOwnerPort);
                serverSocket.setReuseAddress(true);
                Socket client = serverSocket.accept();
                InputStream inputStream = client.getInputStream();
                DataInputStream inputS = new DataInputStream(inputStream);
                // Header sent before the bytes: the file name as modified UTF-8, then the size as
                // a long.
                String text = inputS.readUTF();
                long fileSize = inputS.readLong();
                OutputStream outputStream;
                // only the last path part of the received name is used, so the file stays in shareThis
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/shareThis/" + new File(text).getName());

                File dirs = new File(file.getParent());

                // Creates the shareThis folder on first use.
                if (!dirs.exists()) dirs.mkdirs();
                file.createNewFile();

                outputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];

                int len;
                long progress=0;
                // The counter starts at 1000 and publishes at 2000, so the first update comes
                // after 1000 reads and later ones every 2000 reads.
                int progressUpdateCounter=1000;
                startTime=System.nanoTime();
                try {
                    // The body is read straight from the socket stream. DataInputStream keeps no
                    // buffer of its own, so no bytes after the header are lost.
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                        // progress grows by whole kilobytes per read: a full 1024 byte read adds
                        // 1.
                        progress+=len/1024;
                        progressUpdateCounter++;
                       if(progressUpdateCounter>=2000) {
                            publishProgress(new FileProgress(text, progress, fileSize));
                            progressUpdateCounter=0;
                        }

                    }

                    // A final update with the full size brings the bar to its end once the sender
                    // closes the stream.
                    publishProgress(new FileProgress(text,fileSize,fileSize));
                    outputStream.close();
                    inputStream.close();



                } catch (IOException e) {
                   Log.d("ShareThis",e.toString()+"I/O Error");
                   failed = true;
                }
                // These closes run after the copy even when it broke off, so the socket and file
                // are released in both cases.
                outputStream.close();
                client.close();

                serverSocket.close();
                // Clearing the flag lets onConnectionInfoAvailable start a receiver again. The
                // path is returned even on failure, and the failed flag tells onPostExecute which
                // text to show.
                receiverStarted=false;
                return file.getAbsolutePath();
            } catch (IOException e) {
                // Lets the next connection start a receiver again.
                receiverStarted=false;
                try {
                    if (serverSocket != null) serverSocket.close();
                } catch (IOException ignored) {
                }
                // null tells onPostExecute not to start another listener.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // After a completed run, a fresh task is started to wait for the next file, so
            // receiving goes on one file after another.
            if (result != null) {
                statusText.setText(failed ? "File transfer failed" : statusText.getText()+" File stored at " + result);
                progressBar.setMax(100);
                progressBar.setProgress(100);
                new FileReceiveTask(context,statusText,fileNameText,progressBar).execute();
            }

        }
        @Override

        public void onProgressUpdate(FileProgress... progressB){
            super.onProgressUpdate(progressB);
            // Speed is currentProgressSize divided by the seconds since the copy began, and stays
            // 0 during the first second. For example, 500 after 10 s gives 50.
            double currentTime =  System.nanoTime();
            double timeDifferenceNANOSecond=currentTime-startTime;
            double timeDifferenceSecond = timeDifferenceNANOSecond/(Math.pow(10,9));
            long totalSize=progressB[0].totalBytes/1024;
            long currentProgressSize=progressB[0].bytesReceived/1024;
            // The bar's maximum is reset from the total on every update, so it uses the same units
            // as the progress value set below.
            progressBar.setMax((int) totalSize);

            // The format floors to two decimals after 0.4 is added, so a speed of 5 shows as 5.4
            // and a speed of 0 shows as 0.4.
            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.FLOOR);
            double speed=0;
            if(timeDifferenceSecond>=1)
            {
               speed=currentProgressSize/timeDifferenceSecond;
            }

            String fileName=progressB[0].name;
            // Same 20 character cut as on the sending side, followed by ".. ".
            if(fileName.length()>=20)
            {
                fileName=fileName.substring(0,20)+".. ";
            }



            fileNameText.setText(fileName);
            statusText.setText(currentProgressSize+"MB"+"/"+totalSize
                    +"MB"+" "+"Speed"+" "+
                    df.format(speed+0.4)+"MB/s");
            progressBar.setProgress((int)currentProgressSize);

        }

        @Override
        protected void onPreExecute() {
            // The bar is reset and shown before the blocking accept starts.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
        }
    }


    /**
     * One-shot service run on the group owner. It accepts one connection on the port passed in the
     * intent, reads one UTF string and stores it in clientAddress for later sends. The intent must
     * carry an int port extra, or the unboxing cast fails.
     */
    public static class getIPaddress extends android.app.IntentService {

        private int port;
        public getIPaddress() {
            super("ServiceName");
        }


        @Override
        protected void onHandleIntent(Intent intent) {

            port=(int)(intent.getExtras().get("port"));
            ServerSocket server = null;
            Socket client = null;
            try {
                Log.d("IPADDRESS","Group Owner is Waiting for connection");
                server = new ServerSocket(port);
                client = server.accept();
                final InputStream inputstream = client.getInputStream();
                final DataInputStream dataInputStream = new DataInputStream(inputstream);
                // The peer's IpAddressSendTask writes its local address here, and this value
                // replaces the initial one.
                clientAddress =  dataInputStream.readUTF();
                Log.d("IPADDRESS","IP Recived from client"+clientAddress);
                dataInputStream.close();
                server.close();
                client.close();
            } catch (IOException e) {
                // On failure, clientAddress keeps its previous value.
                Log.d("IP","Exception"+e);
                try {
                    if (server != null) server.close();
                    if (client != null) client.close();
                } catch (IOException ignored) {
                }
            }

        }

    }

    /**
     * Runs on the device that is not group owner and reports its local address to the owner's
     * getIPaddress listener on port 42001.
     */
    public static class IpAddressSendTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        public IpAddressSendTask(Context context, WifiP2pInfo info) {
            this.context = context;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        protected Void doInBackground(Void... params) {
            Socket socket = new Socket();

            try {
                // bind(null) lets the system pick the local address and port.
                socket.bind(null);
            } catch (IOException e) {
                e.printStackTrace();

            }

            int i =0;

            // Up to 10 tries, each with a 5 second connect timeout. A closed socket still reports
            // isConnected as true, so a successful send ends the loop, while a failure leaves a
            // fresh, unconnected socket and tries again.
            do {
                try {


                    String localIp= IpUtils.getLocalIpAddress();
                    Log.d("deviceDetail", "Local IP address: "+localIp);
                    socket.connect((new InetSocketAddress(IpUtils.getGroupOwnerAddress(context), 42001)), 5000);
                    final OutputStream outputStream = socket.getOutputStream();
                    final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    // Writes the address as one UTF string, the format getIPaddress reads.
                    dataOutputStream.writeUTF(localIp);
                    dataOutputStream.close();
                    outputStream.close();
                    socket.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    // A failed connect closes the socket, so the next try needs a new one.
                    socket = new Socket();
                } i++;
            } while(socket.isConnected() != true && i<10);

            return null;
        }
    }

}
