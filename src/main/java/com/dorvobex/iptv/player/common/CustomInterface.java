/*
 * Collects the callback interfaces that dialogs and update tasks use to report back to their host:
 * the parental dialog's submit or cancel, a chosen sort order, a picked cast device or stopped
 * casting, the chosen way to update, and an abandoned update.
 */
package com.dorvobex.iptv.player.common;

import android.app.Dialog;

import com.connectsdk.device.ConnectableDevice;

/** Listeners of the dialogs and tasks in common. */
public class CustomInterface {

    public interface onParentalListener {
        void onSubmit(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public interface SortByListener {
        void onSortData(Dialog dialog, int sortBy);
    }

    public interface dialogCastDevicesListener {
        void onDeviceReady(Dialog dialog, ConnectableDevice connectableDevice);

        void onStopCasting(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public interface updateByListener {
        /** updateBy 1: app store, 2: APK download. */
        void UpdateBy(Dialog dialog, int updateBy);

        void onCancelClick(Dialog dialog);
    }

    /**
     * DownloadFileFromServer calls this when its download is cancelled, the storage permission is
     * refused, or the download fails.
     */
    public interface onCancelUpdateListener {
        void onCancel();
    }
}
