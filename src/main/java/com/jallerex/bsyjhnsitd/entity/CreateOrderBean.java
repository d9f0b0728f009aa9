/*
 * The shape of the server's reply to creating an order, with the new order's details as content.
 */
package com.jallerex.bsyjhnsitd.entity;

import java.io.Serializable;

public class CreateOrderBean {

    public String method;
    public String state;
    public String message;
    public CreateOrder content;

    /**
     * Only this inner order is Serializable, so an order can go through Java serialization while
     * the reply around it cannot.
     */
    public static class CreateOrder implements Serializable {
        public String outTradeNo;
        public String createTime;
        public String totalFee;
        public String subject;
        public String body;
        public String overtime;
    }
}
