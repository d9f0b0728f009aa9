/*
 * The shape of the server's reply listing the devices a user can pay for, each one given by its
 * id, product name and model.
 */
package com.jallerex.bsyjhnsitd.entity;

import java.util.List;

public class PayDeviceBean {

    public String method;
    public String state;
    public String message;
    public PayDeviceList content;

    public static class PayDeviceList {
        public List<PayDevice> deviceList;
    }

    public static class PayDevice {
        public String deviceID;
        public String productName;
        public String deviceModel;
    }
}
