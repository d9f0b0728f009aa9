/*
 * Robolectric tests of the add-device flow, using helpers and device ids inherited from
 * AppTestCase. Each test starts on a Wi-Fi named home with both linker timeouts cut to 300 ms, so
 * a run that cannot succeed fails quickly. A test that must keep one linker from finishing sets
 * that linker's timeout to NEVER. The tests cover decoding a drawn QR code, Wi-Fi setup success
 * and timeout, an empty SSID, skip, reset mode, cancel on pause, and the second setup screen.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.espressif.iot.esptouch.EsptouchTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.ui.AddDeviceActivity;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.MyInfoActivity;
import com.jallerex.bsyjhnsitd.ui.SettingWifiActivity;
import com.jallerex.bsyjhnsitd.ui.SettingWifiActivity2;
import com.jallerex.bsyjhnsitd.ui.SettingWifiHintActivity;
import com.jallerex.bsyjhnsitd.zxing.CaptureActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3, 4 and 5: scan the device's QR code, then put the device on Wi-Fi. */
public class AddDeviceTest extends AppTestCase {

    /**
     * Toast text a setup screen shows when its run ends without success; assertTimedOut waits for
     * it.
     */
    private static final String TIMEOUT = "设置超时,请稍后再试...";
    /** Long enough that a run of the wrong linker never ends within waitFor. */
    private static final long NEVER = 60000;

