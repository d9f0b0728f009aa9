/*
 * Stand-in for the WeChat SDK's handler of WeChat's answers (billing, not here).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
