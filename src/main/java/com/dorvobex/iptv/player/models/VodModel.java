/*
 * Room row for one movie of a connection, with its display text and the two values the playback
 * path needs: stream_id and container_extension. The composite index on connection_id and
 * category_name serves listing one category of one connection.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A movie; played as {server}/movie/{user}/{pass}/{stream_id}.{container_extension}. */
@Entity(tableName = "vod", indices = @Index({"connection_id", "category_name"}))
public class VodModel extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private long connection_id;
    // Order number within the connection; it is not indexed in this table.
    private long num;
    private String name;
    // Text that is placed as-is in the path: stream_id 456 with container_extension mp4 ends it in
    // /456.mp4.
    private String stream_id;
    private String stream_icon;
    private String rating;
    private String plot;
    // Stored without the dot, which the path template adds.
    private String container_extension;
    // Movies are grouped by category name, not by CategoryModel's category_id.
    private String category_name;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public long getNum() { return num; }
    public void setNum(long num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStream_id() { return stream_id; }
    public void setStream_id(String stream_id) { this.stream_id = stream_id; }
    public String getStream_icon() { return stream_icon; }
    public void setStream_icon(String stream_icon) { this.stream_icon = stream_icon; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getPlot() { return plot; }
    public void setPlot(String plot) { this.plot = plot; }
    public String getContainer_extension() { return container_extension; }
    public void setContainer_extension(String container_extension) { this.container_extension = container_extension; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
}
