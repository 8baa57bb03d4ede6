package com.dorvobex.iptv.player.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A favourite or history entry (list_type "favourite" / "history") of a connection, naming the
 * item by media_type ("live", "movie", "series") and stream_id (series: series_id). Kept apart
 * from the media tables so that a data refresh keeps it.
 */
@Entity(tableName = "user_lists", primaryKeys = {"connection_id", "list_type", "media_type", "stream_id"})
public class UserListModel {
    public long connection_id;
    @NonNull
    public String list_type = "";
    @NonNull
    public String media_type = "";
    @NonNull
    public String stream_id = "";
    public long added_time;
}
