/*
 * The request body for creating an order for a device and combo. The constructor creates the
 * content, so its fields can be set at once.
 */
package com.jallerex.bsyjhnsitd.entity;

public class CreateOrderParam {

    public String method;
    public CreateOrderContent content;

    public CreateOrderParam() {
        content = new CreateOrderContent();
    }

    public static class CreateOrderContent {
        public String userPhone;
        public String deviceID;
        public String comboID;
    }
}
