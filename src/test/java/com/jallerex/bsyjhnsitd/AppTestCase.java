/*
 * Base for the Robolectric tests: before each test it starts an AppServer, points Urls.SERVER_URL
 * at it and clears the static CacheDataUtil fields, and after each test it stops the server.
 * Subclasses open activities with open or openMain, drive them with click, and check what they
 * started with next and what they show with text and imageOf. Replies arrive on other threads, so
 * checks on them go through waitFor or waitForToast. These keep draining the main looper until the
 * condition holds or fifteen seconds pass.
 */
package com.jallerex.bsyjhnsitd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jallerex.bsyjhnsitd.config.Urls;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/**
 * Runs each test against a fresh server stand-in on a loopback port, with empty caches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String ESP_DEVICE = "322000021001";
    protected static final String HIFLYING_DEVICE = "319000011001";
    protected static final String FIRST_USE_DEVICE = "322000021002";

    /**
     * Replaced in each startServer, so server state one test changes never reaches the next.
     */
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        // The CacheDataUtil fields are static and outlive a test, so they are reset here;
        // openMain's wait relies on them starting null.
        Urls.SERVER_URL = server.baseUrl();
        CacheDataUtil.personalInfo = null;
        CacheDataUtil.deviceInfo = null;
        CacheDataUtil.order = null;
        CacheDataUtil.issueInvoiceParam = null;
        CacheDataUtil.issueInvoiceFlag = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app at a loopback port where nothing listens. */
    protected static void pointAtNoServer() throws java.io.IOException {
        // Port 0 makes the system pick a free port. Closing the socket at once leaves nothing
        // listening there, so requests to that address fail to connect.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        Urls.SERVER_URL = "http://localhost:" + socket.getLocalPort() + "/bsyjh";
        socket.close();
    }

    /** The drawable an ImageView shows, by resource id. */
    protected static int imageOf(Activity activity, int id) {
        // Compares by the resource id Robolectric recorded for the drawable; throws
        // ClassCastException if the view is not an ImageView.
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The device's main screen, once it has cached the device and its owner from the server. */
    protected static com.jallerex.bsyjhnsitd.ui.MainActivity openMain(String deviceId) {
        storeDevice(deviceId);
        com.jallerex.bsyjhnsitd.ui.MainActivity main = open(com.jallerex.bsyjhnsitd.ui.MainActivity.class);
        // Both fields are filled from server replies, so returning sooner would let tests read a
        // screen that is not yet filled.
        waitFor(() -> CacheDataUtil.deviceInfo != null && CacheDataUtil.personalInfo != null);
        return main;
    }

    protected static void storeDevice(String deviceId) {
        PrefUtils.setString("ownDeviceId", deviceId);
    }

    /** Runs the main looper until the condition holds: replies come from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Fifteen-second deadline. The condition is checked after every idle, so one that is
        // already true returns on the first pass without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs tasks posted to the main thread, such as callbacks that background replies
            // posted, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume; with a null intent
        // Robolectric builds a default one.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, null);
    }

    /** The next screen the activity started, which must be of the given class. */
    protected static Intent next(Activity activity, Class<?> expected) {
        // Each call removes the intent it returns, so one start cannot be matched twice.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but was " + intent);
        }
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Idles after the click so that handlers it posted have run before the test asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
