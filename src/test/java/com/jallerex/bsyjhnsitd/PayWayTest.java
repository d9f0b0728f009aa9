/*
 * Checks the pay screen for one seeded unpaid order across the three ways to pay. payWay puts the
 * chosen fee on the server's order and in a CreateOrder extra, then brings the screen up.
 * alipayAnswer builds signed or tampered Alipay answers that tests queue in PayTask.nextAnswer,
 * and sent reads back what the screen asked of the server. Each test goes from choosing a way,
 * through validation, to the result screen, and checks whether an invoice reached the server.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.jallerex.bsyjhnsitd.entity.CreateOrderBean.CreateOrder;
import com.jallerex.bsyjhnsitd.ui.pay.OrderListActivity;
import com.jallerex.bsyjhnsitd.ui.pay.PayResultActivity;
import com.jallerex.bsyjhnsitd.ui.pay.PayWayActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.pay.SignUtils;
import com.jallerex.bsyjhnsitd.wxapi.WXPayEntryActivity;
import com.jallerex.config.PayCommonAttribute;
import com.unionpay.uppay.PayActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** Job 16, paying an order by Alipay, WeChat or UnionPay, and the Alipay signing rules under it. */
public class PayWayTest extends AppTestCase {

    /**
     * Trade number of the order every test pays; server.order looks it up, and alipayAnswer puts
     * it into the out_trade_no of its answer.
     */
    private static final String UNPAID = "20240610103000000";

    /** The pay screen for the seeded unpaid order at the given price, with the extra its callers put. */
    private ActivityController<PayWayActivity> payWay(String fee) {
        // The fee is written to the server's order too, so the server and the extra agree on the
        // price; the rest of the CreateOrder is copied from the server record, with body taken
        // from orderDescribe.
        AppServer.Order o = server.order(UNPAID);
        o.totalFee = fee;
        CreateOrder order = new CreateOrder();
        order.outTradeNo = o.outTradeNo;
        order.createTime = o.createTime;
        order.totalFee = fee;
        order.subject = o.subject;
        order.body = o.orderDescribe;
        order.overtime = o.overtime;
        // setup() takes the activity through its whole start. The controller is returned rather
        // than the activity so a test can later deliver a new intent to the same screen.
        return Robolectric.buildActivity(PayWayActivity.class, new Intent().putExtra("order", order)).setup();
    }

    /** Alipay's answer for a paid order, signed with the stand-in key unless forged. */
    private static String alipayAnswer(boolean forged) {
        String content = "partner=\"" + PayCommonAttribute.partner() + "\"&out_trade_no=\"" + UNPAID
                + "\"&total_fee=\"99.00\"&_input_charset=\"UTF-8\"&success=\"true\"";
        // The signature covers the unaltered content; when forged, 99.00 is swapped for 0.01 only
        // after signing, so the content no longer matches its sign.
        String sign = SignUtils.sign(content, PayCommonAttribute.rsaPrivate());
        return "resultStatus={9000};memo={};result={" + (forged ? content.replace("99.00", "0.01") : content)
                + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
    }

