/*
 * Checks four screens reached from the menus. For MyActivity it checks its entries and the order
 * row, which depends on remaining time. For MyDeviceActivity it checks the device details, the
 * Wi-Fi reset and the confirmed delete, and for AboutActivity the version and update answer. For
 * CustomerServiceActivity it checks the dial and one-key entries. Tests that need a device call
 * openMain first, so the cache holds the device and owner these screens read.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jallerex.bsyjhnsitd.ui.AboutActivity;
import com.jallerex.bsyjhnsitd.ui.AddDeviceActivity;
import com.jallerex.bsyjhnsitd.ui.CustomerServiceActivity;
import com.jallerex.bsyjhnsitd.ui.MyActivity;
import com.jallerex.bsyjhnsitd.ui.MyDeviceActivity;
import com.jallerex.bsyjhnsitd.ui.MyInfoActivity;
import com.jallerex.bsyjhnsitd.ui.OneKeyServiceActivity;
import com.jallerex.bsyjhnsitd.ui.SettingWifiHintActivity;
import com.jallerex.bsyjhnsitd.ui.pay.OrderListActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 12: my menu, my device, about, customer service. */
public class MenuScreensTest extends AppTestCase {

    @Test
    public void myMenuOpensItsEntries() {
        // Fills CacheDataUtil with the device and owner that MyActivity reads.
        openMain(ESP_DEVICE);
        MyActivity my = open(MyActivity.class);
        assertEquals(View.VISIBLE, my.findViewById(R.id.rl_my_order).getVisibility());
        click(my, R.id.rl_my_info);
        assertEquals("myInfo", next(my, MyInfoActivity.class).getStringExtra("my_info_activity_type"));
        click(my, R.id.rl_my_order);
        next(my, OrderListActivity.class);
        click(my, R.id.rl_my_device);
        next(my, MyDeviceActivity.class);
        click(my, R.id.rl_about);
        next(my, AboutActivity.class);
    }

    @Test
    public void myMenuHidesOrdersWithoutTimeBilling() {
        openMain(ESP_DEVICE);
        // Changed in the cache after loading and before MyActivity opens, so the screen sees -1
        // and hides the order row.
        CacheDataUtil.deviceInfo.remainingTime = "-1";
        MyActivity my = open(MyActivity.class);
        assertEquals(View.GONE, my.findViewById(R.id.rl_my_order).getVisibility());
    }

    @Test
    public void myDeviceResetsWifiAndDeletesAfterConfirming() {
        openMain(ESP_DEVICE);
        MyDeviceActivity device = open(MyDeviceActivity.class);
        // Each field must match the server's record for the device.
        assertEquals(server.device(ESP_DEVICE).productName, text(device, R.id.tv_product_name));
        assertEquals(server.device(ESP_DEVICE).deviceModel, text(device, R.id.tv_device_Model));
        assertEquals(server.device(ESP_DEVICE).serialNumber, text(device, R.id.tv_serial_number));
        click(device, R.id.bt_reset_wifi);
        assertEquals("resetWIFI", next(device, SettingWifiHintActivity.class).getStringExtra("setting_wifi_activity_type"));

        click(device, R.id.bt_delete_device);
        // Pressing delete only asks for confirmation; the stored id stays until the positive
        // button is pressed.
        assertEquals(ESP_DEVICE, PrefUtils.getString("ownDeviceId", null));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the activity finishes; only then must the stored id be gone and the
        // add-device screen started.
        waitFor(device::isFinishing);
        assertNull(PrefUtils.getString("ownDeviceId", null));
        next(device, AddDeviceActivity.class);
    }

    @Test
    public void aboutShowsVersionAndUpdateAnswer() {
        AboutActivity about = open(AboutActivity.class);
        // The label joins the app name with the installed version, 1.0.0.
        assertEquals("蓝湾 1.0.0", text(about, R.id.tv_version));
        // The update check's answer from the server arrives as a toast.
        waitForToast("没有更新");
    }

    @Test
    public void customerServiceDialsAndOpensOneKey() {
        CustomerServiceActivity service = open(CustomerServiceActivity.class);
        click(service, R.id.rl_service_phone);
        // The dial intent names no activity class, so it is read directly rather than through
        // next, which compares component class names.
        Intent dial = org.robolectric.Shadows.shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
        click(service, R.id.rl_service_onkey);
        next(service, OneKeyServiceActivity.class);
    }
}
