/*
 * The request body for a device's order list. The constructor creates the content, so deviceID,
 * lastId and orderCount can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class OrderListParam {

    public String method;
    public OrderListContent content;

    public OrderListParam() {
        content = new OrderListContent();
    }

    public static class OrderListContent {
        public String deviceID;
        public String lastId;
        public String orderCount;
    }
}
