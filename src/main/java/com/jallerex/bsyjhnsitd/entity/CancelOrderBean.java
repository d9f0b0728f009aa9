/*
 * The shape of the server's reply to a cancel-order call, carrying the order's cancel status as
 * its content.
 */
package com.jallerex.bsyjhnsitd.entity;

public class CancelOrderBean {

    public String method;
    public String state;
    public String message;
    public CancelOrder content;

    public static class CancelOrder {
        public String cancelStatus;
    }
}
