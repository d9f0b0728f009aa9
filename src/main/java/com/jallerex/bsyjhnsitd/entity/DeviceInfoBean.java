/*
 * The shape of the server's reply describing one device. Every value, readings and dates included,
 * is kept as a string.
 */
package com.jallerex.bsyjhnsitd.entity;

public class DeviceInfoBean {

    public String method;
    public String state;
    public String message;
    public DeviceInfo content;

    public static class DeviceInfo {
        public String deviceID;
        public String productName;
        public String deviceModel;
        public String serialNumber;
        public String CPF;
        public String DF;
        public String CF;
        public String TDS;
        public String rawTDS;
        /**
         * Per CommonAttribute.WifiOnline, the value "online" means the device is on line.
         */
        public String wifi;
        public String remainingTime;
        public String remainingWater;
        public String expirationTime;
        public String isFirstUse;
    }
}
