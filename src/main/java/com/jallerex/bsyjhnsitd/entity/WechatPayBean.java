/*
 * Holds a reply with method, state and message strings plus a nested WechatPay object of four
 * string fields.
 */
package com.jallerex.bsyjhnsitd.entity;

public class WechatPayBean {

    public String method;
    public String state;
    public String message;
    public WechatPay content;

    public static class WechatPay {
        public String prepay_id;
        public String nonce_str;
        public String sign;
        public String timestamp;
    }


}