    /** The content of the newest request of the method the server got. */
    private JsonObject sent(String method) {
        List<JsonObject> all = server.requests();
        // Walks from the newest request back and returns the content of the first whose method is
        // "bsyjh." plus the name; no match fails the test with an AssertionError.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (("bsyjh." + method).equals(all.get(i).get("method").getAsString())) {
                return all.get(i).getAsJsonObject("content");
            }
        }
        throw new AssertionError("no " + method);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void alipayUnpaidAnswerToastsCancel() {
        PayWayActivity pay = payWay("99.00").get();
        assertEquals(UNPAID + "|99.00元|" + DateUtil.millisecond2OrderTime(server.order(UNPAID).createTime),
                text(pay, R.id.order_no_tv) + "|" + text(pay, R.id.order_price_tv) + "|" + text(pay, R.id.order_time_tv));
        click(pay, R.id.confirm_pay_bt);
        // Confirming before a way is chosen gives the choose-a-way toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.alipay_rl);
        click(pay, R.id.confirm_pay_bt);
        // No answer is queued, so PayTask.pay returns its 6001 unpaid answer; the screen shows it
        // as cancelled and starts no further activity.
        waitForToast("支付取消");
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void invoiceCheckedInOrderThenOnlySignedPaidAnswerUploadsIt() {
        PayWayActivity pay = payWay("99.00").get();
        click(pay, R.id.alipay_rl);
        ((CheckBox) pay.findViewById(R.id.cb_issue_invoice)).setChecked(true);
        ((Spinner) pay.findViewById(R.id.sp_invoice_type)).setSelection(1);
        click(pay, R.id.confirm_pay_bt);
        // Invoice fields are checked in order, title first and then mailing address, each blocking
        // the payment with its own toast.
        assertEquals("请输入发票抬头", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.et_invoice_title, "某某公司");
        click(pay, R.id.confirm_pay_bt);
        assertEquals("请输入邮寄地址", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.et_mailing_address, "天河路1号");

        // PayTask clears nextAnswer as pay reads it, so each queued answer serves exactly one
        // confirm.
        PayTask.nextAnswer = alipayAnswer(true);
        click(pay, R.id.confirm_pay_bt);
        waitForToast("支付失败");
        // The tampered answer fails and uploads no invoice, as the later count of exactly one
        // invoice shows.
        assertFalse(next(pay, PayResultActivity.class).getBooleanExtra("payResult", true));

        PayTask.nextAnswer = alipayAnswer(false);
        click(pay, R.id.confirm_pay_bt);
        waitForToast("支付成功");
        Intent paid = next(pay, PayResultActivity.class);
        assertTrue(paid.getBooleanExtra("payResult", false));
        PayResultActivity result = open(PayResultActivity.class, paid);
        assertEquals("支付成功|支付宝", text(result, R.id.pay_result_tv) + "|" + text(result, R.id.pay_mode_tv));
        waitForToast("发票信息已上传");
        assertEquals(1, server.invoices().size());
        // Invoice type "1" is the spinner position chosen above.
        AppServer.Invoice invoice = server.invoices().get(0);
        assertEquals("1|某某公司|天河路1号|" + UNPAID, invoice.invoiceType + "|" + invoice.invoiceTitle + "|"
                + invoice.mailingAddress + "|" + invoice.outTradeNo);
        click(result, R.id.return_orderlist_bt);
        next(result, OrderListActivity.class);
    }

    @Test
    public void wechatNeedsAppThenCancelReturnsAndPaidOpensResultWithoutStaleInvoice() {
        ActivityController<PayWayActivity> controller = payWay("4.99");
        PayWayActivity pay = controller.get();
        click(pay, R.id.wechat_rl);
        click(pay, R.id.confirm_pay_bt);
        assertEquals(pay.getString(R.string.wechat_no_install_hint), ShadowToast.getTextOfLatestToast());
        ((CheckBox) pay.findViewById(R.id.cb_issue_invoice)).setChecked(true);
        type(pay, R.id.et_mailing_address, "天河路1号");

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager makes the next confirm send
        // weixinpayRequest and start WXPayEntryActivity.
        shadowOf(pay.getPackageManager()).installPackage(wechat);
        click(pay, R.id.confirm_pay_bt);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        JsonObject prepay = sent("weixinpayRequest");
        // The fee 4.99 reaches the server as txnAmt 499, one hundred times the decimal price; the
        // UnionPay request below sends the same.
        assertEquals(UNPAID + "|499", prepay.get("orderId").getAsString() + "|" + prepay.get("txnAmt").getAsString());
        assertEquals(UNPAID, CacheDataUtil.order.outTradeNo);

        Activity entry = open(WXPayEntryActivity.class, next(pay, WXPayEntryActivity.class));
        // Opened without an errcode extra, the entry activity starts PayWayActivity again.
        // newIntent delivers that intent to the existing screen, and idling the main looper runs
        // the work it posted, which gives the cancel toast and clears CacheDataUtil.order.
        controller.newIntent(next(entry, PayWayActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付被取消", ShadowToast.getTextOfLatestToast());
        assertNull(CacheDataUtil.order);

        // only here does WeChat answer paid; the invoice is unticked this time
        ((CheckBox) pay.findViewById(R.id.cb_issue_invoice)).setChecked(false);
        click(pay, R.id.confirm_pay_bt);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // Adding errcode 0 to the intent is what sends the entry on to PayResultActivity.
        Intent answer = next(pay, WXPayEntryActivity.class).putExtra("_wxapi_baseresp_errcode", 0);
        entry = open(WXPayEntryActivity.class, answer);
        PayResultActivity result = open(PayResultActivity.class, next(entry, PayResultActivity.class));
        assertEquals("支付成功|微信|" + UNPAID, text(result, R.id.pay_result_tv) + "|" + text(result, R.id.pay_mode_tv)
                + "|" + text(result, R.id.order_no_tv));
        // The invoice was ticked with an address during the cancelled attempt but unticked before
        // this one, so the flag is off and the server gets no invoice.
        assertFalse(CacheDataUtil.issueInvoiceFlag);
        assertTrue(server.invoices().isEmpty());
    }

    @Test
    public void unionPayGetsTnThenFailedAnswerOpensFailedResult() {
        PayWayActivity pay = payWay("4.99").get();
        click(pay, R.id.chinabank_rl);
        click(pay, R.id.confirm_pay_bt);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        JsonObject tn = sent("obtainUnionpayTN");
        assertEquals(UNPAID + "|499", tn.get("orderId").getAsString() + "|" + tn.get("txnAmt").getAsString());

        Intent bank = next(pay, PayActivity.class);
        Activity answer = Robolectric.buildActivity(PayActivity.class, bank).create().get();
        // The result code and intent that the created PayActivity set are handed back to the pay
        // screen as its activity result, which here leads to a failed PayResultActivity.
        shadowOf(pay).receiveResult(bank, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        Intent failed = next(pay, PayResultActivity.class);
        assertFalse(failed.getBooleanExtra("payResult", true));
        PayResultActivity result = open(PayResultActivity.class, failed);
        assertEquals("支付失败|银联|4.99", text(result, R.id.pay_result_tv) + "|" + text(result, R.id.pay_mode_tv)
                + "|" + text(result, R.id.order_price_tv));
    }
}
