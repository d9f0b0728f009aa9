/*
 * WeChat payment request whose constructor pre-creates content, so callers set txnAmt, spbillIp
 * and orderId directly without a null check.
 */
package com.jallerex.bsyjhnsitd.entity;

public class WechatPayParam {

    public String method;
    public WechatPayContent content;

    public WechatPayParam() {
        content = new WechatPayContent();
    }

    public static class WechatPayContent {

        public String txnAmt;
        public String spbillIp;
        public String orderId;
    }
}
