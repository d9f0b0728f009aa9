/*
 * The request body asking for an order's trade status. The constructor creates the content, so the
 * order number and phone can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class TradeStatusParam {

    public String method;
    public TradeStatusContent content;

    public TradeStatusParam() {
        content = new TradeStatusContent();
    }

    public static class TradeStatusContent {
        public String outTradeNo;
        public String userPhone;
    }
}
