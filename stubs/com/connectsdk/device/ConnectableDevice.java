// Stand-in for the ConnectSDK cast device: keeps its connection state and the media URL handed to it.
package com.connectsdk.device;

public class ConnectableDevice {
    private final String friendlyName;
    private boolean connected;
    private String playingUrl;

    public ConnectableDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
        playingUrl = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public void playMedia(String url, String mimeType) {
        playingUrl = url;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }
}
