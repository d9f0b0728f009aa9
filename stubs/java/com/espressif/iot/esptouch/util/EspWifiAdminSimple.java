/*
 * Stand-in for the ESPTouch SDK's Wi-Fi helper: the network the phone is on, from WifiManager.
 */
package com.espressif.iot.esptouch.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

    private final WifiManager mWifiManager;

    public EspWifiAdminSimple(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The SSID without quotes, or null when on no Wi-Fi. */
    public String getWifiConnectedSsid() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        return ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid) ? null : ssid.replace("\"", "");
    }

    public String getWifiConnectedBssid() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }
}
