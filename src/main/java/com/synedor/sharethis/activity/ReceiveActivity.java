/*
 * Runs the receive screen: it binds HotspotService, which starts a Wi-Fi hotspot, and runs a
 * FileReceiveServer for incoming files. Binding in onStart leads to onServiceConnected, which
 * registers this activity for hotspot callbacks and starts the hotspot, asking for fine location
 * first if needed. The hotspot callbacks store the WifiConfiguration and start the server. Once
 * the server reports its port, a QR code holding SSID, passphrase and port is shown. Server events
 * then drive the progress views, and each finished file is passed to the media scanner before the
 * shareThis directory listing is rebuilt newest first. Closing stops the hotspot through a service
 * action, then stops the server, then finishes.
 */
package com.synedor.sharethis.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.sharethis.FileEntry;
import com.synedor.sharethis.FileListAdapter;
import com.synedor.sharethis.FileUtils;
import com.synedor.sharethis.R;
import com.synedor.sharethis.hotspot.HotspotService;
import com.synedor.sharethis.hotspot.HotspotStateCallback;
import com.synedor.sharethis.hotspot.LocationSettingsHelper;
import com.synedor.sharethis.hotspot.LocationSettingsListener;
import com.synedor.sharethis.server.FileReceiveServer;
import com.synedor.sharethis.server.ServerEvents;
import com.synedor.sharethis.server.TransferProgress;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReceiveActivity extends androidx.appcompat.app.AppCompatActivity implements HotspotStateCallback, LocationSettingsListener, ServerEvents {

    /**
     * Matched in onRequestPermissionsResult; it differs from the 101 checked in onActivityResult,
     * so the two results cannot be confused.
     */
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 102;

    /**
     * Static, so they hold the views of whichever instance ran onCreate last; server callbacks
     * write to them through these fields.
     */
    public static TextView fileSendName,fileSendSize;
    public static ImageView qrCodeImage;
    public static ProgressBar fileSendProgressBar;
    public static ImageView fileSendIcon;
    public static TextView fileSendSpeed;
    /**
     * Built in onCreate with this activity as its ServerEvents listener; started from the hotspot
     * config callbacks and showQrCode, stopped through stopServer.
     */
    private FileReceiveServer serverManager;
    public FileListAdapter adapter;
    /**
     * Raw listing of the shareThis directory, rewritten by onCreate and refreshFileList; File.list
     * returns null when the directory cannot be read, so readers must null-check.
     */
    public String[] fileNames;
    public RecyclerView completedList;
    /**
     * Set by onFileStart and cleared by refreshFileList; while true the up button refuses to close
     * the screen.
     */
    public boolean transferInProgress = false;

    private ServiceConnection serviceConnection;
    private HotspotService hotspotService;
    private LocationSettingsHelper locationSettingsHelper;
    private LinearLayout qrCodeLayout;
    /**
     * refreshFileList empties and refills this same list instead of replacing it, then notifies
     * the adapter it was handed to in onCreate.
     */
    private List<FileEntry> fileItems = new ArrayList<>();
    private TextView ssidView, passphraseView,enableHotspot;
    /**
     * -1 means no port yet; onPortBound sets it, and the config callbacks use it to redraw the QR
     * code.
     */
    private int serverPort = -1;
    /**
     * True from onPortBound until onServerStopped; the config callbacks redraw the QR code only
     * while it is true.
     */
    private boolean serverRunning=false;
    private Button wifiInfoButton;
    private ProgressBar enableHotspotProgress;
    /**
     * Set by onApConfigSet or onApConfigUpdated; showQrCode reads its SSID and preSharedKey, so
     * one of them must arrive before onPortBound.
     */
    WifiConfiguration wifiConfig;

    /**
     * BIND_AUTO_CREATE creates the service if needed; the real work starts in
     * serviceConnection.onServiceConnected.
     */
    private void bindHotspotService(){
        Intent i = new Intent(ReceiveActivity.this, HotspotService.class);
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * The action string tells HotspotService what to do; this activity sends "toggle_hotspot",
     * "location_access_granted" and "hotspot_stop".
     */
    private Intent createServiceIntent(String action){
        return new Intent(this, HotspotService.class).setAction(action);
    }

    /**
     * The starting state is shown before the permission check; if the permission is missing, the
     * request's result comes back through onRequestPermissionsResult, which calls this method
     * again once it is granted.
     */
    private void startHotspot() {
        wifiInfoButton.setText(R.string.starting_hotspot);
        enableHotspotProgress.setVisibility(View.VISIBLE);
        enableHotspot.setVisibility(View.GONE);
        if (androidx.core.content.ContextCompat.checkSelfPermission(ReceiveActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(createServiceIntent("toggle_hotspot"));
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(ReceiveActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_FINE_LOCATION);
        }
    }

    private void unbindHotspotService(){
        // Each onStart binds, so each onStop unbinds, even when the connection never completed.
        unbindService(serviceConnection);
    }
    /**
     * Encodes the text as a 400 by 400 QR matrix and turns each set module black and each clear
     * one white; any encoding exception is printed and null is returned.
     */
    private Bitmap generateQrCode(String data) {

        try {
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();

            BitMatrix bitMatrix = qrCodeWriter.encode(data, BarcodeFormat.QR_CODE, 400,
                    400, null);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int i = 0 ; i < height ; i++){
                // Pixels are stored row by row, so column j of row i lands at i*width+j; with
                // width 400, column 5 of row 2 is index 805.
                int offset = i * width;
                for (int j = 0 ; j <width ; j++){
                    pixels[offset + j] = bitMatrix.get(j,i) ? getResources()
                            .getColor(R.color.black) : getResources().getColor(R.color.white);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels,0,400,0,0,width,height);
            return bitmap;

        } catch(Exception ex) {

            ex.printStackTrace();
            return null;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onFileStart(String filename, String length) {
        Log.d("ShareThis", "onFileReceiveStarted: "+filename+" of "+length);
        transferInProgress = true;
        fileSendName.setText(filename+"("+length+")");
        fileSendProgressBar.setVisibility(View.VISIBLE);
        fileSendProgressBar.setProgress(0);
    }

    @Override
    public void onPortBound(int port) {
        // The port is kept so that a later hotspot config change can redraw the QR code with it.
        serverPort = port;
        Log.d("ShareThis", "Server Started");
        fileSendName.setText(R.string.server_started_waiting_for_file);
        serverRunning = true;
        showQrCode(port);
        enableHotspotProgress.setVisibility(View.GONE);
        enableHotspot.setVisibility(View.GONE);
    }

    /**
     * Lists regular, non-hidden files in shareThis, builds entries through FileUtils, orders them
     * newest first, and tells the adapter; it also clears transferInProgress.
     */
    public void refreshFileList() {

        transferInProgress = false;
        final File currentDirectory = new File(Environment.getExternalStorageDirectory() + "/shareThis/");
        if (!currentDirectory.exists()) {
            currentDirectory.mkdirs();
        }
        fileNames = currentDirectory.list();
        List<String> filePaths = new ArrayList<>();
        if (fileNames != null) {
            for (String path : fileNames) {
                // Names starting with a dot, such as ".nomedia", are skipped, as are
                // subdirectories.
                if(!path.startsWith(".")){
                    if(!new File(currentDirectory, path).isDirectory())
                        filePaths.add(path);
                }
            }
        }
        fileItems .clear();
        fileItems .addAll(FileUtils.createFileItems(filePaths));
        // Files are compared only when both entries report a modification time; otherwise they
        // count as equal, and since Collections.sort is stable such pairs keep their listing order
        // before the reverse.
        Collections.sort(fileItems , new Comparator<FileEntry>() {
            public int compare(FileEntry a, FileEntry b) {
                if(a.getLastModified() != null && b.getLastModified() != null){
                    // The items hold bare names, so their times are read from the files here.
                    return Long.compare(new File(currentDirectory, a.getPath()).lastModified(), new File(currentDirectory, b.getPath()).lastModified());
                }else{
                    return 0;
                }
            }
        });
        // The sort is oldest first, so reversing gives newest first: times 100, 300, 200 sort to
        // 100, 200, 300 and end as 300, 200, 100.
        Collections.reverse(fileItems );

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String why) {
        Log.d("ShareThis", "Server Start fail:"+why);
    }

    /**
     * Shows the QR panel and encodes a JSON object whose port is a quoted string, e.g. port 8080
     * gives "port":"8080". The server is started after drawing.
     */
    public void showQrCode(int port) {
        wifiInfoButton.setText(R.string.scan_qr_code_to_connect);
        qrCodeLayout.setVisibility(View.VISIBLE);
        enableHotspot.setVisibility(View.GONE);
        enableHotspotProgress.setVisibility(View.GONE);
        String infoToEncode = "{\"ssid\":\""+wifiConfig.SSID+"\",\"password\":\""+wifiConfig.preSharedKey+"\",\"port\":\""+port+"\"}";
        qrCodeImage.setImageBitmap(generateQrCode(infoToEncode));

        ssidView.setText("Hotspot: "+wifiConfig.SSID);
        passphraseView.setText("Passphrase: "+wifiConfig.preSharedKey);
        serverManager.start();

    }
    /**
     * Null-checked so it does nothing if called before onCreate created the server.
     */
    void stopServer() {
        if(serverManager!=null)
            serverManager.stop();
    }
    @Override
    public void onApConfigUpdated(WifiConfiguration config) {
        // The QR code is redrawn only when both a port is known and the server still runs, so the
        // new SSID and passphrase replace the old ones; the server is started in either case.
        wifiConfig = config;
        if(serverPort!=-1 & serverRunning){
            showQrCode(serverPort);
            enableHotspotProgress.setVisibility(View.GONE);
            enableHotspot.setVisibility(View.GONE);
        }
        serverManager.start();
    }
    /**
     * From KitKat on, the file is scanned with the application context and the callback only logs;
     * older versions send a media-mounted broadcast for the path instead.
     */
    protected void scanMediaFile(final String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String filePath, Uri uri) {
                    Log.d("ShareThis","Scan Completed for "+path);
                }
            });
        } else {
            this.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(path)));
        }
    }
    @Override
    public void onLocationSettingsRequired() {
        // The helper checks the location settings; success reaches onLocationSettingsSatisfied
        // either directly or through onActivityResult.
        locationSettingsHelper.checkLocationSettings();
    }

    @Override
    public void onLocationSettingsSatisfied() {
        // Tells the service that location is now available so it can continue its hotspot work.
        startService(createServiceIntent("location_access_granted"));
    }

    @Override
    public void onApFailed() {
        // Hides the QR panel and shows the enable button again, so the user can retry through its
        // click listener.
        wifiInfoButton.setText(R.string.start_hotspot_fail);
        qrCodeLayout.setVisibility(View.GONE);
        enableHotspot.setVisibility(View.VISIBLE);
        enableHotspotProgress.setVisibility(View.GONE);
        Toast.makeText(this,"Hotspot Failed to start. ",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onApConfigSet(WifiConfiguration wifiConfiguration) {
        // Same redraw rule as onApConfigUpdated: the QR code is refreshed only if a port is known
        // and the server is running.
        wifiInfoButton.setText(R.string.start_hotspot_sucess);
        wifiConfig = wifiConfiguration;
        Toast.makeText(this,"Starting service ",Toast.LENGTH_LONG).show();
        if(serverPort!=-1){
            if(serverRunning){
                showQrCode(serverPort);
                enableHotspot.setVisibility(View.GONE);
                enableHotspotProgress.setVisibility(View.GONE);
            }
        }
        serverManager.start();
    }

    @Override
    public void onFileReceived(String filename, String path) {

        Log.d("ShareThis","File Transfer Completed "+filename);
        // The bar is pinned to 100 before the list refresh, which also clears transferInProgress.
        fileSendProgressBar.setProgress(100);
        scanMediaFile(path);
        refreshFileList();
    }

    @Override
    public void onClientConnected(String device) {

        Log.d("ShareThis","Client connected "+device);
        // The device string replaces the hotspot status on the button and the waiting text.
        wifiInfoButton.setText(device);
        fileSendName.setText("Connected to "+device);
    }

    @Override
    public void onBackPressed() {
        // Only the positive button acts: it stops the hotspot through the service, stops the
        // server, then finishes. Unlike the up button, this path does not check
        // transferInProgress.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        wifiInfoButton.setText(R.string.closing_connection);
                        startService(createServiceIntent("hotspot_stop"));
                        stopServer();
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.receive_activity_back_button_confirm_text)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_mode);

        // Created before any binding happens, because the hotspot callbacks call start on it.
        serverManager = new FileReceiveServer(this);

        enableHotspot = findViewById(R.id.enable_hotspot);
        enableHotspotProgress = findViewById(R.id.enable_hotspot_progress);
        ssidView = findViewById(R.id.ssid);
        passphraseView = findViewById(R.id.passphrase);
        qrCodeLayout = findViewById(R.id.qrCodeLayout);

        // The home icon becomes a close icon; its tap arrives in onOptionsItemSelected as
        // android.R.id.home.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close);
        TextView mobileUseWarning = findViewById(R.id.mobile_use_warning);

        qrCodeImage = findViewById(R.id.qrCodeImage);
        fileSendName = findViewById(R.id.file_send_name);
        fileSendSize = findViewById(R.id.file_send_size);
        fileSendSpeed = findViewById(R.id.file_send_speed);
        completedList = findViewById(R.id.list_completed);
        fileSendProgressBar = findViewById(R.id.file_send_progress_bar);
        fileSendProgressBar.setVisibility(View.GONE);
        fileSendProgressBar.setIndeterminate(false);
        fileSendProgressBar.setMax(100);
        fileSendProgressBar.setProgress(0);
        fileSendIcon = findViewById(R.id.file_send_icon);
        fileSendIcon.setBackgroundResource(R.drawable.download_icon);
        wifiInfoButton = findViewById(R.id.wifiInfo_recMode);
        getSharedPreferences("ShareThisActivity", MODE_PRIVATE);

        locationSettingsHelper = new LocationSettingsHelper(this);

        // Every completed bind registers this activity for hotspot callbacks and then calls
        // startHotspot, so the hotspot is started again after each onStart.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d("ShareThis", "Registering service");
                HotspotService.HotspotBinder mBinder = (HotspotService.HotspotBinder) iBinder;
                hotspotService = mBinder.getService();
                hotspotService.registerCallback(ReceiveActivity.this);
                Log.d("ShareThis", "Starting hotspot");
                startHotspot();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.d("ShareThis", "Service disconnected");
            }
        };

        // Lets the user retry after onApFailed or onApStopped has shown this control.
        enableHotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHotspot();
            }
        });


        // Same directory filtering and newest-first order as refreshFileList, but it runs before
        // the adapter exists, so there is nothing to notify.
        final File currentDirectory = new File(Environment.getExternalStorageDirectory() + "/shareThis/");
        if (!currentDirectory.exists()) {
            currentDirectory.mkdirs();
        }
        fileNames = currentDirectory.list();

        List<String> filePaths = new ArrayList<>();
        if (fileNames != null) {
            for (String path : fileNames) {
                if(!path.startsWith(".")){
                    if(!new File(currentDirectory, path).isDirectory())
                        filePaths.add(path);
                }
            }
        }
        // No clear is needed, because the list is still empty when the activity is created.
        fileItems.addAll(FileUtils.createFileItems(filePaths));
        Collections.sort(fileItems , new Comparator<FileEntry>() {
            public int compare(FileEntry a, FileEntry b) {
                if(a.getLastModified() != null && b.getLastModified() != null){
                    // The items hold bare names, so their times are read from the files here.
                    return Long.compare(new File(currentDirectory, a.getPath()).lastModified(), new File(currentDirectory, b.getPath()).lastModified());
                }else{
                    return 0;
                }
            }
        });
        Collections.reverse(fileItems );

        completedList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the shared list, this activity and the directory path that the file
        // names are relative to.
        adapter = new FileListAdapter(fileItems , this,currentDirectory.getPath());
        completedList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next screen (after rotation, say) starts its own server on the same port.
        stopServer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up closes only when no transfer is running; during a transfer it just shows a warning
        // and the screen stays open.
        if (id == android.R.id.home) {
            if(!transferInProgress){
                wifiInfoButton.setText(R.string.closing_connection_text_receive);
                startService(createServiceIntent("hotspot_stop"));
                stopServer();
                finish();
            }else
                Toast.makeText(getApplicationContext(),"This action will terminate the File Transfer.",Toast.LENGTH_LONG).show();
        }

        // The superclass is still called after handling home, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, because the request names a single permission.
        if (requestCode == PERMISSION_REQUEST_FINE_LOCATION) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The hotspot start is retried automatically on every version.
                startHotspot();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: the location settings dialog opened by LocationSettingsHelper.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onLocationSettingsSatisfied();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unbind in onStop; each visible period of the activity holds one binding.
        bindHotspotService();
    }
    @Override
    protected void onStop() {
        super.onStop();
        unbindHotspotService();
    }
    @Override
    public void onApStopped() {
        // With the hotspot off the QR code is stale, so it is hidden and the enable button comes
        // back.
        wifiInfoButton.setText(R.string.hotspot_trun_off);
        qrCodeLayout.setVisibility(View.GONE);
        enableHotspot.setVisibility(View.VISIBLE);
        enableHotspotProgress.setVisibility(View.GONE);
    }
    @Override
    public void onServerStopped() {
        Log.d("ShareThis","Server Stop");
        // Cleared so that later config callbacks stop redrawing the QR code.
        serverRunning = false;
    }

    @Override
    public void onProgress(TransferProgress progress) {
        // A percentage above 99 refreshes the list, so a file that reaches 100 is listed here and
        // again in onFileReceived. The speed and unit are joined, e.g. "2.5" and "MB" show as
        // "2.5MB/s".
        fileSendProgressBar.setVisibility(View.VISIBLE);
        fileSendProgressBar.setProgress(progress.getPercentage());
        fileSendSpeed.setText(progress.getSpeed()+progress.getUnit()+"/s");
        fileSendSize.setText(progress.getFormattedTotal());
        if(progress.getPercentage()>99)
            refreshFileList();
    }

}
