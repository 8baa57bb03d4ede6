/*
 * Builds the app's single Room database over the application context and hands out its AppDao
 * through with(). The instance sits in static fields shared by every caller. It is rebuilt only
 * when the application context differs from the one it was built with.
 */
package com.dorvobex.iptv.player.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.ImageModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.PrivateMenuModel;
import com.dorvobex.iptv.player.models.RecordingScheduleModel;
import com.dorvobex.iptv.player.models.SeriesModel;
import com.dorvobex.iptv.player.models.UserListModel;
import com.dorvobex.iptv.player.models.VodModel;

/** The app's Room database; DatabaseRoom.with(context) gives its queries (off the main thread). */
@Database(entities = {ConnectionInfoModel.class, CategoryModel.class, LiveChannelModel.class, EPGModel.class,
        VodModel.class, SeriesModel.class, UserListModel.class, ExternalPlayerModel.class, PrivateMenuModel.class,
        RecordingScheduleModel.class, ImageModel.class}, version = 1, exportSchema = false)
public abstract class DatabaseRoom extends RoomDatabase {
    private static DatabaseRoom instance;
    private static Context instanceContext;

    public abstract AppDao appDao();

    public static synchronized AppDao with(Context context) {
        Context app = context.getApplicationContext();
        // Because with() is synchronized, two threads cannot both see a null instance and build
        // two databases over the same file. A different application context forces a fresh build.
        if (instance == null || instanceContext != app) {
            // Room rejects queries on the main thread by default, so callers run AppDao calls in
            // background work.
            instance = Room.databaseBuilder(app, DatabaseRoom.class, "iptv_player.db").build();
            instanceContext = app;
        }
        return instance.appDao();
    }
}
