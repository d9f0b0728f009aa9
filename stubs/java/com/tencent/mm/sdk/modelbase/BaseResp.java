/*
 * Stand-in for the WeChat SDK's answer (billing, not here): errCode 0 paid, -2 cancelled.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
