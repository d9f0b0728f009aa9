/*
 * Returns true only when the given IWXAPI reports WeChat both installed and supporting the API.
 * The support check is skipped when WeChat is not installed.
 */
package com.jallerex.bsyjhnsitd.utils;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WechatUtil {

    public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI wxAPI) {
        if (wxAPI.isWXAppInstalled()
                && wxAPI.isWXAppSupportAPI() ) {
            return true;
        }
        return false;
    }
}
