/*
 * The request body for a Unionpay TN. The constructor creates the content, so orderId and txnAmt
 * can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class UnionpayTNParam {

    public String method;
    public UnionpayTNContent content;

    public UnionpayTNParam() {
        content = new UnionpayTNContent();
    }

    public static class UnionpayTNContent {
        public String orderId;
        public String txnAmt;
    }
}
