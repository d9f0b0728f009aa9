/*
 * The request body for one device's details. The constructor creates the content, so deviceID can
 * be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class DeviceInfoParam {

    public String method;
    public DeviceInfoContent content;

    public DeviceInfoParam() {
        content = new DeviceInfoContent();
    }

    public static class DeviceInfoContent {
        public String deviceID;
    }
}
