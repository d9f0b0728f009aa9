/*
 * The shape of the server's reply giving one device's id and its wifi status.
 */
package com.jallerex.bsyjhnsitd.entity;

public class DeviceStatusBean {

    public String method;
    public String state;
    public String message;
    public DeviceStatus content;

    public static class DeviceStatus {
        public String deviceID;
        public String wifi;
    }
}
