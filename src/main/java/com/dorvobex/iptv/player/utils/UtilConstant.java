package com.dorvobex.iptv.player.utils;

import com.connectsdk.device.ConnectableDevice;

/** State shared across screens for the run. */
public class UtilConstant {
    /** The cast device chosen in the cast dialog, null when not casting. */
    public static ConnectableDevice connected_device;
}
