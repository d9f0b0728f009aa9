/*
 * The request body for cancelling an order. The constructor creates the content object, so callers
 * set its fields directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class CancelOrderParam {

    public String method;
    public CancelOrderContent content;

    public CancelOrderParam() {
        content = new CancelOrderContent();
    }

    public static class CancelOrderContent {
        public String outTradeNo;
        public String userPhone;
    }
}
