/*
 * Room row for one recording of a connection, giving the show and channel names, the stream url
 * and the time window. RecordingService writes status through DatabaseRoom.updateRecordingStatus,
 * using the schedule_id it was started with.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A scheduled recording; times are epoch milliseconds, status one of the recording_* strings. */
@Entity(tableName = "recording_schedules")
public class RecordingScheduleModel {
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private long connection_id;
    private String showName;
    private String channelName;
    private long startTime;
    /**
     * endTime minus startTime, divided by 60 000, gives minutes: 1 800 000 ms is 30.
     */
    private long endTime;
    private String url;
    /**
     * The stored text comes from getString of a recording_* resource. It is therefore in the
     * language active when it was written, and must be compared with that same resource text.
     */
    private String status;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getShowName() { return showName; }
    public void setShowName(String showName) { this.showName = showName; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
