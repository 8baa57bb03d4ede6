/*
 * Room row for one guide entry of a channel within a connection. The composite index on
 * connection_id and epg_channel_id serves the lookup of one channel's guide in one connection.
 * Rows carry only text and times, with no key to a LiveChannelModel row.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A programme of a channel's guide; start_time and end_time are epoch milliseconds. */
@Entity(tableName = "epg", indices = @Index({"connection_id", "epg_channel_id"}))
public class EPGModel extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private long connection_id;
    private String epg_channel_id;
    // Both times are in milliseconds, so end_time minus start_time gives the length: 5 400 000 ms
    // apart is a 90-minute programme.
    private long start_time;
    private long end_time;
    // Title and description are plain text columns and stay null when unset.
    private String programme_title;
    private String programme_desc;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getEpg_channel_id() { return epg_channel_id; }
    public void setEpg_channel_id(String epg_channel_id) { this.epg_channel_id = epg_channel_id; }
    public long getStart_time() { return start_time; }
    public void setStart_time(long start_time) { this.start_time = start_time; }
    public long getEnd_time() { return end_time; }
    public void setEnd_time(long end_time) { this.end_time = end_time; }
    public String getProgramme_title() { return programme_title; }
    public void setProgramme_title(String programme_title) { this.programme_title = programme_title; }
    public String getProgramme_desc() { return programme_desc; }
    public void setProgramme_desc(String programme_desc) { this.programme_desc = programme_desc; }
}
