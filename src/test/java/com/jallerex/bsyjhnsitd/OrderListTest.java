/*
 * Exercises the order list screen and the order detail it opens, comparing what the list shows
 * with the stub server's orders for the device. Every test starts with openList, which stores a
 * device, opens the list and fills the list and view fields that shown() and tap() read. The tests
 * cover a first page of five, loading the rest by footer click or by scroll, and refreshing back
 * to one page. They also cover the empty text and, from the detail, cancelling an order or paying
 * it again.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallerex.bsyjhnsitd.entity.CreateOrderBean.CreateOrder;
import com.jallerex.bsyjhnsitd.entity.OrderListBean.Order;
import com.jallerex.bsyjhnsitd.ui.pay.OrderListActivity;
import com.jallerex.bsyjhnsitd.ui.pay.PayResultActivity;
import com.jallerex.bsyjhnsitd.ui.pay.PayWayActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;

/** Jobs 18 and 17: the order list pages and refreshes; its detail cancels or pays again. */
public class OrderListTest extends AppTestCase {

    private OrderListActivity list;
    private ListView view;

    private void openList(String deviceId) {
        storeDevice(deviceId);
        list = open(OrderListActivity.class);
        view = (ListView) list.findViewById(R.id.orderlist_lv);
    }

    private List<String> shown() {
        List<String> numbers = new ArrayList<>();
        // Footer views sit after the item rows in the adapter, so subtracting them keeps the loop
        // on orders only; with five rows and one footer it reads positions 0 to 4.
        for (int i = 0; i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
            numbers.add(((Order) view.getAdapter().getItem(i)).outTradeNo);
        }
        return numbers;
    }

    private List<String> onServer() {
        List<String> numbers = new ArrayList<>();
        for (AppServer.Order o : server.orders(ESP_DEVICE)) {
            numbers.add(o.outTradeNo);
        }
        return numbers;
    }

    /** Taps row i of the first page and opens the detail it starts. */
    private Intent tap(int row) {
        openList(ESP_DEVICE);
        waitFor(() -> shown().size() == 5);
        view.performItemClick(null, row, row);
        // Returns the intent the tap started toward PayResultActivity, so a test can both inspect
        // its extras and open the detail with it.
        return next(list, PayResultActivity.class);
    }

    @Test
    public void pagesOfFiveNewestFirstLoadMoreAndRefresh() {
        openList(ESP_DEVICE);
        waitFor(() -> shown().size() == 5);
        assertEquals(onServer().subList(0, 5), shown());
        assertEquals(View.GONE, list.findViewById(R.id.empty_tv).getVisibility());
        assertEquals(1, view.getFooterViewsCount());

        // Clicking the footer fetches the next page; the wait ends only when the footer is gone,
        // and the next assertion ties that to every server order being shown.
        view.performItemClick(null, 5, 5); // the footer
        waitFor(() -> view.getFooterViewsCount() == 0);
        assertEquals(onServer(), shown());

        list.onRefresh();
        waitForToast("刷新成功");
        assertEquals(onServer().subList(0, 5), shown());
        ((RefreshLayout) list.findViewById(R.id.swipe_container)).onScroll(view, 2, 4, 6); // scrolled to the end
        // The scroll reported above says first visible 2 plus 4 visible reaches the total of 6,
        // five rows and the footer, so the last item is on screen and the next page loads.
        waitFor(() -> view.getFooterViewsCount() == 0);
        assertEquals(onServer(), shown());
    }

    @Test
    public void deviceWithoutOrdersShowsEmptyText() {
        openList(FIRST_USE_DEVICE);
        waitForToast("暂无数据");
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_tv).getVisibility());
        assertEquals("暂无订单", text(list, R.id.empty_tv));
    }

    @Test
    public void detailCancelsAfterConfirmAndListReloads() {
        Intent detailIntent = tap(0);
        assertEquals("orderDetail", detailIntent.getStringExtra("pay_result_activity_type"));
        PayResultActivity detail = open(PayResultActivity.class, detailIntent);
        assertEquals("订单详情|未支付", text(detail, R.id.tv_title) + "|" + text(detail, R.id.pay_result_tv));
        // The cancel button is pressed only once CacheDataUtil.personalInfo has been loaded.
        waitFor(() -> CacheDataUtil.personalInfo != null);
        click(detail, R.id.cancel_order_bt);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        // The finished detail hands back result code 1, and the cancelled order's status on the
        // server is then "-1".
        assertEquals(1, shadowOf(detail).getResultCode());
        String number = shown().get(0);
        assertEquals("-1", server.order(number).orderStatus);

        // Feeding that code 1 back to the list makes it reload; the first row then shows the
        // server's "-1" status as the expired text, while the list stays at one page of five.
        shadowOf(list).receiveResult(detailIntent, 1, null);
        waitFor(() -> "-1".equals(((Order) view.getAdapter().getItem(0)).orderStatus));
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("已过期", ((TextView) row.findViewById(R.id.pay_result_tv)).getText().toString());
        assertEquals(onServer().subList(0, 5), shown());
    }

    @Test
    public void detailPaysUnpaidOrderAgainButNotPaidOne() {
        PayResultActivity detail = open(PayResultActivity.class, tap(0));
        click(detail, R.id.submit_pay_bt);
        Intent payIntent = next(detail, PayWayActivity.class);
        CreateOrder order = (CreateOrder) payIntent.getSerializableExtra("order");
        AppServer.Order listed = server.orders(ESP_DEVICE).get(0);
        assertEquals(listed.outTradeNo + "|" + listed.totalFee + "|" + listed.overtime,
                order.outTradeNo + "|" + order.totalFee + "|" + order.overtime);
        assertEquals(listed.outTradeNo, text(open(PayWayActivity.class, payIntent), R.id.order_no_tv));

        // Row 1 of the first page is an order already paid, so its detail hides the pay and cancel
        // buttons.
        view.performItemClick(null, 1, 1);
        PayResultActivity paid = open(PayResultActivity.class, next(list, PayResultActivity.class));
        assertEquals("支付成功", text(paid, R.id.pay_result_tv));
        assertEquals(View.GONE, paid.findViewById(R.id.pay_or_cancel_ll).getVisibility());
    }
}