    @Before
    public void onHomeWifi() {
        // The timeouts are static fields, so each test sets them here and restoreLinkers sets them
        // back after it; otherwise a change would carry into later tests.
        EsptouchTask.TIMEOUT_MILLIS = 300;
        SnifferSmartLinker.TIMEOUT_MILLIS = 300;
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set with quotes, as the platform reports it; the screens are expected to
        // show it bare as home.
        shadowOf(info).setSSID("\"home\"");
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    @After
    public void restoreLinkers() {
        EsptouchTask.TIMEOUT_MILLIS = 3000;
        SnifferSmartLinker.TIMEOUT_MILLIS = 3000;
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A null type means the normal add flow; tests pass resetWIFI for reset mode.
     */
    private static Intent setup(Class<?> cls, String id, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(CommonAttribute.DeviceIdAttr, id).putExtra("setting_wifi_activity_type", type);
    }

    private static Intent waitForNext(Activity a, Class<?> cls) {
        // Linker runs end off the main thread, so this waits until a started screen is recorded
        // before checking its class.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, cls);
    }

    private static void assertOwnerOf(String id, Intent intent) {
        assertEquals("deviceOwner", intent.getStringExtra("my_info_activity_type"));
        assertEquals(id, intent.getStringExtra("ownDeviceId"));
    }

    /** The run ended without success: loader hidden, button usable again, no screen started. */
    private static void assertTimedOut(Activity a) {
        waitForToast(TIMEOUT);
        assertEquals(View.GONE, a.findViewById(R.id.include_load).getVisibility());
        assertTrue(a.findViewById(R.id.bt_next_step).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void scannedQrCodeOpensWifiHintWithDeviceId() throws Exception {
        AddDeviceActivity add = open(AddDeviceActivity.class);
        click(add, R.id.bt_add_device);
        CaptureActivity capture = open(CaptureActivity.class, next(add, CaptureActivity.class));
        assertSame(add, AddDeviceActivity.mAddDeviceActivity);
        assertSame(capture, CaptureActivity.mCaptureActivity);

        // Reads the camera CaptureActivity opened in onResume, whose shadow feeds frames straight
        // to its preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // width*height*3/2 bytes is a full Y plane plus half-size chroma; a 640x480 preview would
        // give 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A uniform gray frame holds no code, so decoding fails and nothing starts.
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertNull("a frame without a code starts nothing", shadowOf(capture).getNextStartedActivity());

        // The code is drawn at the preview's full size so the whole Y plane carries it.
        BitMatrix code = new QRCodeWriter().encode(ESP_DEVICE, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the Y plane is written: dark modules become 0 and light ones 255, read as
                // luminance by CaptureActivity; the chroma bytes stay 128.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Intent hint = next(capture, SettingWifiHintActivity.class);
        assertEquals(ESP_DEVICE, hint.getStringExtra(CommonAttribute.DeviceIdAttr));
    }

    @Test
    public void espDeviceOnlineAfterEsptouchTimeoutOpensDeviceOwner() {
        // SnifferSmartLinker is held off, so the run ends through the 300 ms Esptouch timeout,
        // after which the device is found online.
        SnifferSmartLinker.TIMEOUT_MILLIS = NEVER;
        SettingWifiHintActivity hint = open(SettingWifiHintActivity.class, setup(SettingWifiHintActivity.class, ESP_DEVICE, null));
        hint.nextStep(null);
        SettingWifiActivity wifi = open(SettingWifiActivity.class, next(hint, SettingWifiActivity.class));
        assertEquals("home", text(wifi, R.id.et_wifi_name));
        click(wifi, R.id.bt_next_step);
        // While the run is going the loader shows and the button is disabled, which blocks a
        // second start.
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.include_load).getVisibility());
        assertFalse(wifi.findViewById(R.id.bt_next_step).isEnabled());
        assertOwnerOf(ESP_DEVICE, waitForNext(wifi, MyInfoActivity.class));
        assertEquals("设置wifi 成功了...", ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.findViewById(R.id.bt_next_step).isEnabled());
    }

    @Test
    public void hiflyingDeviceOfflineAfterSmartLinkTimeoutToasts() {
        // Esptouch is held off, so the run ends through the SnifferSmartLinker timeout.
        EsptouchTask.TIMEOUT_MILLIS = NEVER;
        SettingWifiActivity wifi = open(SettingWifiActivity.class, setup(SettingWifiActivity.class, HIFLYING_DEVICE, null));
        click(wifi, R.id.bt_next_step);
        assertTimedOut(wifi);
    }

    @Test
    public void espDeviceOfflineAfterEsptouchTimeoutToastsAndCanRetry() {
        SnifferSmartLinker.TIMEOUT_MILLIS = NEVER;
        SettingWifiActivity wifi = open(SettingWifiActivity.class, setup(SettingWifiActivity.class, "322000021009", null));
        click(wifi, R.id.bt_next_step);
        assertTimedOut(wifi);
        // Cleared so the second assertTimedOut waits for a new toast rather than matching the
        // first one.
        ShadowToast.reset();
        click(wifi, R.id.bt_next_step);
        // A second click after a timeout must start a fresh run that ends the same way.
        assertTimedOut(wifi);
    }

    @Test
    public void emptySsidToastsHintAndStartsNothing() {
        // With no connection info the screen finds no SSID and leaves the name field empty.
        shadowOf(wifiManager()).setConnectionInfo(null);
        SettingWifiActivity wifi = open(SettingWifiActivity.class, setup(SettingWifiActivity.class, ESP_DEVICE, null));
        assertEquals("", text(wifi, R.id.et_wifi_name));
        click(wifi, R.id.bt_next_step);
        assertEquals(wifi.getString(R.string.wifi_name_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wifi.findViewById(R.id.include_load).getVisibility());
        assertTrue(wifi.findViewById(R.id.bt_next_step).isEnabled());
    }

    @Test
    public void skipOpensDeviceOwnerButNotInResetMode() {
        SettingWifiActivity wifi = open(SettingWifiActivity.class, setup(SettingWifiActivity.class, FIRST_USE_DEVICE, null));
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.rl_right).getVisibility());
        assertEquals(wifi.getString(R.string.skip), text(wifi, R.id.tv_right));
        // Outside reset mode the right area acts as skip and opens the owner screen at once.
        click(wifi, R.id.rl_right);
        assertOwnerOf(FIRST_USE_DEVICE, next(wifi, MyInfoActivity.class));

        // In reset mode the right area is hidden, and a click on it must start nothing.
        SettingWifiActivity reset = open(SettingWifiActivity.class, setup(SettingWifiActivity.class, null, "resetWIFI"));
        assertEquals(View.GONE, reset.findViewById(R.id.rl_right).getVisibility());
        click(reset, R.id.rl_right);
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void resetWifiUsesStoredDeviceAndReturnsToMain() {
        // The reset intent carries no device id; the hint screen takes the stored one instead.
        storeDevice(ESP_DEVICE);
        SettingWifiHintActivity hint = open(SettingWifiHintActivity.class, setup(SettingWifiHintActivity.class, null, "resetWIFI"));
        hint.nextStep(null);
        Intent intent = next(hint, SettingWifiActivity.class);
        assertEquals(ESP_DEVICE, intent.getStringExtra(CommonAttribute.DeviceIdAttr));
        SettingWifiActivity wifi = open(SettingWifiActivity.class, intent);
        click(wifi, R.id.bt_next_step);
        waitForNext(wifi, MainActivity.class);
    }

    @Test
    public void leavingTheScreenCancelsTheRun() throws Exception {
        // Built through a controller so the test can pause the screen mid-run.
        ActivityController<SettingWifiActivity> controller =
                Robolectric.buildActivity(SettingWifiActivity.class, setup(SettingWifiActivity.class, ESP_DEVICE, null)).setup();
        SettingWifiActivity wifi = controller.get();
        click(wifi, R.id.bt_next_step);
        // Pausing cancels the run at once, which shows in the toast and the re-enabled button.
        controller.pause();
        assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.findViewById(R.id.bt_next_step).isEnabled());
        // Waits past the linker timeouts and drains the main looper twice, so any late result of
        // the cancelled run would have been posted before the checks below.
        Thread.sleep(3 * EsptouchTask.TIMEOUT_MILLIS);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(wifi).getNextStartedActivity());
        // The latest toast is still the cancel one, so the cancelled run posted no timeout toast.
        assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiflyingScreenLinksEveryDeviceWithSmartLinkerAndOpensDeviceOwner() {
        // SettingWifiActivity2 links with SnifferSmartLinker even for an ESP device, so Esptouch
        // is held off.
        EsptouchTask.TIMEOUT_MILLIS = NEVER;
        SettingWifiActivity2 wifi = open(SettingWifiActivity2.class, setup(SettingWifiActivity2.class, ESP_DEVICE, null));
        assertEquals("home", text(wifi, R.id.et_wifi_name));
        click(wifi, R.id.bt_next_step);
        assertFalse(wifi.findViewById(R.id.bt_next_step).isEnabled());
        assertOwnerOf(ESP_DEVICE, waitForNext(wifi, MyInfoActivity.class));
    }

    @Test
    public void hiflyingScreenEmptySsidOfflineAndReset() {
        shadowOf(wifiManager()).setConnectionInfo(null);
        SettingWifiActivity2 wifi = open(SettingWifiActivity2.class, setup(SettingWifiActivity2.class, HIFLYING_DEVICE, null));
        click(wifi, R.id.bt_next_step);
        assertEquals(wifi.getString(R.string.wifi_name_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.et_wifi_name)).setText("home");
        click(wifi, R.id.bt_next_step);
        assertEquals("off a WLAN the run cannot start", View.GONE, wifi.findViewById(R.id.include_load).getVisibility());
        assertTrue(wifi.findViewById(R.id.bt_next_step).isEnabled());
        // Calling the @Before method again puts the phone back on the home Wi-Fi partway through
        // the test.
        onHomeWifi();
        click(wifi, R.id.bt_next_step);
        assertTimedOut(wifi);

        // Reset mode on the same screen class, with the device taken from storage.
        storeDevice(ESP_DEVICE);
        SettingWifiActivity2 reset = open(SettingWifiActivity2.class, setup(SettingWifiActivity2.class, null, "resetWIFI"));
        assertEquals(View.GONE, reset.findViewById(R.id.rl_right).getVisibility());
        ((EditText) reset.findViewById(R.id.et_wifi_name)).setText("home");
        click(reset, R.id.bt_next_step);
        waitForNext(reset, MainActivity.class);
    }
}
