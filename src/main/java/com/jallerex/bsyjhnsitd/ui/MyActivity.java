/*
 * Menu screen linking to the personal info, order list, device and about pages. The order row is
 * hidden when the cached device info reports a remaining time of -1; missing device info or an
 * empty value is treated as "0", which keeps the row visible.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.entity.DeviceInfoBean;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.ui.pay.OrderListActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;

/**
 * 我的
 */
public class MyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 剩余时间 （为-1时不显示订单入口）
	 */
	private String remainingTimeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my);
		super.onCreate(savedInstanceState);
		initView();
		initLintenser();
	}

	private void initView() {
		setTitleResId(R.string.my);

		DeviceInfoBean.DeviceInfo deviceInfo = CacheDataUtil.deviceInfo;
		if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.remainingTime)) {
			remainingTimeStr = deviceInfo.remainingTime;
		} else {
			remainingTimeStr = "0";
		}
		// remainingTime must be numeric text; a value such as "abc" makes parseLong throw
		// NumberFormatException here.
		if (Long.parseLong(remainingTimeStr) == -1) {
			findViewById(R.id.rl_my_order).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_my_order).setVisibility(View.VISIBLE);
		}
	}

	private void initLintenser() {
		findViewById(R.id.rl_my_info).setOnClickListener(this);
		findViewById(R.id.rl_my_order).setOnClickListener(this);
		findViewById(R.id.rl_my_device).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_my_info:
			Intent intent = new Intent(this, MyInfoActivity.class);
			// MyInfoActivity reads this extra to pick its mode; "myInfo" makes it load the owner
			// info for the device id stored in preferences.
			intent.putExtra("my_info_activity_type", "myInfo");
			startActivity(intent);
			break;
		case R.id.rl_my_order:// 订单列表
			openActivity(OrderListActivity.class);
			break;
		case R.id.rl_my_device:
			openActivity(MyDeviceActivity.class);
			break;
		case R.id.rl_about:
			openActivity(AboutActivity.class);
			break;
		}

	}

}
