/*
 * Sends the files chosen in FileSendActivity to a peer over Wi-Fi by starting FileTransferService
 * with SEND_FILE_WITH_NAME, SEND_FILES or SEND_FILE intents that carry the host, goPort and a
 * ProgressReceiver. On a fresh start onActivityCreated copies the selection into the static
 * selectedFiles and lists it with a send button per row. It then waits on a worker thread in
 * getServerIp for a gateway address before posting the name request and the whole batch to the
 * main thread. The service reports back through the TransferCallback methods, which update the
 * summary views, and the change-device button runs a scan whose port later sends use.
 */
package com.synedor.sharethis.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.synedor.sharethis.FileItem;
import com.synedor.sharethis.FileUtils;
import com.synedor.sharethis.MediaType;
import com.synedor.sharethis.PathUtils;
import com.synedor.sharethis.R;
import com.synedor.sharethis.SelectionListener;
import com.synedor.sharethis.WifiApManager;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.activity.ScanNearByDeviceContract;
import com.synedor.sharethis.model.ScanNearByDeviceResult;
import com.synedor.sharethis.server.FileTransferService;
import com.synedor.sharethis.server.ProgressReceiver;
import com.synedor.sharethis.server.TransferCallback;
import com.synedor.sharethis.server.TransferFormatter;
import com.synedor.sharethis.server.TransferProgress;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FileSendFragment extends Fragment implements TransferCallback {

    /**
     * Overwritten each time the adapter renders a row, so they hold the most recently rendered
     * row's full and shortened names.
     */
    public static String currentFileName;
    public static String displayFileName;
    /**
     * Static list shared by all instances. onActivityCreated clears it and refills it from the activity's
     * selection, and the list adapter displays it directly.
     */
    public static List<FileItem> selectedFiles = new ArrayList<>();
    public static String logTag = "FileSendStatus";
    /**
     * Set in onActivityCreated by casting the activity to FileSendActivity; only read there for
     * the selected items.
     */
    SelectionListener sendActivity;
    /**
     * True when onActivityCreated got a saved state; such an instance skips all setup except
     * sendActivity.
     */
    boolean isRestored = false;
    PackageManager packageManager;
    /**
     * Set on a fresh start only; the ListView shows selectedFiles through it.
     */
    ArrayAdapter fileAdapter;
    private TextView targetDeviceText;
    private ProgressBar progressBar;
    private TextView speedText;
    private TextView totalSizeText;
    private TextView centerText;
    private TextView connectedDeviceText;
    private TextView fileNameText;
    private TextView timeRemainingText;
    private WifiApManager connectionHelper;
    private Button changeDeviceButton;
    private TextView summaryText;
    /**
     * Set each time a row renders and after a gateway wait that succeeds; read by
     * showSendingStatus for the network name and, below Android O, by onDestroy for the network
     * id.
     */
    private WifiInfo wifiInfo;
    /**
     * Set by onError and cleared by onFileQueued; while set, showSendingStatus adds it in red on a
     * second line.
     */
    private String errorMessage = null;
    /**
     * Passed as the input of every scan launch.
     */
    private final Integer scanRequestCode = 222;
    /**
     * The batch size last reported by onFileQueued; onFileFinished compares indexes with it to
     * spot the last file.
     */
    int totalFileCount = 0;
    /**
     * Stays null under the no-argument constructor until handleScanResult parses a port.
     * Every send Intent copies the value it has when that send starts.
     */
    private Integer goPort;

    /**
     * Supplies the port that every send carries until a scan result replaces it.
     */
    public FileSendFragment(int port) {
        goPort = port;
    }

    public FileSendFragment() {
    }

    /**
     * Registered in a field initializer, during construction, as the Activity Result API requires
     * registration before the fragment is created; results arrive in handleScanResult.
     */
    ActivityResultLauncher<Integer> scanLauncher = registerForActivityResult(new ScanNearByDeviceContract(),
            result -> handleScanResult(result));

    /**
     * Writes "Sending to " in black and the SSID in the primary colour into targetDeviceText. Any
     * exception, such as the NullPointerException while wifiInfo is still null, falls back to the
     * device_not_connected text.
     */
    private void showSendingStatus() {
        try {
            @SuppressLint({"NewApi", "LocalSuppress"}) String wifiNetworkName = wifiInfo.getSSID();
            final Spannable word = new SpannableString("Sending to ");
            word.setSpan(new ForegroundColorSpan(Color.BLACK), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetDeviceText.setText(word);

            final Spannable wordTwo = new SpannableString(wifiNetworkName);
            wordTwo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, wordTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetDeviceText.append(wordTwo);
            if (errorMessage != null) {
                SpannableString spannableString = new SpannableString("\n");
                targetDeviceText.append(spannableString);
                final Spannable wordThree = new SpannableString(errorMessage);
                wordThree.setSpan(new ForegroundColorSpan(Color.RED), 0, wordThree.length(), Spannable.SPAN_PRIORITY);
                targetDeviceText.append(wordThree);
            }
        } catch (Exception e) {
            e.printStackTrace();
            targetDeviceText.setText(R.string.device_not_connected);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.file_send_status, container, false);
        return rootView;
    }

    // Waits up to about 20 seconds for a DHCP gateway, falling back to the default hotspot address
    private String getServerIp() {
        DhcpInfo dhcpInfo = connectionHelper.getWifiManager().getDhcpInfo();
        // Counts completed polls; a gateway present on the first read skips the loop and leaves c
        // at 0, which still counts as found.
        int c = 0;
        // Blocks the calling thread, a worker's, and polls once per second. After 21 polls c is 21
        // and the loop ends, so the fallback address is used even if that last poll found a gateway.
        while (dhcpInfo.gateway == 0) {

            // Views change only through post, since this runs on a worker thread.
            summaryText.post(() -> summaryText.setText(R.string.waitting_for_server_ip_address));
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ++c;
            // Logs the values from the poll before the sleep, then reads fresh ones.
            Log.d(logTag, "IP address:" + PathUtils.formatIpAddress(dhcpInfo.gateway) + "," + PathUtils.formatIpAddress(dhcpInfo.serverAddress));
            dhcpInfo = connectionHelper.getWifiManager().getDhcpInfo();
            if (c > 20) {
                break;
            }
        }
        String goHost = "192.168.43.1";
        // A c of 20 or less means the loop ended because a gateway appeared: if it shows on the
        // third poll, c is 3, that gateway formatted by PathUtils is returned, and wifiInfo is
        // refreshed as well.
        if (c <= 20) {
            goHost = PathUtils.formatIpAddress(dhcpInfo.gateway);
            Log.d(logTag, "IP address:" + goHost + "," + PathUtils.formatIpAddress(dhcpInfo.serverAddress));
            wifiInfo = connectionHelper.getWifiManager().getConnectionInfo();
        }

        return goHost;
    }

    /**
     * Returns null when no interface name contains "wlan", none of those has such an address, or
     * listing interfaces throws; the only caller here just logs the result.
     */
    public String getLocalIpAddress() {
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (interfaces != null) {
            while (interfaces.hasMoreElements()) {
                NetworkInterface myInf = interfaces.nextElement();
                if (myInf.getName().contains("wlan")) {
                    for (Enumeration<InetAddress> enumAddress = myInf.getInetAddresses(); enumAddress.hasMoreElements(); ) {
                        InetAddress address = enumAddress.nextElement();
                        // First non-loopback IPv4 address of the wlan interface
                        if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                            Log.d("SendModeIP", address.getHostAddress());
                            return address.getHostAddress();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts one SEND_FILE service request for a single file to goHost. Any failure is only logged.
     */
    private void sendFileToServer(FileItem fileItem, String goHost, ProgressReceiver receiver) {
        try {
            Uri uri = Uri.fromFile(fileItem.getFile());
            Intent intent = new Intent(getActivity(), FileTransferService.class);
            intent.setAction("com.synedor.sharethis.SEND_FILE");
            intent.putExtra("file_url", uri.toString());
            intent.putExtra("file_name", fileItem.getName());
            Log.d("FileSendStatus", fileItem.getName());
            intent.putExtra("file_size", fileItem.file.length());
            intent.putExtra("go_host", goHost);
            intent.putExtra("receiver", receiver);
            // goPort is an Integer, so this picks the Serializable overload rather than unboxing,
            // and a still-null port is stored as null.
            intent.putExtra("go_port", goPort);
            Log.d("FileSendStatus", "Starting file send service");
            requireActivity().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per fresh start, just before the batch request, after the target line is
     * redrawn.
     */
    private void sendFileNameToServer(String goHost) {
        Log.d(logTag, "Sending Info" + goHost);
        showSendingStatus();
        Intent intent = new Intent(getActivity(), FileTransferService.class);
        // This runs inside a post to the main thread, so the new Handler is bound to the main
        // looper.
        intent.putExtra("receiver", new ProgressReceiver(new Handler(), this));
        intent.setAction("com.synedor.sharethis.SEND_FILE_WITH_NAME");
        intent.putExtra("go_host", goHost);
        intent.putExtra("go_port", goPort);
        requireActivity().startService(intent);
    }

    /**
     * All file URIs go into one SEND_FILES request.
     */
    private void sendMultipleFiles(List<FileItem> selectedItems, FileSendFragment fileSendFragment, String goHost) {
        Log.d(logTag, "Sending Multiple Files");
        ArrayList<String> fileUris = new ArrayList<>();
        // Only URIs are sent, with no names or sizes; an empty selection still starts a request
        // with an empty list.
        for (int i = 0; i < selectedItems.size(); i++) {
            fileUris.add(Uri.fromFile(selectedItems.get(i).file).toString());
        }
        Intent intent = new Intent(getActivity(), FileTransferService.class);
        intent.setAction("com.synedor.sharethis.SEND_FILES");
        intent.putStringArrayListExtra("file_url", fileUris);
        intent.putExtra("go_host", goHost);
        // fileSendFragment receives the callbacks for the whole batch; the only caller passes this
        // fragment.
        intent.putExtra("receiver", new ProgressReceiver(new Handler(), fileSendFragment));
        intent.putExtra("go_port", goPort);
        requireActivity().startService(intent);
    }

    private void onChangeDeviceClicked(View v) {
        // The scan activity's result comes back through scanLauncher into handleScanResult.
        scanLauncher.launch(scanRequestCode);
    }

    /**
     * A null or failed result is only logged and leaves goPort as it was.
     */
    private void handleScanResult(ScanNearByDeviceResult result) {
        if (result != null && result.isOk()) {
            Log.d(logTag, "Trying to Sending info to the client");
            // Only sends started after this point carry the new port; requests already handed to
            // the service keep the value they were given.
            goPort = Integer.valueOf(result.getPort());
            result.acknowledge();
            result.clear();
        } else {
            Log.d(logTag, "Result is not ok");
        }
    }

    @Override
    public void onDestroy() {

        // Below Android O (API 26) only: removes the network recorded in wifiInfo and calls stop
        // on connectionHelper before the framework teardown.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            WifiManager wifiManager = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int networkId = wifiInfo.getNetworkId();
            Log.d(logTag, "network ID is " + networkId);
            wifiManager.removeNetwork(networkId);
            connectionHelper.stop(getContext());
        }
        super.onDestroy();
    }

    @Override
    public void onProgress(TransferProgress progress, int index) {
        // The time label receives the elapsed seconds formatted as a duration.
        progressBar.setProgress(progress.getPercentage());
        speedText.setText(progress.getSpeed() + progress.getUnit() + "/s");
        centerText.setText(progress.getFormattedTotal());
        timeRemainingText.setText(TransferFormatter.INSTANCE.formatDuration(progress.getElapsedSeconds()));
    }

    @Override
    public void onTransferDone() {
        // The transfer-done signal puts the connection_fail text in the connected-device label.
        connectedDeviceText.setText(R.string.connection_fail);

    }


    @Override
    public void onError(String msg) {
        Log.d(logTag, "Error" + msg);
        // Kept so later redraws of the target line keep showing the error until the next file is
        // queued.
        errorMessage = msg;
        showSendingStatus();
    }

    @Override
    public void onDeviceConnected(String deviceName, int appVersion) {
        Log.d(logTag, "Connection done successfully," + deviceName);
        connectedDeviceText.setText(deviceName);
    }

    @Override
    public void onFileQueued(String currentFileName, String fileSize, int index, int totalCount) {
        // A new file starting removes any earlier error from the target line.
        errorMessage = null;
        showSendingStatus();
        totalSizeText.setText(fileSize);
        // index is zero-based: index 0 of 3 reads as file 1 out of 3.
        summaryText.setText("Transferring " + " file " + (index + 1) + " out of " + totalCount);
        totalFileCount = totalCount;
        fileNameText.setText(currentFileName);
        Log.d(logTag, "File Transfer started:" + currentFileName);
    }

    @Override
    public void onRetry(int attempt) {
        Log.d(logTag, "Connecting " + attempt);
        connectedDeviceText.setText(getString(R.string.connecting));
    }

    @Override
    public void onFileFinished(String currentFileName, int index) {
        progressBar.setProgress(100);
        // With totalFileCount 3, only index 2 switches the summary to the done text.
        if (index == (totalFileCount - 1))
            summaryText.setText(R.string.file_transfer_done);
        Log.d(logTag, "File Transfer done.");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // All views are looked up on the activity, so they must already be in the activity's
        // hierarchy when this runs.
        summaryText = getActivity().findViewById(R.id.summary_text);
        progressBar = getActivity().findViewById(R.id.summary_progress_bar);
        speedText = getActivity().findViewById(R.id.summary_speed);
        totalSizeText = getActivity().findViewById(R.id.summary_total_size);
        centerText = getActivity().findViewById(R.id.summary_progress_center_text);
        connectedDeviceText = getActivity().findViewById(R.id.summary_connected_device);
        fileNameText = getActivity().findViewById(R.id.summary_filename);
        timeRemainingText = getActivity().findViewById(R.id.summary_time_remaining);
        targetDeviceText = getActivity().findViewById(R.id.target_device_summary);
        // The system rebuilds the fragment with the no-argument constructor and the saved state.
        isRestored = savedInstanceState != null;
        if (!isRestored) {
            // Throws ClassCastException unless getActivity() is a FileSendActivity.
            this.sendActivity = (FileSendActivity) getActivity();
            // selectedFiles is static and may still hold an earlier instance's selection, so it is
            // emptied before the refill.
            if (selectedFiles.size() > 0) {
                selectedFiles.clear();
            }
            changeDeviceButton = getActivity().findViewById(R.id.changeDevice);
            changeDeviceButton.setOnClickListener(this::onChangeDeviceClicked);

            selectedFiles.addAll(sendActivity.getSelectedItems());
            // Only created on a fresh start; getServerIp and onDestroy use it.
            connectionHelper = new WifiApManager(requireContext());
            ListView listView = getActivity().findViewById(R.id.file_send_list);

            // The adapter works on selectedFiles directly, so rows follow that list's contents.
            fileAdapter = new ArrayAdapter(getActivity(), R.layout.filename, selectedFiles) {
                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    View rootView = view;
                    // A recycled row view is reused; only new rows are inflated, without a parent.
                    if (rootView == null) {
                        LayoutInflater inflater = requireActivity().getLayoutInflater();
                        rootView = inflater.inflate(R.layout.file_send_progress, null);
                    }
                    ImageView imageView = rootView.findViewById(R.id.file_send_icon);
                    TextView textView = rootView.findViewById(R.id.file_send_name);
                    TextView fileSize = rootView.findViewById(R.id.file_send_size);
                    TextView fileSpeed = rootView.findViewById(R.id.file_send_speed);
                    ProgressBar fileProgress = rootView.findViewById(R.id.file_send_progress_bar);
                    Button sendFile = rootView.findViewById(R.id.btn_send);
                    currentFileName = selectedFiles.get(position).getName();
                    displayFileName = currentFileName;
                    // Names over 40 characters become their first 38 plus "..": a 45-character
                    // name shows as 40 characters.
                    if (displayFileName.length() > 40) {
                        displayFileName = displayFileName.substring(0, 38) + "..";
                    }
                    String type;
                    MediaType mediaType;
                    String ext = PathUtils.getFileExtension(currentFileName).toLowerCase();
                    if (ext != null) {
                        // The lowercased extension is looked up with MimeTypeMap; when no MIME
                        // type is known, the icon is left untouched.
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        Log.d("MIMETYPE", "MimeType" + type);
                        if (type != null) {
                            if (type.contains("video/")) {
                                mediaType = MediaType.VIDEO;
                            } else if (type.contains("image/")) {
                                mediaType = MediaType.PHOTO;
                            } else {
                                mediaType = MediaType.OTHER;
                            }

                            // Images and videos get a centre-cropped thumbnail from Glide, loaded
                            // from the file path with a colour placeholder.
                            if (type.contains("video/") || type.contains("image/")) {
                                Glide.with(getContext())
                                        .load(selectedFiles.get(position).getFile().getPath())
                                        .centerCrop()
                                        .placeholder(R.color.background_gradient_end)
                                        .into(imageView);
                            } else if (type.contains("application/vnd.android.package-archive")) {
                                try {
                                    packageManager = getContext().getPackageManager();
                                    String apkPath = selectedFiles.get(position).getFile().getPath();
                                    // Reads the archive's package info and points sourceDir and
                                    // publicSourceDir at the file, which loadIcon needs to read
                                    // the icon of a package that is not installed; a null result
                                    // or any failure falls back to the device_icon background.
                                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
                                    ApplicationInfo appinfo = packageInfo.applicationInfo;
                                    appinfo.sourceDir = apkPath;
                                    appinfo.publicSourceDir = apkPath;
                                    Drawable drawable = appinfo.loadIcon(packageManager);
                                    imageView.setImageDrawable(drawable);
                                } catch (Exception e) {
                                    imageView.setBackgroundResource(R.drawable.device_icon);
                                }
                            } else if (type.contains("audio/")) {
                                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                            } else {
                                imageView.setImageResource(R.drawable.file_48);
                                fileSpeed.setText(FileUtils.formatFileSize(currentFileName) + "|" + FileUtils.formatModifiedDate(currentFileName));
                            }
                        }
                    }
                    textView.setText(displayFileName);
                    fileProgress.setProgress(0);
                    fileProgress.setIndeterminate(false);
                    // Runs for every row after the type checks, so fileSpeed always ends with the
                    // size of the file's full path.
                    fileSpeed.setText(FileUtils.formatFileSize(selectedFiles.get(position).getFile().getPath()));
                    WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Each render refreshes wifiInfo from the Wi-Fi manager.
                    wifiInfo = wifiManager.getConnectionInfo();
                    // Each row's button sends only that row's file, reporting progress into the
                    // row's own bar and labels.
                    // The gateway wait runs on a worker thread; the request starts on the main thread.
                    sendFile.setOnClickListener(v -> new Thread(() -> {
                        String ip = getLocalIpAddress();
                        String goHost = getServerIp();
                        Log.d("IP Details", "Server IP:" + goHost + " Local IP:  " + ip);
                        // position is captured by the listener, so a click sends whatever file
                        // sits at that index of selectedFiles when it fires.
                        v.post(() -> sendFileToServer(selectedFiles.get(position), goHost, new ProgressReceiver(new Handler(), fileProgress, fileSize, fileSpeed, FileSendFragment.this)));
                    }).start());

                    return rootView;
                }

            };
            listView.setAdapter(fileAdapter);
            // The name request is started before the file batch, both on the main thread once
            // getServerIp, which can block for about 21 seconds, has returned on a worker thread.
            new Thread(() -> {
                String goHost = getServerIp();
                summaryText.post(() -> {
                    sendFileNameToServer(goHost);
                    sendMultipleFiles(selectedFiles, this, goHost);
                });
            }).start();
        } else {
            // A restored instance only re-reads the activity; the list, listeners, helper and
            // automatic sends are not set up again.
            this.sendActivity = (FileSendActivity) getActivity();
        }

    }
}
