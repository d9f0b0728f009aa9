/*
 * The shape of the server's reply listing orders. Each order is Serializable and keeps its number,
 * times, fee, subject, description, status and pay mode as strings.
 */
package com.jallerex.bsyjhnsitd.entity;

import java.io.Serializable;
import java.util.List;

public class OrderListBean {

    public String method;
    public String state;
    public String message;
    public OrderList content;

    public static class OrderList {
        public List<Order> orderList;
    }

    public static class Order implements Serializable {
        public String outTradeNo;
        public String createTime;
        public String totalFee;
        public String subject;
        public String orderDescribe;
        public String orderStatus;
        public String payMode;
        public String overtime;
    }
}
