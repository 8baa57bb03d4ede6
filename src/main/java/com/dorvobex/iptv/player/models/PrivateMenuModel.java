/*
 * Room row for one private menu entry: a display name, an icon, and the package and URL that open
 * it. uid is the local key Room assigns, and the four entry values are free text columns.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** An app of the private menu, from the remote config: opened by package, else by its URL. */
@Entity(tableName = "private_menu")
public class PrivateMenuModel {
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private String addition_app_name;
    private String addition_app_icon;
    /**
     * Nothing here requires either the package or the URL to be set; both are plain nullable
     * Strings.
     */
    private String addition_app_pkg;
    private String addition_app_url;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getAddition_app_name() { return addition_app_name; }
    public void setAddition_app_name(String addition_app_name) { this.addition_app_name = addition_app_name; }
    public String getAddition_app_icon() { return addition_app_icon; }
    public void setAddition_app_icon(String addition_app_icon) { this.addition_app_icon = addition_app_icon; }
    public String getAddition_app_pkg() { return addition_app_pkg; }
    public void setAddition_app_pkg(String addition_app_pkg) { this.addition_app_pkg = addition_app_pkg; }
    public String getAddition_app_url() { return addition_app_url; }
    public void setAddition_app_url(String addition_app_url) { this.addition_app_url = addition_app_url; }
}
