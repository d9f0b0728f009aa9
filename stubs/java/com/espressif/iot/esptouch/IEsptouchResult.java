package com.espressif.iot.esptouch;

/**
 * Stand-in for the ESPTouch SDK's result (no device is here to provision).
 */
public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();
}
