/*
 * The request body for a device's combos. The constructor creates the content, so deviceID can be
 * set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class DeviceComboParam {

    public String method;
    public DeviceComboContent content;

    public DeviceComboParam() {
        content = new DeviceComboContent();
    }

    public static class DeviceComboContent {
        public String deviceID;
    }
}
