/*
 * Shows one read-only list: the connection's recording schedules first, then the files in the
 * recording folder. bindData formats both kinds of entry as text on a background thread, then
 * hands the strings to a PopupAdapter whose click does nothing. An empty result shows the no-data
 * label. A file counts as running when its name, without a trailing ".ts", is in the preference
 * set of names being recorded; otherwise it counts as completed.
 */
package com.dorvobex.iptv.player.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.adapters.PopupAdapter;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.RecordingScheduleModel;
import com.dorvobex.iptv.player.services.RecordingService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The connection's recording schedules, then the recorded files, each with its status.
 */
public class RecordingActivity extends BaseActivity {

    private RecordingActivity mContext;
    private ConnectionInfoModel connectionInfoModel;
    private RecyclerView recycler_recording;
    private TextView text_recording_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        mContext = this;
        bindViews();
        bindData();
    }

    private void bindViews() {
        recycler_recording = findViewById(R.id.recycler_recording);
        text_recording_no_data = findViewById(R.id.text_recording_no_data);
        recycler_recording.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void bindData() {
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        // Both formats are created on the main thread but used only inside the background task
        // below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
        SimpleDateFormat timeFormat = CommonMethods.getEPGTimeFormat(mContext);
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> list = new ArrayList<>();
                for (RecordingScheduleModel model : DatabaseRoom.with(mContext).getRecordingSchedules(connectionInfoModel.getUid())) {
                    // Each schedule line is channel, show, start day, start and end time, and the
                    // stored status in brackets.
                    list.add(model.getChannelName() + " - " + model.getShowName() + "  " + dateFormat.format(model.getStartTime()) + " "
                            + timeFormat.format(model.getStartTime()) + " - " + timeFormat.format(model.getEndTime()) + "  [" + model.getStatus() + "]");
                }
                Set<String> recordingList = MyApplication.getInstance().getPrefManager().getCurrentlyRecordingList();
                // listFiles returns null when the folder is missing or cannot be read; in that
                // case only the schedules are listed.
                File[] files = RecordingService.getRecordingFolder(mContext).listFiles();
                if (files != null) {
                    // File sorts by path, so files in one folder come out in name order.
                    Arrays.sort(files);
                    for (File file : files) {
                        // Only a final ".ts" is removed, so "news.ts" becomes "news" before the
                        // lookup. Sizes use integer division: 1536 bytes shows as 1 KB.
                        String name = file.getName().replaceAll("\\.ts$", "");
                        list.add(file.getName() + "  " + file.length() / 1024 + " KB  [" + getString(recordingList.contains(name)
                                ? R.string.recording_running : R.string.recording_completed) + "]");
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<String> list) {
                text_recording_no_data.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                // The click handler is empty because the rows are for reading only.
                recycler_recording.setAdapter(new PopupAdapter(mContext, list, (holder, position) -> { }));
            }
        }.execute();
    }
}
