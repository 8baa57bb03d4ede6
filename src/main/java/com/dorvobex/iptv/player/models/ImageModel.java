package com.dorvobex.iptv.player.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** An image stored by key, e.g. "app_logo". */
@Entity(tableName = "images")
public class ImageModel {
    @PrimaryKey
    @NonNull
    public String key = "";
    public byte[] image;
}
