/*
 * Opens MainActivity for each of the three test devices and checks what it shows from the server's
 * records: filter levels, water quality, Wi-Fi state, the remaining-days digits and their colour,
 * and any hint dialog. dialogImage reads the image in the latest dialog, which tells the expiring
 * hint from the first-use one. The ESP test also checks that a refresh does not raise the hint a
 * second time. It then checks that the bottom buttons start the service packet, customer service
 * and my screens.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallerex.bsyjhnsitd.ui.CustomerServiceActivity;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.MyActivity;
import com.jallerex.bsyjhnsitd.ui.pay.ServicePacketActivity_liuliangbanben;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the main screen shows the stored device from the server. */
public class MainScreenTest extends AppTestCase {

    /**
     * Uses the most recent dialog; if none was shown this fails with a NullPointerException.
     */
    private static int dialogImage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.ivNavigater_clickable);
        return Shadows.shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void espDeviceWithTenDaysLeft() {
        MainActivity main = openMain(ESP_DEVICE);
        // CPF 35 lights the last four segments
        assertEquals("剩余35%", text(main, R.id.tv_device_cpf));
        assertEquals(R.drawable.water_filter_white, imageOf(main, R.id.iv_cpf6));
        assertEquals(R.drawable.water_filter_green, imageOf(main, R.id.iv_cpf7));
        assertEquals(R.drawable.water_filter_green, imageOf(main, R.id.iv_cpf10));
        assertEquals("剩余80%", text(main, R.id.tv_device_df));
        assertEquals(R.drawable.water_filter_white, imageOf(main, R.id.iv_df2));
        assertEquals(R.drawable.water_filter_green, imageOf(main, R.id.iv_df3));
        // This device hides the CF row, while the HIFLYING device in the next test shows it.
        assertEquals(View.GONE, main.findViewById(R.id.ll_cf).getVisibility());
        // TDS 50 gets the best-water image, while raw TDS 300 gets the bad one.
        assertEquals("50", text(main, R.id.tv_device_tds));
        assertEquals(R.drawable.detail_water_best, imageOf(main, R.id.iv_detail_water));
        assertEquals("300", text(main, R.id.tv_device_raw_tds));
        assertEquals(R.drawable.detail_water_bad, imageOf(main, R.id.iv_detail_raw_water));
        assertEquals(R.drawable.wifi_state_online, imageOf(main, R.id.iv_wifi_state));
        // ten days: "10" in the last two digits, red since at most 14
        assertEquals("1", text(main, R.id.tv_time_tens));
        assertEquals("0", text(main, R.id.tv_time_unit));
        int red = main.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) main.findViewById(R.id.tv_time_unit)).getCurrentTextColor());
        // the expiring hint, once
        assertEquals(R.drawable.main_dialog, dialogImage());
        // Kept so the check after the refresh can show that no new dialog replaced it.
        Dialog hint = ShadowDialog.getLatestDialog();
        // The dialog's pay button both starts the service packet screen and closes the hint.
        hint.findViewById(R.id.iv_device_pay).performClick();
        next(main, ServicePacketActivity_liuliangbanben.class);
        assertFalse(hint.isShowing());
        // Reloads the data; waiting for the success toast ensures the reply was handled before the
        // dialog is checked.
        main.onRefresh();
        waitForToast("刷新成功!");
        assertSame(hint, ShadowDialog.getLatestDialog());

        click(main, R.id.iv_device_pay);
        next(main, ServicePacketActivity_liuliangbanben.class);
        click(main, R.id.iv_customer_service);
        next(main, CustomerServiceActivity.class);
        click(main, R.id.iv_my);
        next(main, MyActivity.class);
    }

    @Test
    public void hiflyingDeviceShowsCfRowOfflineAndNoHint() {
        // 100 days in milliseconds, set on the server before the screen loads.
        server.device(HIFLYING_DEVICE).remainingTime = Long.toString(100 * 86_400_000L);
        MainActivity main = openMain(HIFLYING_DEVICE);
        // The four digit views read together; 100 days shows as "0100", with a leading zero.
        assertEquals("0100", text(main, R.id.tv_time_thousand) + text(main, R.id.tv_time_hundred)
                + text(main, R.id.tv_time_tens) + text(main, R.id.tv_time_unit));
        // One day fewer, so the refresh must redraw the digits as 0099.
        server.device(HIFLYING_DEVICE).remainingTime = Long.toString(99 * 86_400_000L);
        main.onRefresh();
        waitForToast("刷新成功!");
        assertEquals("0099", text(main, R.id.tv_time_thousand) + text(main, R.id.tv_time_hundred)
                + text(main, R.id.tv_time_tens) + text(main, R.id.tv_time_unit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_cf).getVisibility());
        assertEquals("剩余60%", text(main, R.id.tv_device_cf));
        assertEquals(R.drawable.water_filter_white, imageOf(main, R.id.iv_cf4));
        assertEquals(R.drawable.water_filter_green, imageOf(main, R.id.iv_cf5));
        assertEquals(R.drawable.wifi_state_offline, imageOf(main, R.id.iv_wifi_state));
        // 99 days is more than 14, so the digits use alpha60White instead of red.
        int white = main.getResources().getColor(R.color.alpha60White);
        assertEquals(white, ((TextView) main.findViewById(R.id.tv_time_unit)).getCurrentTextColor());
        // Either no dialog was ever shown or the latest one is closed; both mean this device gets
        // no hint.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstUseDeviceShowsFirstUseHint() {
        openMain(FIRST_USE_DEVICE);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(R.drawable.main_dialog_first, dialogImage());
    }
}
