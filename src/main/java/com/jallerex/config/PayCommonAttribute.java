/*
 * Exposes the Alipay merchant ID and RSA key strings through native methods, so their values come
 * from native code, not Java.
 */
package com.jallerex.config;

public class PayCommonAttribute {

    /**
     * 支付宝配置：商户PID
     */
    public static native String partner();

    /**
     * 支付宝RSA私钥
     */
    public static native String rsaPrivate();
    /**
     * 支付宝RSA公钥
     */
    public static native String rsaPublic();


}
