package com.dorvobex.iptv.player.models;

import org.json.JSONObject;

/**
 * The remote config. Its JSON keys are the field names; a missing string is "" and a missing
 * flag false (showWIFI, showSettings, showAppList default true).
 */
public class RemoteConfigModel {
    public String onlineLogin;
    public String onlineRegister;
    private String app_mode;
    private String theme_default_layout;
    private boolean is_subscribed;
    private boolean sub_in_app_status;
    private boolean showWIFI;
    private boolean showSettings;
    private boolean showAppList;
    private boolean private_menu;
    private boolean is_private_access_on;
    private boolean showAds;
    private int version_code;
    private String version_name;
    private String version_url;
    private String version_url_apk;
    private String web_privacy_policy;
    private String support_web;
    private String support_email;
    private String support_whatsapp;
    private String support_skype;
    private String support_telegram;

    public static RemoteConfigModel fromJson(JSONObject o) {
        RemoteConfigModel m = new RemoteConfigModel();
        m.onlineLogin = o.optString("onlineLogin");
        m.onlineRegister = o.optString("onlineRegister");
        m.app_mode = o.optString("app_mode");
        m.theme_default_layout = o.optString("theme_default_layout", "L1");
        m.is_subscribed = o.optBoolean("is_subscribed");
        m.sub_in_app_status = o.optBoolean("sub_in_app_status");
        m.showWIFI = o.optBoolean("showWIFI", true);
        m.showSettings = o.optBoolean("showSettings", true);
        m.showAppList = o.optBoolean("showAppList", true);
        m.private_menu = o.optBoolean("private_menu");
        m.is_private_access_on = o.optBoolean("is_private_access_on");
        m.showAds = o.optBoolean("showAds");
        m.version_code = o.optInt("version_code");
        m.version_name = o.optString("version_name");
        m.version_url = o.optString("version_url");
        m.version_url_apk = o.optString("version_url_apk");
        m.web_privacy_policy = o.optString("web_privacy_policy");
        m.support_web = o.optString("support_web");
        m.support_email = o.optString("support_email");
        m.support_whatsapp = o.optString("support_whatsapp");
        m.support_skype = o.optString("support_skype");
        m.support_telegram = o.optString("support_telegram");
        return m;
    }

    public String getApp_mode() { return app_mode; }
    public String getTheme_default_layout() { return theme_default_layout; }
    public boolean isIs_subscribed() { return is_subscribed; }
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
