/*
 * Displays the product name, model and serial number of the device cached in
 * CacheDataUtil.deviceInfo, and offers two actions: re-running Wi-Fi setup through
 * SettingWifiHintActivity and removing the device. Removal asks for confirmation, then wipes the
 * stored preferences and returns the app to AddDeviceActivity with the other activities closed.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallerex.bsyjhnsitd.MyApplication;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.entity.DeviceInfoBean;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

/**
 * 我的设备
 */
public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_product_name;
	private TextView tv_device_Model;
	private TextView tv_serial_number;
	private DeviceInfoBean.DeviceInfo deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_device);
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		setTitleResId(R.string.my_device);

		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_device_Model = (TextView) findViewById(R.id.tv_device_Model);
		tv_serial_number = (TextView) findViewById(R.id.tv_serial_number);
	}

	private void initListener() {
		findViewById(R.id.bt_reset_wifi).setOnClickListener(this);
		findViewById(R.id.bt_delete_device).setOnClickListener(this);
	}

	private void initData() {
		// The cached object is read once at creation; showData is not called again, so later cache
		// changes do not reach the views until the screen is recreated.
		deviceInfo = CacheDataUtil.deviceInfo;
		showData();

	}

	private void showData() {
		// With no cached device the three text views keep whatever the layout defines; empty
		// fields are written as empty text.
		if (deviceInfo != null) {
			if (!TextUtils.isEmpty(deviceInfo.productName)) {
				tv_product_name.setText(deviceInfo.productName);
			} else {
				tv_product_name.setText("");
			}
			if (!TextUtils.isEmpty(deviceInfo.deviceModel)) {
				tv_device_Model.setText(deviceInfo.deviceModel);
			} else {
				tv_device_Model.setText("");
			}
			if (!TextUtils.isEmpty(deviceInfo.serialNumber)) {
				tv_serial_number.setText(deviceInfo.serialNumber);
			} else {
				tv_serial_number.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_reset_wifi:
			Intent intent = new Intent(this, SettingWifiHintActivity.class);
			// The value "resetWIFI" is passed under the key setting_wifi_activity_type for the
			// started screen to read.
			intent.putExtra("setting_wifi_activity_type", "resetWIFI");
			startActivity(intent);
			break;
		case R.id.bt_delete_device:
			deleteDevice();
			break;
		}

	}

	/**
	 * 删除设备
	 */
	private void deleteDevice() {
		showAlertDialog(R.string.delete_device, getString(R.string.delete_device_hit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The toast comes first, then preferences are cleared, every activity except
				// AddDeviceActivity is closed, and AddDeviceActivity is opened.
				showShortToast(R.string.delete_device_success);
				PrefUtils.clear();
				MyApplication.closeAllNotThis(AddDeviceActivity.class);
				openActivity(AddDeviceActivity.class);

			}
		});
	}
}
