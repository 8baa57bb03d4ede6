/*
 * String constants only: default values that are written to and compared against stored
 * preferences, and the tag that selects each settings page.
 */
package com.dorvobex.iptv.player.utils;

/** App-wide constants: setting defaults and the req_tag of each settings page. */
public class Config {
    /**
     * PrefManager returns this for each per-type player setting until one is saved. Because it is
     * a value compared as text, changing it makes previously saved values no longer match.
     */
    public static final String SETTINGS_DEFAULT_PLAYER = "Default Player";
    /**
     * Default returned by PrefManager.getStreamFormat when nothing is saved.
     */
    public static final String SETTINGS_DEFAULT_STREAM_TYPE = "Default";

    public static final String SETTINGS_PLAYER_SELECTION = "player_selection";
    public static final String SETTINGS_PARENTAL_CONTROL = "parental_control";
    public static final String SETTINGS_STREAM_FORMAT = "stream_format";
    public static final String SETTINGS_TIME_FORMAT = "time_format";
    public static final String SETTINGS_REFRESH_DATA = "refresh_data";
    public static final String SETTINGS_UPDATE = "update";
    public static final String SETTINGS_PRIVACY_POLICY = "privacy_policy";
    public static final String SETTINGS_WEBSITE = "website";
    public static final String SETTINGS_SUPPORT = "support";
    public static final String SETTINGS_SHARE_SCREEN = "share_screen";
    public static final String SETTINGS_APP_PRIVATE_MENU = "private_menu";
    public static final String SETTINGS_EXTERNAL_PLAYERS = "external_players";
    public static final String SETTINGS_LANGUAGE = "language";
    public static final String SETTINGS_ACCOUNT_INFO = "account_info";
    public static final String SETTINGS_APP_LIST = "app_list";
    public static final String SETTINGS_VPN = "vpn";
    public static final String SETTINGS_REMOVE_ADS = "remove_ads";
}
