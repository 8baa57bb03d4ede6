/*
 * Android started service that records HTTP streams, using one background thread per start
 * request. onStartCommand reads the extras, counts the job in running and hands it to record.
 * record marks the file name in PrefManager's recording set, copies bytes until the time limit or
 * end of stream, unmarks the name and then writes the final status. The service stops itself when
 * the last running job ends.
 */
package com.dorvobex.iptv.player.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.utils.PrefManager;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves the stream at downloadUrl to recoding_file_name.ts in the recording folder for minute
 * minutes, or until the stream ends. While it runs the name is in the currently-recording set, and
 * a schedule (schedule_id) goes from recording to completed or failed.
 */
public class RecordingService extends Service {

    private static final String TAG = "RecordingService";
    /**
     * A read stalled for 30 seconds throws an IOException, which record turns into the failed
     * status.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Jobs in progress, guarded by synchronized(this). The count goes up before the thread starts,
     * so another job finishing early cannot bring it to zero and stop the service.
     */
    private int running;

    public static File getRecordingFolder(Context context) {
        return context.getExternalFilesDir("Recordings");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String recoding_file_name = intent.getStringExtra("recoding_file_name");
        String downloadUrl = intent.getStringExtra("downloadUrl");
        // A missing minute gives 0, so endTime equals the start time and no bytes are read. If the
        // request succeeds, an empty file is saved and the status is completed.
        int minute = intent.getIntExtra("minute", 0);
        // -1 means there is no schedule row, and record then skips both status updates.
        long schedule_id = intent.getLongExtra("schedule_id", -1);
        synchronized (this) {
            running++;
        }
        new Thread(() -> {
            record(recoding_file_name, downloadUrl, minute, schedule_id);
            synchronized (this) {
                if (--running == 0) stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void record(String fileName, String url, int minute, long scheduleId) {
        UtilMethods.LogMethod(TAG, fileName + " " + url + " " + minute);
        markRecording(fileName, true);
        if (scheduleId != -1)
            DatabaseRoom.with(this).updateRecordingStatus(scheduleId, getString(R.string.recording_running));
        // minute times a long constant is computed in long; 30 minutes adds 1 800 000 ms.
        long endTime = System.currentTimeMillis() + minute * DateUtils.MINUTE_IN_MILLIS;
        String status = getString(R.string.recording_completed);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            InputStream in = response.body().byteStream();
            try (OutputStream out = new FileOutputStream(new File(getRecordingFolder(this), fileName + ".ts"))) {
                byte[] buffer = new byte[8192];
                int read;
                // The clock is checked before each read, so no read starts after endTime. A read
                // already started can still block past it, up to the read timeout.
                while (System.currentTimeMillis() < endTime && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            UtilMethods.LogMethod(TAG, String.valueOf(e));
            status = getString(R.string.recording_failed);
        }
        // Unmarked first: a schedule that reads completed or failed is no longer recording.
        markRecording(fileName, false);
        if (scheduleId != -1)
            DatabaseRoom.with(this).updateRecordingStatus(scheduleId, status);
    }

    /**
     * static synchronized locks the class, so two recording threads cannot interleave the
     * read-change-write of the stored set and lose a name.
     */
    private static synchronized void markRecording(String fileName, boolean recording) {
        PrefManager prefManager = MyApplication.getInstance().getPrefManager();
        Set<String> list = prefManager.getCurrentlyRecordingList();
        if (recording) list.add(fileName);
        else list.remove(fileName);
        prefManager.setCurrentlyRecordingList(list);
    }
}
