/*
 * Static helpers shared by the screens: media URL building, playback, ads, guide time format, and
 * recording schedules. goToPlayer takes each kind of model to makeMediaUrl or makeLiveUrl, writes
 * a history row off the main thread, and hands the URL to playWith. playWith chooses between the
 * full-screen VideoView dialog and an external app. setScheduleRecording stores the schedule first
 * and only then sets the alarm, because the new row id both tags the alarm and travels to
 * RecordingService. castMedia needs the device that CustomDialogs.showCastDialog saved in
 * UtilConstant.connected_device.
 */
package com.dorvobex.iptv.player.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.models.RecordingScheduleModel;
import com.dorvobex.iptv.player.models.SeriesInfoModel;
import com.dorvobex.iptv.player.models.VodModel;
import com.dorvobex.iptv.player.services.RecordingService;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilConstant;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeBannerAd;
import com.google.android.gms.ads.RewardedAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonMethods {

    /** Loads a banner into adView; the view is hidden while there is no ad. */
    public static void createAndLoadNativeBannerAd(Context context, ViewGroup adView) {
        NativeBannerAd ad = new NativeBannerAd(context);
        ad.loadAd();
        // Visibility is decided once, from isAdLoaded read straight after loadAd, and is not
        // updated again within this method.
        adView.setVisibility(ad.isAdLoaded() ? View.VISIBLE : View.GONE);
    }

    public static InterstitialAd loadInterstitialForGoogle(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.loadAd();
        return ad;
    }

    public static boolean hasRewardedAd(RewardedAd ad) {
        // A null ad counts as not loaded, so callers can pass rewardedVideoAd even when
        // BaseActivity never created one.
        return ad != null && ad.isLoaded();
    }

    public static void showRewardedAdDialog(Context context, String header, String text, RewardedAd ad) {
        // The context must be an Activity, because the positive button casts it to show the ad.
        // Cancel simply closes the dialog.
        new AlertDialog.Builder(context).setTitle(header).setMessage(text)
                .setPositiveButton(R.string.core_watch_ad, (d, w) -> ad.show((Activity) context))
                .setNegativeButton(R.string.core_cancel, null).show();
    }

    public static boolean checkIsTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * {server}/{type}/{username}/{password}/{id}.{ext}; a live stream takes the saved stream
     * format as its extension unless that is the default.
     */
    public static String makeMediaUrl(Context context, ConnectionInfoModel connection, String type, String id, String ext) {
        String server = connection.getDomain_url();
        while (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        if (type.equals("live")) {
            String format = MyApplication.getInstance().getPrefManager().getStreamFormat();
            // Only live streams take the saved format. For example, id 7 with ext "ts" and a saved
            // format f other than the default gives ".../live/user/pass/7.f", while movies and
            // series keep the extension passed in.
            if (!format.equals(Config.SETTINGS_DEFAULT_STREAM_TYPE)) ext = format;
        }
        return server + "/" + type + "/" + connection.getUsername() + "/" + connection.getPassword() + "/" + id + "." + ext;
    }

    /** A playlist channel's stream_id is its URL; an Xtream channel's is made into one. */
    public static String makeLiveUrl(Context context, ConnectionInfoModel connection, LiveChannelModel live) {
        // Any stream_id that contains "http" anywhere is used as it is, and that includes https. A
        // bare id such as "123" becomes a live URL with "ts", which may then be swapped for the
        // saved format.
        return live.getStream_id().contains("http") ? live.getStream_id()
                : makeMediaUrl(context, connection, "live", live.getStream_id(), "ts");
    }

    /** Plays the URL in the built-in player or in the app of the package named. */
    public static void playWith(Context context, String player, String url) {
        // Any value other than the built-in player constant is treated as a package name.
        if (player.equals(Config.SETTINGS_DEFAULT_PLAYER)) playInBuiltInPlayer(context, url);
        else launchExternalPlayer(context, player, url);
    }

    public static void launchExternalPlayer(Context context, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the package limits the intent to that one app. If the app is not installed, or
        // cannot handle video, startActivity throws and the user sees the package name in a toast.
        intent.setPackage(packageName);
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.core_player_not_found, packageName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays a movie, an episode or a live channel with the player named (the built-in one or an
     * app's package) and records it in the history. A live channel on the built-in player opens
     * LiveTVActivity full screen, which records it itself.
     */
    public static void goToPlayer(Context context, ConnectionInfoModel connection, BaseModel model, String player) {
        String url, mediaType, historyId;
        if (model instanceof VodModel) {
            VodModel vod = (VodModel) model;
            mediaType = "movie";
            // Movies are stored in history under their own stream id, but episodes are stored
            // under their series id, so every episode of a series shares one history entry.
            historyId = vod.getStream_id();
            url = makeMediaUrl(context, connection, "movie", vod.getStream_id(), vod.getContainer_extension());
        } else if (model instanceof SeriesInfoModel.Episodes) {
            SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) model;
            mediaType = "series";
            historyId = episode.getSeries_id();
            url = makeMediaUrl(context, connection, "series", episode.getId(), episode.getContainer_extension());
        } else if (model instanceof LiveChannelWithEpgModel) {
            LiveChannelModel live = ((LiveChannelWithEpgModel) model).getLiveTVModel();
            // The built-in player returns here, before the history write and before playWith.
            if (player.equals(Config.SETTINGS_DEFAULT_PLAYER)) {
                Intent intent = new Intent(context, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connection);
                intent.putExtra("media_type", "live_fullscreen");
                intent.putExtra("currentPlayingChannel", model);
                intent.putExtra("currentlySelectedGroupName", live.getCategory_name());
                context.startActivity(intent);
                return;
            }
            mediaType = "live";
            historyId = live.getStream_id();
            url = makeLiveUrl(context, connection, live);
        } else {
            return;
        }
        // A missing id skips only the history write; playback still happens.
        if (historyId != null) {
            // The application context is used so the background task holds no reference to the
            // calling activity.
            Context app = context.getApplicationContext();
            // Runs on AsyncTask's serial executor, so the database write stays off the main thread
            // and does not delay the start of playback.
            AsyncTask.execute(() -> DatabaseRoom.with(app).addHistory(connection.getUid(), mediaType, historyId));
        }
        playWith(context, player, url);
    }

    public static void playInBuiltInPlayer(Context context, String url) {
        // The full-screen dialog hosts the video, and back closes it like any dialog.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        videoView.setVideoURI(Uri.parse(url));
        dialog.setContentView(videoView);
        // Stopping playback on dismiss makes the video end when the dialog closes.
        dialog.setOnDismissListener(d -> videoView.stopPlayback());
        dialog.show();
        videoView.start();
    }

    /** The guide's time format: 12-hour when that is the saved setting, else 24-hour. */
    public static SimpleDateFormat getEPGTimeFormat(Context context) {
        String format = MyApplication.getInstance().getPrefManager().getTimeFormat();
        // The saved value is compared with the localized 12-hour label. Any other value, including
        // a 24-hour setting, gives "HH:mm". Example: 13:05 shows as "01:05 PM" in the 12-hour case
        // and "13:05" otherwise.
        boolean twelve = format.equals(context.getString(R.string.setting_12_hour));
        return new SimpleDateFormat(twelve ? "hh:mm a" : "HH:mm", Locale.getDefault());
    }

    /** A file name from a title: runs of other than letters and digits become "_", plus a time stamp. */
    public static String customFileName(String title) {
        // "News at 9!" becomes "News_at_9_" followed by "_" and a yyyyMMdd_HHmmss stamp. Locale.US
        // keeps the stamp's digits ASCII whatever the device language.
        return title.replaceAll("[^A-Za-z0-9]+", "_") + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Stores the schedule and sets an alarm that starts RecordingService at its start time for its
     * length in minutes (extras recoding_file_name, downloadUrl, minute, schedule_id).
     */
    public static void setScheduleRecording(Context context, RecordingScheduleModel model) {
        Context app = context.getApplicationContext();
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                // Inserting first gives the row id that the alarm and the service both need.
                return DatabaseRoom.with(app).insertRecordingSchedule(model);
            }

            @Override
            protected void onPostExecute(Long uid) {
                model.setUid(uid);
                Intent intent = new Intent(app, RecordingService.class);
                intent.putExtra("recoding_file_name", customFileName(model.getShowName()));
                intent.putExtra("downloadUrl", model.getUrl());
                // Start and end are epoch milliseconds, which RTC_WAKEUP also uses. The length is
                // truncated to whole minutes, so a 90.5-minute show gives 90.
                intent.putExtra("minute", (int) ((model.getEndTime() - model.getStartTime()) / DateUtils.MINUTE_IN_MILLIS));
                intent.putExtra("schedule_id", (long) uid);
                // The request code comes from the row id, so each schedule gets its own
                // PendingIntent; the (int) cast keeps the low 32 bits of the id.
                // FLAG_UPDATE_CURRENT replaces the extras if that code is used again.
                PendingIntent pendingIntent = PendingIntent.getService(app, (int) (long) uid, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                // set() is not an exact alarm, so from API 19 the system may deliver it somewhat
                // after startTime.
                alarmManager.set(AlarmManager.RTC_WAKEUP, model.getStartTime(), pendingIntent);
            }
        }.execute();
    }

    /** Shows the image stored under key, or defaultRes when there is none. */
    public static void getBitmapFromDataBase(Context context, String key, ImageView imageView, int defaultRes) {
        Context app = context.getApplicationContext();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                byte[] bytes = DatabaseRoom.with(app).getImage(key);
                // Both a missing entry and bytes that BitmapFactory cannot decode give null, and
                // either case shows the default resource.
                return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread after the read, so the view is touched only there.
                if (bitmap != null) imageView.setImageBitmap(bitmap);
                else imageView.setImageResource(defaultRes);
            }
        }.execute();
    }

    /** Hands the channel's stream URL to the connected cast device. */
    public static void castMedia(Context context, ConnectionInfoModel connection, LiveChannelModel live) {
        // Requires a device saved by the cast dialog. The same URL rules as local playback apply,
        // including the saved stream format.
        UtilConstant.connected_device.playMedia(makeLiveUrl(context, connection, live), "video/*");
    }
}
