/*
 * Receives WeChat's payment answer. onCreate hands the launching intent to the SDK, which then
 * calls onResp. errCode -2 returns to the existing PayWayActivity with the code and its text. Any
 * other code marks the order cached in CacheDataUtil as "1" when errCode is 0, otherwise "2", and
 * opens PayResultActivity with it. In every case this screen finishes right after starting the
 * next one.
 */
package com.jallerex.bsyjhnsitd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallerex.bsyjhnsitd.entity.OrderListBean;
import com.jallerex.bsyjhnsitd.ui.pay.PayResultActivity;
import com.jallerex.bsyjhnsitd.ui.pay.PayWayActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment here. A cancel goes back to the PayWayActivity that asked; any other
 * answer opens the pay result for the order that PayWayActivity cached.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent;
        if (resp.errCode == -2) {
            intent = new Intent(this, PayWayActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses the PayWayActivity already in the stack and closes
            // the screens above it, rather than creating a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("flag", "WECHAT_PAY_BACK");
            intent.putExtra("errCode", resp.errCode);
            intent.putExtra("errStr", resp.errStr);
        } else {
            boolean paid = resp.errCode == 0;
            OrderListBean.Order order = CacheDataUtil.order;
            // Changes the shared cached order in place, so later readers of CacheDataUtil.order
            // see the new status. CacheDataUtil.order must be set before any non-cancel answer
            // arrives.
            order.orderStatus = paid ? "1" : "2";
            intent = new Intent(this, PayResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", order);
            intent.putExtras(bundle);
            intent.putExtra("payResult", paid);
            intent.putExtra("payResultMsg", paid ? "支付成功" : "支付失败");
            intent.putExtra("pay_result_activity_type", "payResult");
        }
        startActivity(intent);
        // Finishing keeps this entry screen off the back stack.
        finish();
    }
}
