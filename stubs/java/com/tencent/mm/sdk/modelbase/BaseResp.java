package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer (billing, not here): errCode 0 paid, -2 cancelled.
 */
public class BaseResp {
    public int errCode;
    public String errStr;
}
