/*
 * Checks the utility classes directly, without any screen: DateUtil's day counts and date formats
 * from millisecond strings, JsonTool's request envelopes, PackageUtils' version lookups, and
 * WechatUtil's installed-and-supported check against a hand-built IWXAPI.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jallerex.bsyjhnsitd.https.JsonTool;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.PackageUtils;
import com.jallerex.bsyjhnsitd.utils.WechatUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.Collections;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 20: the helpers' rules. */
public class HelpersTest extends AppTestCase {

    @Test
    public void dateUtilCountsDaysAndFormatsDates() {
        // 129600000 ms is one and a half days and gives "1", so part days are dropped; a negative
        // value gives "0".
        assertEquals("1", DateUtil.millisecond2RemainingTime("129600000"));
        assertEquals("0", DateUtil.millisecond2RemainingTime("-5"));
        // 86400001 ms is one day plus one millisecond and rounds up to 2; zero stays 0.
        assertEquals(2, DateUtil.millisecond2CeilTime("86400001"));
        assertEquals(0, DateUtil.millisecond2CeilTime("0"));
        // 172799999 ms is one millisecond short of two days and rounds down to 1.
        assertEquals(1, DateUtil.millisecond2FloorTime("172799999"));
        // Formatted dates depend on the default zone, so it is set to UTC for these checks and
        // restored in finally so later tests keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // A start of 0 plus 2592000000 ms, which is thirty days, lands on 1970-01-31.
            assertEquals("1970-01-31", DateUtil.millisecond2ExpirationTime("0", "2592000000"));
            // 86401000 ms is one day and one second after the epoch.
            assertEquals("1970-01-02 00:00:01", DateUtil.millisecond2OrderTime("86401000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test(expected = NumberFormatException.class)
    public void expirationOfNoTimeThrows() {
        // A null start time cannot be parsed as a number, which raises the expected exception.
        DateUtil.millisecond2ExpirationTime(null, "0");
    }

    @Test
    public void jsonToolBuildsTheEnvelope() {
        // The content string is embedded as given after the method; wrapStringEmpty leaves the
        // content key out entirely.
        assertEquals("{\"method\":\"m\",\"content\":{}}", JsonTool.wrapString("{}", "m"));
        assertEquals("{\"method\":\"m\"}", JsonTool.wrapStringEmpty("m"));
        assertEquals("{\"method\":\"m\",\"content\":{\"a\":\"b\"}}",
                JsonTool.objToString(Collections.singletonMap("a", "b"), "m"));
    }

    @Test
    public void packageUtilsReadsInstalledVersions() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.0.0", PackageUtils.getVersion(context));
        assertEquals("1.0.0", PackageUtils.getVersion(context, context.getPackageName()));
        // An unknown package name gives null rather than an exception.
        assertNull(PackageUtils.getVersion(context, "no.such.app"));
        assertNull(PackageUtils.getpackageInfo(context));
    }

    @Test
    public void wechatMustBeInstalledAndSupported() {
        // Only the case where both flags are true passes. The context is null, so the result
        // depends on the api object alone.
        assertTrue(WechatUtil.isWXAppInstalledAndSupported(null, wechat(true, true)));
        assertFalse(WechatUtil.isWXAppInstalledAndSupported(null, wechat(true, false)));
        assertFalse(WechatUtil.isWXAppInstalledAndSupported(null, wechat(false, true)));
    }

    /**
     * Minimal IWXAPI whose installed and supported answers come from the arguments; its other
     * methods return constants.
     */
    private static IWXAPI wechat(boolean installed, boolean supported) {
        return new IWXAPI() {
            public boolean registerApp(String appId) { return true; }
            public boolean isWXAppInstalled() { return installed; }
            public boolean isWXAppSupportAPI() { return supported; }
            public boolean sendReq(PayReq req) { return false; }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
    }
}
