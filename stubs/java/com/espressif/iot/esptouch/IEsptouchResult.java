/*
 * Stand-in for the ESPTouch SDK's result (no device is here to provision).
 */
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();
}
