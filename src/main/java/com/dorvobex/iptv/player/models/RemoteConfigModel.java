/*
 * Holds the app's remote settings: which options to show, release info, support contacts and
 * online login links. PrefManager builds one shared instance from stored JSON, then overrides
 * is_private_access_on and showAds from the stored online user, which is why those two are the
 * only fields with setters.
 */
package com.dorvobex.iptv.player.models;

/**
 * The remote config, read with BaseModel.fromJson: its JSON keys are the field names; a missing
 * string is "" and a missing flag false (showWIFI, showSettings, showAppList default true).
 */
public class RemoteConfigModel extends BaseModel {
    /**
     * These two fields are public with no accessor, so callers read onlineLogin and onlineRegister
     * directly.
     */
    public String onlineLogin = "";
    public String onlineRegister = "";
    private String app_mode = "";
    /**
     * Layout name used when the config gives none.
     */
    private String theme_default_layout = "L1";
    private boolean is_subscribed;
    private boolean sub_in_app_status;
    /**
     * These three flags are preset to true, so the options stay shown when the config omits the
     * key.
     */
    private boolean showWIFI = true;
    private boolean showSettings = true;
    private boolean showAppList = true;
    private boolean private_menu;
    private boolean is_private_access_on;
    private boolean showAds;
    /**
     * Stays 0 when the config omits it, as the default of an int field.
     */
    private int version_code;
    private String version_name = "";
    private String version_url = "";
    private String version_url_apk = "";
    private String web_privacy_policy = "";
    private String support_web = "";
    private String support_email = "";
    private String support_whatsapp = "";
    private String support_skype = "";
    private String support_telegram = "";

    public String getApp_mode() { return app_mode; }
    public String getTheme_default_layout() { return theme_default_layout; }
    public boolean isIs_subscribed() { return is_subscribed; }
    /**
     * Unlike the other flags, this accessor uses a get prefix.
     */
    public boolean getSub_in_app_status() { return sub_in_app_status; }
    public boolean isShowWIFI() { return showWIFI; }
    public boolean isShowSettings() { return showSettings; }
    public boolean isShowAppList() { return showAppList; }
    public boolean isPrivate_menu() { return private_menu; }
    public boolean isIs_private_access_on() { return is_private_access_on; }
    public void setIs_private_access_on(boolean is_private_access_on) { this.is_private_access_on = is_private_access_on; }
    public boolean isShowAds() { return showAds; }
    public void setShowAds(boolean showAds) { this.showAds = showAds; }
    public int getVersion_code() { return version_code; }
    public String getVersion_name() { return version_name; }
    public String getVersion_url() { return version_url; }
    public String getVersion_url_apk() { return version_url_apk; }
    public String getWeb_privacy_policy() { return web_privacy_policy; }
    public String getSupport_web() { return support_web; }
    public String getSupport_email() { return support_email; }
    public String getSupport_whatsapp() { return support_whatsapp; }
    public String getSupport_skype() { return support_skype; }
    public String getSupport_telegram() { return support_telegram; }
}
