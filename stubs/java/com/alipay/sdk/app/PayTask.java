/*
 * Stand-in for the Alipay SDK's PayTask (billing, not here): no payment is made, every order is
 * answered unpaid, as when the user leaves the cashier ("6001"). Only a test may hand in another
 * answer through nextAnswer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The answer of the next pay(); null gives the unpaid answer. Set by tests only. */
    public static String nextAnswer;

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        String answer = nextAnswer;
        nextAnswer = null;
        return answer != null ? answer : "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** No Alipay account is on this device. */
    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "stand-in";
    }
}
