/*
 * Wraps the private SharedPreferences file "iptv_prefs" with typed getters and setters that return
 * a fixed default or null when a key was never written. It also keeps the remote config JSON and a
 * cached RemoteConfigModel built from it and adjusted by the stored online user. It holds a set of
 * file names that RecordingService adds to and removes from while recording.
 */
package com.dorvobex.iptv.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.OnlineUserModel;
import com.dorvobex.iptv.player.models.RemoteConfigModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** The app's settings on SharedPreferences. */
public class PrefManager {
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Cache for getRemoteConfig; it is built once per instance and cleared only by
     * setRemoteConfig.
     */
    private RemoteConfigModel remoteConfig;

    public PrefManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("iptv_prefs", Context.MODE_PRIVATE);
    }

    private String get(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after sees the new value.
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The remote config URL: the "config_url" preference if set, else R.string.config_url. */
    public String getConfigUrl() {
        return get("config_url", context.getString(R.string.config_url));
    }

    /**
     * Stores the remote config JSON (and its app_type, when it names one) and replaces the shared
     * instance. The stored online user's rights are applied to it as the login screens do.
     */
    public void setRemoteConfig(String json) throws JSONException {
        // Parsed first, so malformed JSON throws before anything is stored.
        JSONObject object = new JSONObject(json);
        put("remote_config", json);
        // optString gives "" when the key is absent, so a config without app_type leaves the
        // earlier stored value in place.
        if (!object.optString("app_type").isEmpty()) put("app_type", object.getString("app_type"));
        // Clearing the cache makes getRemoteConfig rebuild the instance from the JSON just stored.
        remoteConfig = null;
        getRemoteConfig();
    }

    /** The one shared instance for the run, or null when no config was stored. */
    public RemoteConfigModel getRemoteConfig() {
        String json = get("remote_config", null);
        // Once built, the cache is returned as is. A later storeOnlineUser does not reach it until
        // setRemoteConfig resets it.
        if (remoteConfig == null && json != null) {
            try {
                remoteConfig = new RemoteConfigModel();
                remoteConfig.fromJson(new JSONObject(json));
            } catch (JSONException e) {
                return null;
            }
            OnlineUserModel user = getOnlineUser();
            if (user != null) {
                // The user's flag replaces the config value either way. showAds can only be turned
                // off: config true with premium true gives false, and config false stays false.
                remoteConfig.setIs_private_access_on(user.isPrivateAccess());
                if (remoteConfig.isShowAds()) remoteConfig.setShowAds(!user.isPremium());
            }
        }
        return remoteConfig;
    }

    public void storeOnlineUser(OnlineUserModel user) {
        try {
            put("online_user", new JSONObject().put("userId", user.getUserId())
                    .put("privateAccess", user.isPrivateAccess()).put("premium", user.isPremium()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public OnlineUserModel getOnlineUser() {
        String json = get("online_user", null);
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            OnlineUserModel user = new OnlineUserModel();
            // optString with a null fallback leaves userId null when the key is missing; the two
            // flags default to false.
            user.setUserId(o.optString("userId", null));
            user.setPrivateAccess(o.optBoolean("privateAccess"));
            user.setPremium(o.optBoolean("premium"));
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean getIsLoginShown() { return prefs.getBoolean("is_login_shown", false); }
    public void setIsLoginShown(boolean shown) { prefs.edit().putBoolean("is_login_shown", shown).apply(); }

    /**
     * Null until a remote config has named an app_type.
     */
    public String getAppType() { return get("app_type", null); }

    public String getLanguageCode() { return get("language_code", "en"); }
    public void setLanguageCode(String code) { put("language_code", code); }

    /** The parental PIN, null until one is set. */
    public String getParentalControlPassword() { return get("parental_password", null); }
    public void setParentalControlPassword(String password) { put("parental_password", password); }

    /**
     * Each media type has its own key, and all of them fall back to
     * Config.SETTINGS_DEFAULT_PLAYER.
     */
    public String getPlayerForLiveTV() { return get("player_live", Config.SETTINGS_DEFAULT_PLAYER); }
    public void setPlayerForLiveTV(String player) { put("player_live", player); }
    public String getPlayerForMovie() { return get("player_movie", Config.SETTINGS_DEFAULT_PLAYER); }
    public void setPlayerForMovie(String player) { put("player_movie", player); }
    public String getPlayerForSeries() { return get("player_series", Config.SETTINGS_DEFAULT_PLAYER); }
    public void setPlayerForSeries(String player) { put("player_series", player); }
    public String getPlayerForEPG() { return get("player_epg", Config.SETTINGS_DEFAULT_PLAYER); }
    public void setPlayerForEPG(String player) { put("player_epg", player); }
    public String getPlayerForPrivateMedia() { return get("player_private", Config.SETTINGS_DEFAULT_PLAYER); }
    public void setPlayerForPrivateMedia(String player) { put("player_private", player); }

    public String getStreamFormat() { return get("stream_format", Config.SETTINGS_DEFAULT_STREAM_TYPE); }
    public void setStreamFormat(String format) { put("stream_format", format); }

    /**
     * The default is the setting_24_hour resource text, so it follows the app's language at the
     * time of reading.
     */
    public String getTimeFormat() { return get("time_format", context.getString(R.string.setting_24_hour)); }
    public void setTimeFormat(String format) { put("time_format", format); }

    /** File names of the recordings running now. */
    public Set<String> getCurrentlyRecordingList() {
        // Copied because the set returned by getStringSet must not be modified. Callers such as
        // markRecording change the copy and save it back.
        return new HashSet<>(prefs.getStringSet("recording_list", new HashSet<>()));
    }

    public void setCurrentlyRecordingList(Set<String> list) {
        // Copied again so later changes to the caller's set do not reach the stored one.
        prefs.edit().putStringSet("recording_list", new HashSet<>(list)).apply();
    }
}
