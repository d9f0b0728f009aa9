/*
 * Shows a hint before Wi-Fi setup, then nextStep opens SettingWifiActivity with the resolved
 * device id and the setting_wifi_activity_type value this screen received.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

/**
 * 在点击下一步之前的提示页面
 */
public class SettingWifiHintActivity extends BaseActivity {
	private String deviceId;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_wifi_hint);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setTitle("启动wifi配置模式");
	}

	private void initData() {
		deviceId = getIntent().getStringExtra(CommonAttribute.DeviceIdAttr);
		type = getIntent().getStringExtra("setting_wifi_activity_type");
		// In resetWIFI mode the stored ownDeviceId replaces the intent value; otherwise the intent
		// value read above is kept.
		if (TextUtils.equals(type, "resetWIFI")) {
			deviceId = PrefUtils.getString("ownDeviceId", null);
		}else {
			deviceId = getIntent().getStringExtra(CommonAttribute.DeviceIdAttr);
		}
	}

	/**
	 * 点击下一步按钮，进入配置页面（输入密码）
	 */
	public void nextStep(View v){
		Intent intent = new Intent(this, SettingWifiActivity.class);
		intent.putExtra(CommonAttribute.DeviceIdAttr, deviceId);
		// type is forwarded unchanged, even when null, so the next screen picks its own mode from
		// it.
		intent.putExtra("setting_wifi_activity_type", type);
		startActivity(intent);
	}

}
