/*
 * Builds the app's shared dialogs and reports what the user chose through CustomInterface
 * listeners. The parental dialog checks the PIN against the saved parental password. The cast
 * dialog lists the devices found by DiscoveryManager and keeps the chosen one in
 * UtilConstant.connected_device, where CommonMethods.castMedia reads it. In both custom dialogs,
 * the cancel button and back go through the same cancel listener, so onCancel fires once whichever
 * one the user uses.
 */
package com.dorvobex.iptv.player.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.utils.UtilConstant;

import java.util.ArrayList;
import java.util.List;

public class CustomDialogs {

    /** Asks to leave the app; yes closes every activity of the task. */
    public static void showExitDialog(Context context) {
        // The context must be an Activity because of the cast. finishAffinity closes this activity
        // and every one below it in the task.
        new AlertDialog.Builder(context).setMessage(R.string.core_exit_msg)
                .setPositiveButton(R.string.core_exit, (d, w) -> ((Activity) context).finishAffinity())
                .setNegativeButton(R.string.core_cancel, null).show();
    }

    /** Update from the app store (1) or by APK download (2), or cancel. */
    public static void showUpdateByDialog(Context context, CustomInterface.updateByListener listener) {
        // Because it is not cancelable, back and outside taps do nothing; only the three buttons
        // close it. The cast works because an AlertDialog is a Dialog.
        new AlertDialog.Builder(context).setTitle(R.string.core_update_by_title)
                .setPositiveButton(R.string.core_update_store, (d, w) -> listener.UpdateBy((Dialog) d, 1))
                .setNeutralButton(R.string.core_update_apk, (d, w) -> listener.UpdateBy((Dialog) d, 2))
                .setNegativeButton(R.string.core_cancel, (d, w) -> listener.onCancelClick((Dialog) d))
                .setCancelable(false).show();
    }

    /**
     * Asks the parental PIN. The saved parental password lets it through (onSubmit); a wrong PIN
     * is said and asked again; cancel or back gives onCancel.
     */
    public static void showParentalDialog(Context context, CustomInterface.onParentalListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_parental);
        EditText et_parental_password = dialog.findViewById(R.id.et_parental_password);
        TextView txt_parental_error = dialog.findViewById(R.id.txt_parental_error);
        dialog.findViewById(R.id.btn_parental_ok).setOnClickListener(v -> {
            String password = MyApplication.getInstance().getPrefManager().getParentalControlPassword();
            // With no saved password, every entry fails. The match must be exact, so surrounding
            // spaces are not ignored.
            if (password != null && password.equals(et_parental_password.getText().toString())) {
                // dismiss does not fire the cancel listener, so a correct PIN produces only
                // onSubmit.
                dialog.dismiss();
                listener.onSubmit(dialog);
            } else {
                // On a wrong PIN the field is cleared and the error shown, but the dialog stays
                // open for another try.
                et_parental_password.setText("");
                txt_parental_error.setVisibility(View.VISIBLE);
            }
        });
        // cancel() rather than dismiss() routes this button through the cancel listener, the same
        // way back does.
        dialog.findViewById(R.id.btn_parental_cancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> listener.onCancel(dialog));
        dialog.show();
    }

    /**
     * Lists the cast devices found; choosing one connects it (onDeviceReady). While casting, stop
     * disconnects it (onStopCasting).
     */
    public static void showCastDialog(Context context, CustomInterface.dialogCastDevicesListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_cast);
        // The device list is a snapshot taken when the dialog opens, and it is not refreshed while
        // the dialog is showing. The names list is built in the same order, so a tapped position
        // maps straight back to its device.
        List<ConnectableDevice> devices = new ArrayList<>(DiscoveryManager.getInstance().getCompatibleDevices().values());
        List<String> names = new ArrayList<>();
        for (ConnectableDevice device : devices) names.add(device.getFriendlyName());
        ListView list_cast_devices = dialog.findViewById(R.id.list_cast_devices);
        list_cast_devices.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list_cast_devices.setOnItemClickListener((parent, view, position, id) -> {
            ConnectableDevice device = devices.get(position);
            // connect() is started and the device stored globally before onDeviceReady is called,
            // so castMedia can use it at once.
            device.connect();
            UtilConstant.connected_device = device;
            dialog.dismiss();
            listener.onDeviceReady(dialog, device);
        });
        // The "no device" text shows only when the snapshot is empty.
        dialog.findViewById(R.id.txt_cast_no_device).setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        Button btn_cast_stop = dialog.findViewById(R.id.btn_cast_stop);
        // Stop is offered only while a device is stored from an earlier choice.
        btn_cast_stop.setVisibility(UtilConstant.connected_device != null ? View.VISIBLE : View.GONE);
        btn_cast_stop.setOnClickListener(v -> {
            // The device is disconnected and then cleared, so the next dialog hides Stop and
            // castMedia has no device to use.
            UtilConstant.connected_device.disconnect();
            UtilConstant.connected_device = null;
            dialog.dismiss();
            listener.onStopCasting(dialog);
        });
        dialog.findViewById(R.id.btn_cast_cancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> listener.onCancel(dialog));
        dialog.show();
    }

    /** Sort order: 0 default, 1 name A-Z, 2 name Z-A. */
    public static void showSortingDialog(Context context, CustomInterface.SortByListener listener) {
        new AlertDialog.Builder(context).setTitle(R.string.core_sort_title)
                .setItems(R.array.core_sort_options, (d, which) -> listener.onSortData((Dialog) d, which)).show();
    }
}
