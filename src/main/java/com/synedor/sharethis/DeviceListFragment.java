/*
 * Lists Wi-Fi Direct peers found by discovery and passes a tapped peer to the hosting activity.
 * The framework fills the list through onPeersAvailable, which replaces the contents of peers. The
 * adapter holds that same list, so notifyDataSetChanged is enough to refresh the rows. The
 * activity must implement DeviceActionListener, because both this fragment and
 * DeviceDetailFragment cast it to that interface. setModeText and showDeviceInfo write through
 * rootView, so they need onCreateView to have run.
 */
package com.synedor.sharethis;

import android.annotation.TargetApi;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*

 * A ListFragment that displays available peers on discovery and requests the

 * parent activity to handle user interaction events

 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)

public class DeviceListFragment extends ListFragment implements WifiP2pManager.PeerListListener {



    /**
     * Shared with the adapter by reference; it is cleared and refilled in place, never replaced.
     */
    private List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    ProgressDialog progressDialog=null;
    View rootView=null;


    @Override

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);



        // The adapter is set once the activity exists, since its rows inflate through
        // getActivity().
        this.setListAdapter(new WifiP2pDeviceAdapter(getActivity(), R.layout.row_devices, peers));



    }



    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.device_list_wifi,null);
        return rootView;
    }



    @Override

    public void onListItemClick(ListView l, View v, int position, long id) {

        // The adapter item at the tapped position is handed to the activity, which decides how to
        // connect.
        WifiP2pDevice device = (WifiP2pDevice) getListAdapter().getItem(position);

       ((DeviceActionListener) getActivity()).onDeviceSelected(device);



    }



    @Override

    public void onPeersAvailable(WifiP2pDeviceList peerList) {

        // Discovery results close the finding-peers dialog.
        if(progressDialog != null && progressDialog.isShowing()){

            progressDialog.dismiss();

        }



        peers.clear();

        peers.addAll(peerList.getDeviceList());

        ((WifiP2pDeviceAdapter) getListAdapter()).notifyDataSetChanged();

        // An empty result only logs, and the list shows empty.
        if (peers.size() == 0) {

            Log.d("ShareThis", "No devices found");

        }



    }



    public void clearPeers() {

        peers.clear();

        ((WifiP2pDeviceAdapter) getListAdapter()).notifyDataSetChanged();

    }



    public void showFindingPeersDialog() {



        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

        // Cancelable with an empty cancel listener, so cancelling only closes the dialog and
        // leaves discovery as it is.
        progressDialog = ProgressDialog.show(getActivity(), "Press back to cancel", "Finding your friends ask your friends to click on GET LIST OF DEVICE", true,

                true, new DialogInterface.OnCancelListener() {



                    @Override

                    public void onCancel(DialogInterface dialog) {



                    }

                });

    }

    /**

     * Array adapter for ListFragment that maintains WifiP2pDevice list.

     */

    private class WifiP2pDeviceAdapter extends ArrayAdapter<WifiP2pDevice> {



        private List<WifiP2pDevice> items;



        public WifiP2pDeviceAdapter(Context context, int textViewResourceId,

                                    List<WifiP2pDevice> objects) {

            super(context, textViewResourceId, objects);

            items = objects;

        }



        @Override

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row is reused; only a missing one is inflated.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(

                        Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.row_devices, null);

            }

            WifiP2pDevice device = items.get(position);

            if (device != null) {

                TextView top = (TextView) v.findViewById(R.id.device_name);

                TextView bottom = (TextView) v.findViewById(R.id.device_details);

                // Each field is filled only if the row layout has it.
                if (top != null) {

                    top.setText(device.deviceName);

                }

                if (bottom != null) {

                    bottom.setText(getStatusLabel(device.status));

                }

            }

            return v;



        }



    }



    public void setModeText(String aMode)
    {
        TextView mTxt=(TextView)rootView.findViewById(R.id.my_mode);
        mTxt.setText(aMode);
    }

    public void showDeviceInfo(WifiP2pDevice device) {

        TextView view = (TextView) rootView.findViewById(R.id.my_name);

        view.setText(device.deviceName);

        view = (TextView) rootView.findViewById(R.id.my_status);

        view.setText(getStatusLabel(device.status));



    }

    /**
     * Maps the framework's peer status constants to labels; any other value gives "Unknown".
     */
    private static String getStatusLabel(int deviceStatus) {

        Log.d("WiFiDirectActivity", "Peer status :" + deviceStatus);

        switch (deviceStatus) {

            case WifiP2pDevice.AVAILABLE:

                return "Available";

            case WifiP2pDevice.INVITED:

                return "Invited";

            case WifiP2pDevice.CONNECTED:

                return "Connected";

            case WifiP2pDevice.FAILED:

                return "Failed";

            case WifiP2pDevice.UNAVAILABLE:

                return "Unavailable";

            default:

                return "Unknown";



        }

    }



    /**

     * An interface-callback for the activity to listen to fragment interaction

     * events.

     */

    public interface DeviceActionListener {

        /**
         * Receives a config that already has the peer address and push-button WPS set.
         */
        void connect(WifiP2pConfig config);

        /**
         * Takes the send or receive mode text from DeviceDetailFragment after a group forms.
         */
        void showStatus(String aText);

        void onDeviceSelected(WifiP2pDevice device);

        /**
         * Called after DeviceDetailFragment has cleared its mode flags.
         */
        void disconnect();

    }


}
