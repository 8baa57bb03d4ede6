/*
 * Downloads a file and hands it to the package installer. The constructor picks the target file
 * and then either starts a DownloadTask at once or waits for the host to forward the permission
 * result. The task writes the response body to the file on a worker thread and reports percentages
 * to the optional dialog. When it finishes, it either opens the installer or shows a toast and
 * calls onCancel. The listener's onCancel is the one signal for every path that ends without an
 * install: the cancel button, a refused permission, or a failed download.
 */
package com.dorvobex.iptv.player.common;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an APK (the app update) with a progress dialog whose cancel calls the listener back,
 * then opens the package installer on it. Below Android 10 the file goes to the shared Downloads
 * folder, so the storage permission is asked first; the host hands its result to
 * onRequestPermissionsResult.
 */
public class DownloadFileFromServer {
    private static final String TAG = "DownloadFileFromServer";
    private final Activity activity;
    private final String url;
    private final boolean isBackground;
    private final File file;
    private final int requestCode;
    /**
     * Called on every path that ends without opening the installer.
     */
    private final CustomInterface.onCancelUpdateListener listener;
    /**
     * Stays null in background mode, so every callback that touches it checks for null first.
     */
    private ProgressDialog progressDialog;

    /**
     * Starts at once. isBackground downloads without the progress dialog; fileName null saves as
     * "update.apk"; requestCode is the storage permission request's code.
     */
    public DownloadFileFromServer(Activity activity, String url, boolean isBackground, String fileName, int requestCode, CustomInterface.onCancelUpdateListener listener) {
        this.activity = activity;
        this.url = url;
        this.isBackground = isBackground;
        this.requestCode = requestCode;
        this.listener = listener;
        // Android 10 (Q) and later write to the app's own external folder, which needs no storage
        // permission. Below Q the public Downloads folder needs WRITE_EXTERNAL_STORAGE.
        boolean shared = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        File dir = shared ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Any existing file with the same name is overwritten when the stream opens.
        file = new File(dir, fileName != null ? fileName : "update.apk");
        if (shared && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        else
            new DownloadTask().execute();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so the host can forward every permission
        // result here.
        if (requestCode != this.requestCode) return;
        // An empty grantResults array, as when the request is interrupted, counts as refused and
        // calls onCancel.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            new DownloadTask().execute();
        else
            listener.onCancel();
    }

    private class DownloadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            if (isBackground) return;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.stg_downloading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            // Back and outside taps do not close the dialog, so the cancel button is the only way
            // out while downloading.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.core_cancel), (dialog, which) -> {
                // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead
                // of onPostExecute, so the installer is not opened.
                cancel(true);
                listener.onCancel();
            });
            progressDialog.show();
        }

        /** Returns null when the file is complete, else the error. */
        @Override
        protected String doInBackground(Void... voids) {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) return "HTTP " + response.code();
                // contentLength is -1 when the server sends no length; then no progress is
                // published and the bar stays at 0.
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // The loop stops at end of stream or as soon as the task is cancelled. An
                    // interrupted read throws and lands in the catch instead.
                    for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Computed in long so done * 100 cannot overflow. For example, 500000 of
                        // 2000000 bytes gives 50000000 / 2000000 = 25.
                        if (total > 0) publishProgress((int) (done * 100 / total));
                    }
                }
                // Removes the partial file. The null returned afterwards never reaches
                // onPostExecute, because a cancelled task goes to onCancelled.
                if (isCancelled()) file.delete();
                return null;
            } catch (Exception e) {
                UtilMethods.LogMethod(TAG, String.valueOf(e));
                return e.getMessage();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled(String s) {
            if (progressDialog != null) progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String error) {
            // Runs on the main thread after doInBackground. A null error means the whole body was
            // written.
            if (progressDialog != null) progressDialog.dismiss();
            if (error != null) {
                Toast.makeText(activity, activity.getString(R.string.stg_download_failed, error), Toast.LENGTH_LONG).show();
                listener.onCancel();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile needs a FileProvider registered under the package name plus
            // ".provider" whose paths cover the file's folder; otherwise it throws.
            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file),
                    "application/vnd.android.package-archive");
            // Lets the installer read the content URI, since it cannot open the app's file path
            // directly.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }
    }
}
