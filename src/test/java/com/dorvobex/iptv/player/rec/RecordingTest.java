/*
 * Schedules recordings from the EPG grid of LiveTVActivity and runs RecordingService by hand under
 * Robolectric. start changes the stub's EPG slot length and stream delay, then saves a portal
 * connection. scheduleFromEpg opens the grid and picks Schedule Recording on a programme. The
 * alarm or started-service intent that results is captured through Robolectric shadows and passed
 * to runService. Outcomes are read from the schedule status in the database, the
 * currently-recording list in prefs, the file on disk and the rows of RecordingActivity.
 */
package com.dorvobex.iptv.player.rec;

import static com.dorvobex.iptv.player.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.activities.RecordingActivity;
import com.dorvobex.iptv.player.epg.EPGView;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.RecordingScheduleModel;
import com.dorvobex.iptv.player.services.RecordingService;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Recording from the EPG popup: now or at a schedule's alarm; RecordingActivity's list. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ConnectionInfoModel connection;

    @After
    public void stop() {
        // The null check covers the test that stops the server itself and sets the field to null.
        if (server != null) server.stop();
    }

    /** 12-hour programmes (so "now" is never in a programme's last minute); a stream of delayMs per 8 KB chunk. */
    private void start(int delayMs) throws Exception {
        server = startServer(d -> {
            // 720 minutes gives 12-hour programmes.
            d.getJSONObject("epg").put("slot_minutes", 720);
            d.getJSONObject("stream").put("delay_ms", delayMs);
        });
        connection = portalConnection(server);
    }

    /** In the EPG grid of News: moves `right` programmes on from News One's current one, double-clicks it, picks Schedule Recording; gives its title. */
    private String scheduleFromEpg(int right) throws Exception {
        LiveTVActivity live = launch(LiveTVActivity.class, connection, "media_type", "epg", "currentlySelectedGroupName", "News");
        // A one-element array lets the waitFor lambda store the view it finds.
        TextView[] selected = new TextView[1]; // the info bar names the programme the grid selects
        // The wait ends once the grid has loaded and the info bar names a selected programme.
        waitFor(() -> (selected[0] = live.findViewById(R.id.epg_current_programme_name)) != null && selected[0].length() > 0);
        EPGView epg = live.findViewById(R.id.epg_view);
        // Each right press moves the selection one programme later; 0 keeps the current one.
        for (int i = 0; i < right; i++) epg.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Two center presses act as a double click, which opens the popup.
        for (int i = 0; i < 2; i++) epg.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        clickPopup(app.getString(R.string.recording_add_schedule_recording));
        // The title is read after the moves, so it names the programme that was picked.
        return selected[0].getText().toString();
    }

    private void runService(Intent intent) {
        // The service is created and then given one start command with flags 0 and start id 1.
        Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1);
    }

    private boolean recording(String name) {
        // The prefs list holds the file names of recordings in progress.
        return MyApplication.getInstance().getPrefManager().getCurrentlyRecordingList().contains(name);
    }

    private List<String> recordingRows() throws Exception {
        RecordingActivity activity = launch(RecordingActivity.class, connection);
        RecyclerView list = activity.findViewById(R.id.recycler_recording);
        // The wait ends only once every adapter item has a view, so the returned rows are
        // complete.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private ShadowAlarmManager.ScheduledAlarm scheduledAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set asynchronously; peek leaves it in place, and get then takes it.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        return alarms.getNextScheduledAlarm();
    }

    @Test
    public void scheduleRecordsAtItsAlarmAndIsListed() throws Exception {
        start(20);
        assertTrue(recordingRows().isEmpty());
        // Picking the next programme puts the start in the future, so an alarm is set instead of
        // recording starting now.
        String show = scheduleFromEpg(1);
        ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm();
        RecordingScheduleModel schedule = db(() -> dao().getRecordingSchedules(connection.getUid()).get(0));
        assertEquals("News One", schedule.getChannelName());
        assertEquals(show, schedule.getShowName());
        assertEquals(app.getString(R.string.recording_panding), schedule.getStatus());
        assertEquals(schedule.getStartTime(), alarm.triggerAtTime);
        assertTrue(schedule.getStartTime() > System.currentTimeMillis());

        // The alarm's PendingIntent holds the service intent, and running it directly stands for
        // the alarm firing.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        runService(fired);
        String completed = app.getString(R.string.recording_completed);
        waitFor(() -> completed.equals(db(() -> dao().getRecordingSchedule(schedule.getUid()).getStatus())));
        String name = fired.getStringExtra("recoding_file_name");
        assertFalse(recording(name));
        // The file holds 65536 bytes, which is eight chunks of 8192 bytes.
        assertEquals(65536, new File(RecordingService.getRecordingFolder(app), name + ".ts").length());

        List<String> rows = recordingRows();
        // There is one row for the schedule and one for the file; the file row shows 65536 / 1024
        // = 64 KB.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("News One - ") && rows.get(0).endsWith("[" + completed + "]"));
        assertTrue(rows.get(1), rows.get(1).startsWith(name + ".ts  64 KB") && rows.get(1).endsWith("[" + completed + "]"));
    }

    @Test
    public void runningProgrammeRecordsNowAndIsMarkedWhileRecording() throws Exception {
        // At 300 ms per chunk, eight chunks take about 2400 ms, long enough for the list to be
        // read while recording is still running.
        start(300);
        // The current programme is recorded at once, so a service start is captured instead of an
        // alarm.
        scheduleFromEpg(0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        // 12-hour slots ensure the current programme has time left when it is picked.
        assertTrue(started.getIntExtra("minute", 0) > 0);
        runService(started);
        String name = started.getStringExtra("recoding_file_name");
        waitFor(() -> recording(name));
        String row = recordingRows().get(0);
        assertTrue(row, row.startsWith(name + ".ts  ") && row.endsWith("[" + app.getString(R.string.recording_running) + "]"));
        waitFor(() -> !recording(name));
        assertEquals(65536, new File(RecordingService.getRecordingFolder(app), name + ".ts").length());
        // Recording the running programme leaves no schedule row behind.
        assertTrue(db(() -> dao().getRecordingSchedules(connection.getUid())).isEmpty());
    }

    @Test
    public void scheduleFailsWhenTheStreamCannotBeReached() throws Exception {
        start(20);
        scheduleFromEpg(1);
        Intent fired = shadowOf(scheduledAlarm().operation).getSavedIntent();
        // The server is stopped before the service runs, so the stream cannot be reached.
        server.stop();
        server = null;
        runService(fired);
        long uid = fired.getLongExtra("schedule_id", -1);
        waitFor(() -> app.getString(R.string.recording_failed).equals(db(() -> dao().getRecordingSchedule(uid).getStatus())));
        assertFalse(recording(fired.getStringExtra("recoding_file_name")));
        // A failed recording leaves no file behind.
        assertFalse(new File(RecordingService.getRecordingFolder(app), fired.getStringExtra("recoding_file_name") + ".ts").exists());
    }
}
