/*
 * Constructing an instance registers a receiver on the application for download-complete
 * broadcasts. Each broadcast passes the downloadComplete field, as it stands, to the listener if
 * one is set. Holder's static initializer creates one instance when Holder is first initialised.
 */
package com.evvinix.common.lib.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听下载完成广播并回调下载状态
 */

public class DownloadUtils {

    public DownloadUtils() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (downloadStatusListener != null) {
                    downloadStatusListener.onDownloadStatusChanged(downloadComplete);
                }
            }
        };
        CommonUtils.getApplication().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Passed unchanged to the listener on every broadcast.
     */
    public boolean downloadComplete;
    public CheckDownloadStatus downloadStatusListener;

    public interface CheckDownloadStatus {
        void onDownloadStatusChanged(boolean downloadComplete);
    }

    public static class Holder {
        static {
            new DownloadUtils();
        }
    }

}
