/*
 * The request body for a device's status. The constructor creates the content, so deviceID can be
 * set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class DeviceStatusParamBean {

    public String method;
    public DeviceStatusContent content;

    public DeviceStatusParamBean() {
        content = new DeviceStatusContent();
    }

    public static class DeviceStatusContent {
        public String deviceID;
    }
}
