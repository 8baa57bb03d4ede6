/*
 * Room row for one category of a connection, read back through the composite index on
 * connection_id and media_type. uid is the local key Room fills in, while category_id and
 * category_name keep the server's values as text.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A category (group) of a connection; media_type is "live", "movie" or "series". */
@Entity(tableName = "categories", indices = @Index({"connection_id", "media_type"}))
public class CategoryModel extends BaseModel {
    // With autoGenerate, a uid of 0 on insert tells Room to assign the next key.
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private long connection_id;
    private String media_type;
    private String category_id;
    private String category_name;
    // Stored as a column here, unlike the same flag on LiveChannelModel, which is @Ignore.
    private boolean parental_control;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public String getMedia_type() { return media_type; }
    public void setMedia_type(String media_type) { this.media_type = media_type; }
    public String getCategory_id() { return category_id; }
    public void setCategory_id(String category_id) { this.category_id = category_id; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
    public boolean isParental_control() { return parental_control; }
    public void setParental_control(boolean parental_control) { this.parental_control = parental_control; }
}
