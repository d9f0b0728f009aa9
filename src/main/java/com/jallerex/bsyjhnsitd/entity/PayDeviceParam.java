/*
 * The request body for a user's payable devices. The constructor creates the content, so userPhone
 * can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class PayDeviceParam {

    public String method;
    public PayDeviceContent content;

    public PayDeviceParam() {
        content = new PayDeviceContent();
    }

    public static class PayDeviceContent {
        public String userPhone;
    }
}
