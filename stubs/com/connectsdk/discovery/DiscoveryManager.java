// Stand-in for the ConnectSDK discovery manager: lists the cast devices found; none are found on
// this machine unless added.
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    private static final DiscoveryManager instance = new DiscoveryManager();
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();

    public static DiscoveryManager getInstance() {
        return instance;
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return devices;
    }
}
