package com.jallerex.bsyjhnsitd.config;

/**
 * Where the app's server is. The address is a setting: the system property "bsyjh.server" or
 * SERVER_URL set before the first request; by default the server on this machine.
 */
public class Urls {

    public static String SERVER_URL = System.getProperty("bsyjh.server", "http://localhost:8080/bsyjh");

    /** Every method is posted here as JSON. */
    public static String getServerUrl() {
        return SERVER_URL + "/api";
    }

    /** Alipay's asynchronous notice of a paid order goes here. */
    public static String getNotifyUrl() {
        return SERVER_URL + "/alipay/notify";
    }
}
