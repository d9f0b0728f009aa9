/*
 * Stand-in for the HiFlying SDK's smart linker. No device is here to answer, so a run ends after
 * a short, bounded time with onTimeOut, and nothing comes after stop(). A phone that is not on a
 * WLAN has nothing to send on, so start() throws.
 */
package com.hiflying.smartlink.v3;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hiflying.smartlink.OnSmartLinkListener;

import java.util.Timer;
import java.util.TimerTask;

public class SnifferSmartLinker {

    /** How long a run listens for a device, in milliseconds. */
    public static long TIMEOUT_MILLIS = 3000;

    private static SnifferSmartLinker instance;

    private OnSmartLinkListener listener;
    private Timer timer;

    public static synchronized SnifferSmartLinker getInstence() {
        if (instance == null) {
            instance = new SnifferSmartLinker();
        }
        return instance;
    }

    public synchronized void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public synchronized void start(Context context, String password, String ssid) throws Exception {
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            throw new Exception("not connected to a WLAN");
        }
        stop();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OnSmartLinkListener target;
                synchronized (SnifferSmartLinker.this) {
                    target = listener;
                    timer = null;
                }
                if (target != null) {
                    target.onTimeOut();
                }
            }
        }, TIMEOUT_MILLIS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
