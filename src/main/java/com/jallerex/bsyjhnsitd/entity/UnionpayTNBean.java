/*
 * The shape of the server's reply to a Unionpay TN request, carrying a response code and a tn.
 */
package com.jallerex.bsyjhnsitd.entity;

public class UnionpayTNBean {

    public String method;
    public String state;
    public String message;
    public UnionpayTN content;

    public static class UnionpayTN {
        public String respCode;
        public String tn;
    }
}
