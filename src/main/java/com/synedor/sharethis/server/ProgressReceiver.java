/*
 * Turns numbered result codes sent through a ResultReceiver into UI updates and TransferCallback
 * calls. Senders put values into a Bundle and call send. When a Handler is supplied,
 * onReceiveResult runs on that Handler's thread, so it may touch the views directly. The views and
 * the callback are each optional, depending on the constructor, and every use checks for null, so
 * one receiver can drive a progress bar, a callback, or both.
 */
package com.synedor.sharethis.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synedor.sharethis.FileProgress;

public class ProgressReceiver extends ResultReceiver {
    ProgressBar mPb ;
    TextView mSizeView;
    TextView mSpeedView;
    /**
     * These hold the values of the latest code-20 message and are overwritten by each one.
     */
    long bytesReceived;
    long totalBytes;
    long startTime;
    TransferCallback callback;
    public ProgressReceiver(Handler handler, ProgressBar mPb, TextView mSizeView, TextView mSpeedView) {
        super(handler);
        this.mPb = mPb;
        this.mSizeView = mSizeView;
        this.mSpeedView = mSpeedView;
    }


    public ProgressReceiver(Handler handler, ProgressBar mPb, TextView mSizeView, TextView mSpeedView,TransferCallback callback) {
        super(handler);
        this.mPb = mPb;
        this.mSizeView = mSizeView;
        this.mSpeedView = mSpeedView;
        this.callback=callback;
    }

    /**
     * Callback-only receiver: all three views stay null, so only callbacks fire.
     */
    public ProgressReceiver(Handler handler, TransferCallback callback) {
        super(handler);

        this.callback=callback;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // 24: file queued
        if(resultCode==24){
            if(callback!=null){
                callback.onFileQueued(resultData.getString("filename"),
                        TransferFormatter.INSTANCE.formatSize(resultData.getLong("totalFileSize")),resultData.getInt("index"),resultData.getInt("count"));
            }
        }
       // 20: progress update
       else if (resultCode==20) {


            // Bundle getters return 0 or null for absent keys, so a sender that omits startTime or
            // index yields 0 here.
            bytesReceived = resultData.getLong("progress");
            totalBytes = resultData.getLong("total");
            startTime = resultData.getLong("startTime");
            String fileName = resultData.getString("fileName");

            // The bar always works in percent, so its max is fixed at 100 and its value comes from
            // the computed percentage, not from raw bytes.
            if (mPb != null)
                mPb.setMax(100);
            TransferFormatter formatter = TransferFormatter.INSTANCE;
            TransferProgress transferProgress = formatter.createProgress(startTime,
                    new FileProgress(fileName, bytesReceived, totalBytes));
            if(mPb!=null)
            mPb.setProgress(transferProgress.getPercentage());
            String progressStr=formatter.formatSize(bytesReceived);
            String totalStr=formatter.formatSize(totalBytes);
            // For example, 1536 of 1048576 bytes shows as 1.5KB/1MB.
            if(mSizeView!=null)
            mSizeView.setText(progressStr + "/" + totalStr);
            if(mSpeedView!=null)
            mSpeedView.setText(transferProgress.getSpeed() + transferProgress.getUnit() + "/s");

            // Equal counts mean the last chunk has arrived, and the speed text is replaced by
            // Completed; 0 of 0 also matches.
            if (bytesReceived == totalBytes) {
                if(mSpeedView!=null)
                mSpeedView.setText(" Completed");

            }
            if(callback!=null){
                Log.d("Progress","PD:"+transferProgress.getPercentage()+","+totalBytes+","+bytesReceived);
                // index tells the callback which queued file this update belongs to.
                callback.onProgress(transferProgress,resultData.getInt("index"));
            }

        }
       // 28: file finished
       else if(resultCode==28){
            if(callback!=null){
                callback.onFileFinished(resultData.getString("filename"),resultData.getInt("index"));
            }
        }
      // 32: device connected
      else if(resultCode==32){
            if(callback!=null){
                String device=resultData.getString(ConnectionInfoKey.connectedDevice.name());
                int version=resultData.getInt(ConnectionInfoKey.connectedAppVersion.name());
                callback.onDeviceConnected(device,version);
            }
        }
       // 36: retry
       else if(resultCode==36){
            if(callback!=null){
                callback.onRetry(resultData.getInt("retryCount"));
            }
       }
       // 40: all files transferred
       else if(resultCode==40){
            if(callback!=null){
                callback.onTransferDone();
            }
       }
       else {
            // Any code not listed above is treated as a failure, with the message read from the
            // error key.
            if(callback!=null){
                callback.onError(resultData.getString("error"));
            }


        }


    }

}
