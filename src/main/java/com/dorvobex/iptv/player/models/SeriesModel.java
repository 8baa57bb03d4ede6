/*
 * Room row for one series of a connection, holding the text shown in lists (name, cover, plot,
 * rating); episodes are not stored with it. The composite index on connection_id and category_name
 * serves listing one category of one connection.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A series; its episodes come from get_series_info as a SeriesInfoModel. */
@Entity(tableName = "series", indices = @Index({"connection_id", "category_name"}))
public class SeriesModel extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private long connection_id;
    // Order number within the connection; unlike on LiveChannelModel, it is not indexed here.
    private long num;
    private String name;
    // The server's id as text, separate from the local uid.
    private String series_id;
    private String cover;
    private String plot;
    // Kept as text, so sorting by it is alphabetic: "10" comes before "9".
    private String rating;
    private String category_name;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public long getNum() { return num; }
    public void setNum(long num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSeries_id() { return series_id; }
    public void setSeries_id(String series_id) { this.series_id = series_id; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getPlot() { return plot; }
    public void setPlot(String plot) { this.plot = plot; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
}
