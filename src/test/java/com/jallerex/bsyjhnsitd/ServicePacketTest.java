/*
 * Opens the service package screen from a device's main screen pay button and checks its preview
 * before and after a package is chosen. pick waits for the server's three packages and taps one.
 * submit presses the submit button, waits for the screen to finish and returns the CreateOrder
 * handed to PayWayActivity. A time package device shows service dates, which day derives from the
 * server's expiration time, while a volume device shows litres.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.jallerex.bsyjhnsitd.entity.CreateOrderBean.CreateOrder;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.pay.PayWayActivity;
import com.jallerex.bsyjhnsitd.ui.pay.ServicePacketActivity_liuliangbanben;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** Jobs 14 and 15: pick a time or water-volume package, see what it gives, submit the order. */
public class ServicePacketTest extends AppTestCase {

    /** Taps package i once the server's three packages are in the grid. */
    private static void pick(Activity screen, int i) {
        GridView grid = (GridView) screen.findViewById(R.id.service_packet_gv);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, i, i);
    }

    /** Submits and returns the order handed to PayWayActivity. */
    private static CreateOrder submit(Activity screen) {
        click(screen, R.id.submit_order_bt);
        waitFor(screen::isFinishing);
        return (CreateOrder) next(screen, PayWayActivity.class).getSerializableExtra("order");
    }

    /** The package screen that the device's main screen opens from its pay button. */
    private static Activity fromMainPayButton(String deviceId) {
        MainActivity main = openMain(deviceId);
        click(main, R.id.iv_device_pay);
        return open(ServicePacketActivity_liuliangbanben.class, next(main, ServicePacketActivity_liuliangbanben.class));
    }

    /**
     * Adds plusMs to the device's expirationTime, read as milliseconds, and formats the day in the
     * JVM's default zone.
     */
    private String day(String deviceId, long plusMs) {
        long end = Long.parseLong(server.device(deviceId).expirationTime) + plusMs;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(end));
    }

    @Test
    public void timePackageFromMainScreenCreatesOrderForPayWay() {
        Activity screen = fromMainPayButton(ESP_DEVICE);
        assertEquals("家用净水器|RO-400G|10天|" + day(ESP_DEVICE, 0), text(screen, R.id.device_name_tv) + "|"
                + text(screen, R.id.device_type_tv) + "|" + text(screen, R.id.remaining_day_tv) + "|"
                + text(screen, R.id.service_period_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.remaining_flow_ll).getVisibility());
        assertFalse(screen.findViewById(R.id.submit_order_bt).isEnabled());
        // Pressing submit before any package is chosen gives the choose-a-package toast.
        click(screen, R.id.submit_order_bt);
        assertEquals(screen.getString(R.string.please_select_service_packet), ShadowToast.getTextOfLatestToast());

        pick(screen, 1);
        assertEquals("499.00元", text(screen, R.id.total_price_tv));
        // 15552000000 ms is 180 × 86,400,000 ms, so the period runs 180 days past the expiration
        // day, matching the 180-day subject checked below.
        assertEquals(day(ESP_DEVICE, 0) + "~" + day(ESP_DEVICE, 15552000000L), text(screen, R.id.service_period_tv));
        CreateOrder order = submit(screen);
        AppServer.Order created = server.orders(ESP_DEVICE).get(0);
        // The order created on the server is first in its list, and its trade number is the one
        // handed to PayWayActivity.
        assertEquals(created.outTradeNo + "180天服务包499.00", order.outTradeNo + order.subject + order.totalFee);
    }

    @Test
    public void volumePackageFromMainScreenPreviewsLitresAndOrdersForThatDevice() {
        Activity screen = fromMainPayButton(HIFLYING_DEVICE);
        assertEquals("500升", text(screen, R.id.remaining_flow_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.service_period_ll).getVisibility());
        pick(screen, 2);
        // The preview adds the chosen package to what remains: 500 litres plus the 1000-litre
        // package gives 1500.
        assertEquals("1500升", text(screen, R.id.remaining_flow_tv));
        assertEquals("239.00元", text(screen, R.id.total_price_tv));
        CreateOrder order = submit(screen);
        // The device ends with three orders, and the one just created is first.
        assertEquals(3, server.orders(HIFLYING_DEVICE).size());
        AppServer.Order created = server.orders(HIFLYING_DEVICE).get(0);
        assertEquals(created.outTradeNo + "1000升流量包", order.outTradeNo + created.subject);
    }
}
