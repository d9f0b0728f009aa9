/*
 * Stand-in for the ESPTouch SDK's provisioning task. No device is here to answer, so a run waits
 * a short, bounded time and ends not successful, or cancelled once interrupt() is called.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

public class EsptouchTask {

    /** How long a run listens for a device, in milliseconds. */
    public static long TIMEOUT_MILLIS = 3000;

    private boolean cancelled;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
    }

    public synchronized void interrupt() {
        cancelled = true;
        notifyAll();
    }

    /** Blocks until the run times out or is interrupted. */
    public synchronized IEsptouchResult executeForResult() {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        long left;
        while (!cancelled && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                cancelled = true;
            }
        }
        final boolean isCancelled = cancelled;
        return new IEsptouchResult() {
            @Override
            public boolean isSuc() {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        };
    }
}
