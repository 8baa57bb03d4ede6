/*
 * Room row for one saved login, holding the server address and the credentials that a portal or
 * playlist is reached with. uid is the local key Room assigns. last_login is a plain column, so
 * the code that writes it is what keeps it set on a single row.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved login. type is "portal" (Xtream server) or "playlist" (M3U URL); expire_date is in
 * seconds, -1 for no expiry. last_login marks the connection the app opens with.
 */
@Entity(tableName = "connections")
public class ConnectionInfoModel extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private String friendly_name;
    private String type;
    private String domain_url;
    private String username;
    private String password;
    /**
     * Preset to -1, so a row built without a date reads as no expiry. Being in seconds, it must be
     * multiplied by 1000 before comparing with System.currentTimeMillis(): 1000 s becomes 1 000
     * 000 ms.
     */
    private long expire_date = -1;
    private boolean last_login;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getFriendly_name() { return friendly_name; }
    public void setFriendly_name(String friendly_name) { this.friendly_name = friendly_name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDomain_url() { return domain_url; }
    public void setDomain_url(String domain_url) { this.domain_url = domain_url; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public long getExpire_date() { return expire_date; }
    public void setExpire_date(long expire_date) { this.expire_date = expire_date; }
    public boolean isLast_login() { return last_login; }
    public void setLast_login(boolean last_login) { this.last_login = last_login; }
}
