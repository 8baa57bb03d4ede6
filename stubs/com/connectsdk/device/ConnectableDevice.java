// Stand-in for the ConnectSDK cast device: keeps the media URL handed to it.
package com.connectsdk.device;

public class ConnectableDevice {
    private final String friendlyName;
    private String playingUrl;

    public ConnectableDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void connect() {
    }

    public void disconnect() {
        playingUrl = null;
    }

    public void playMedia(String url, String mimeType) {
        playingUrl = url;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }
}
