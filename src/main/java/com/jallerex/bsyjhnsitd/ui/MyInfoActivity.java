/*
 * Edits the owner profile tied to a device: name, phone, detailed address, population and a
 * province/city/area choice. The mode comes from the "my_info_activity_type" extra: "myInfo" takes
 * the device id from preferences, "deviceOwner" takes it from the "ownDeviceId" extra, and either
 * mode preloads the current profile from the server into the form and CacheDataUtil. Saving
 * validates the form, shows a wait dialog and sends the update. The result is posted to mHandler,
 * which refreshes the cache and either closes the screen or, in owner mode, stores the device id
 * and moves on to MainActivity while closing the setup screens.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.MyApplication;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoBean;
import com.jallerex.bsyjhnsitd.entity.UpdatePersonalInfoBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;
import com.jallerex.bsyjhnsitd.zxing.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的信息/ 设备所有者
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	protected static final int UPDATE_SUCCESS = 1;
	protected static final int UPDATE_FAIL = -1;
	private EditText et_full_name;
	private EditText et_phone_number;
	private EditText et_detailed_address;
	private EditText et_population;

	private Button bt_area;
	private Button bt_save;

	/**
	 * Mirrors of the form values, filled from the server in showData and from the inputs in
	 * checkInput; updateCacheData copies them into the cache.
	 */
	private String fullName;
	private String phoneNumber;
	private String detailAddress;
	/**
	 * 人口
	 */
	private String population;

	private String deviceId;

	private HttpRequest mHttpRequest;
	private Gson gson;
	private String type;// 类型，myInfo 我的信息，deviceOwner 设备所有者

	/**
	 * Region parts, set by showData from the joined server strings or by onNewIntent from the
	 * picker; checkInput requires all six and joins them into proCityAreaCode and proCityAreaName.
	 */
	private String provinceCode;
	private String provinceName;
	private String cityCode;
	private String cityName;
	private String areaCode;
	private String areaName;
	private String proCityAreaCode;
	private String proCityAreaName;

	/**
	 * Created together with the activity on the main thread, so the toasts, finishing and activity
	 * starts below run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				updateCacheData();
				if (TextUtils.equals(type, "myInfo")) {
					showShortToast("保存成功");
					finish();
				} else if (TextUtils.equals(type, "deviceOwner")) {
					// Saved so that a later "myInfo" visit finds this device id in preferences.
					PrefUtils.setString("ownDeviceId", deviceId);
					// 关闭设置wifi页面
					MyApplication.closeActivity(SettingWifiActivity.class);
					// Runs before MainActivity is started; finish only marks this activity to
					// close, so startActivity from it still works afterwards.
					finishActivity();
					Intent intent = new Intent(MyInfoActivity.this, MainActivity.class);
					startActivity(intent);
					// 关闭设置wifi提示页面
					MyApplication.closeActivity(SettingWifiHintActivity.class);
				}
				break;
			case UPDATE_FAIL:
				showShortToast("保存失败");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_info);
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		initData();
	}

	/**
	 * 更新缓存数据
	 */
	private void updateCacheData() {

		// Built from the fields captured by checkInput, so the cache holds what was entered and
		// sent, replacing any profile loaded earlier.
		PersonalInfoBean.PersonalInfo personalInfo = new PersonalInfoBean.PersonalInfo();
		personalInfo.address = detailAddress;
		personalInfo.deviceID = deviceId;
		personalInfo.userName = fullName;
		personalInfo.userPhone = phoneNumber;
		personalInfo.proCityAreaCode = proCityAreaCode;
		personalInfo.proCityAreaName = proCityAreaName;
		personalInfo.population = population;

		CacheDataUtil.personalInfo = personalInfo;

	}

	private void initView() {
		et_full_name = (EditText) findViewById(R.id.et_full_name);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_detailed_address = (EditText) findViewById(R.id.et_detailed_address);
		et_population = (EditText) findViewById(R.id.et_population);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_area = (Button) findViewById(R.id.bt_area);
	}

	private void initListener() {
		bt_save.setOnClickListener(this);
		bt_area.setOnClickListener(this);
	}

	private void initData() {
		mHttpRequest = new HttpRequest();
		gson = new Gson();
		// Any other or missing type leaves the title unset and loads nothing.
		type = getIntent().getStringExtra("my_info_activity_type");
		// 我的信息
		if (TextUtils.equals(type, "myInfo")) {
			setTitleResId(R.string.my_info);
			// No profile request is made when no device id has been stored yet.
			deviceId = PrefUtils.getString("ownDeviceId", null);
			bt_save.setText(R.string.save);
			if (!TextUtils.isEmpty(deviceId)) {
				obtainPersonalInfo(deviceId);
			}
		} else if (TextUtils.equals(type, "deviceOwner")) {
			setTitleResId(R.string.device_owner);
			bt_save.setText(R.string.save_and_active);
			// 获取传入的设备id
			deviceId = getIntent().getStringExtra("ownDeviceId");
			if (!TextUtils.isEmpty(deviceId)) {
				obtainPersonalInfo(deviceId);
			}
		}
	}

	/**
	 * 获取个人信息
	 * 
	 * @param deviceId
	 */
	private void obtainPersonalInfo(String deviceId) {
		mHttpRequest.obtainPersonalInfo(deviceId, new HttpRequestWrap.IHttpRequestWrapCallback() {
			@Override
			public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
				// Only a finished server response with the success result is parsed; other results
				// under SERVER_FINISH are ignored silently, and other request states show the
				// server message if it is non-empty.
				if (requestSate == HttpRequestSate.SERVER_FINISH) {
					if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
						PersonalInfoBean bean = gson.fromJson(jsonContent.toString(), PersonalInfoBean.class);
						if (bean != null && bean.content != null) {
							CacheDataUtil.personalInfo = bean.content;
							showData(bean);
						}
					}
				} else {
					if (message != null && !message.equals("")) {
						showShortToast(message);
					}
				}

			}
		});
	}

	/**
	 * 显示个人信息
	 * 
	 * @param bean
	 */
	private void showData(PersonalInfoBean bean) {
		// An empty server value skips that field, leaving the input and its mirror as they were.
		if (!TextUtils.isEmpty(bean.content.userName)) {
			fullName = bean.content.userName;
			et_full_name.setText(fullName);
		}
		if (!TextUtils.isEmpty(bean.content.userPhone)) {
			phoneNumber = bean.content.userPhone;
			et_phone_number.setText(phoneNumber);
		}
		if (!TextUtils.isEmpty(bean.content.address)) {
			detailAddress = bean.content.address;
			et_detailed_address.setText(detailAddress);
		}
		if (!TextUtils.isEmpty(bean.content.population)) {
			population = bean.content.population;
			et_population.setText(population);
		}
		if (!TextUtils.isEmpty(bean.content.proCityAreaCode)) {
			// Parts are joined with underscores in province_city_area order; "1_2_3" gives
			// province 1, city 2 and area 3, while a string with any other part count is ignored.
			String[] proCodes = bean.content.proCityAreaCode.split("_");
			if (proCodes != null && proCodes.length == 3) {
				provinceCode = proCodes[0];
				cityCode = proCodes[1];
				areaCode = proCodes[2];
			}
		}
		if (!TextUtils.isEmpty(bean.content.proCityAreaName)) {
			String[] proNames = bean.content.proCityAreaName.split("_");
			if (proNames != null && proNames.length == 3) {
				provinceName = proNames[0];
				cityName = proNames[1];
				areaName = proNames[2];
				bt_area.setText(provinceName + "," + cityName + "," + areaName);
				bt_area.setTextColor(getResources().getColor(android.R.color.black));
			}
		}
	}

	/**
	 * 更新个人信息
	 */
	private void updatePersonalInfo(String userPhone, String address, String deviceID, String userName, String proCityAreaCode, String proCityAreaName,
			String population) {
		mHttpRequest.updatePersonalInfo(userPhone, address, deviceID, userName, proCityAreaCode, proCityAreaName, population,
				new HttpRequestWrap.IHttpRequestWrapCallback() {
					@Override
					public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
						// The wait dialog opened in onClick is closed before the outcome is
						// handled.
						if (mAlertDialog != null) {
							mAlertDialog.dismiss();
						}
						// Every branch posts UPDATE_SUCCESS, so the cache is updated and the next
						// screen is shown even when the request or the parse did not succeed.
						if (requestSate == HttpRequestSate.SERVER_FINISH && resultSate.equals(CommonAttribute.HttpStateSuccess)) {
							UpdatePersonalInfoBean bean = gson.fromJson(jsonContent.toString(), UpdatePersonalInfoBean.class);
							if (bean != null && TextUtils.equals(bean.state, "success")) {
								mHandler.sendEmptyMessage(UPDATE_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(UPDATE_SUCCESS);
							}
						} else {// 不管成功与否，都先进入主页面
							mHandler.sendEmptyMessage(UPDATE_SUCCESS);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_area:
			startAreaActivity();
			break;
		case R.id.bt_save:
			// checkInput also copies the trimmed inputs into the fields that are sent here.
			if (checkInput()) {
				showAlertDialog("更新个人信息", "请稍后...");
				updatePersonalInfo(phoneNumber, detailAddress, deviceId, fullName, proCityAreaCode, proCityAreaName, population);
			}
			break;
		}
	}

	private boolean checkInput() {
		// Checks stop at the first problem and toast a hint: empty name, empty phone, phone
		// shorter than 11 characters, any missing region part, then empty address. Only the length
		// of the phone is checked, so 11 or more characters of any kind pass.
		boolean checkSuccess = false;
		fullName = et_full_name.getText().toString().trim();
		phoneNumber = et_phone_number.getText().toString().trim();
		detailAddress = et_detailed_address.getText().toString().trim();
		population = et_population.getText().toString().trim();

		if (TextUtils.isEmpty(fullName)) {
			showShortToast(R.string.full_name_hint);
		} else if (TextUtils.isEmpty(phoneNumber)) {
			showShortToast(R.string.phone_number_hint);
		} else if (phoneNumber.length() < 11) {
			showShortToast("请输入有效的手机号");
		} else if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(cityName)
				|| TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(areaName)) {
			showShortToast("请选择省市区");
		} else {
			// The joined strings are written before the address check, so they change even when
			// that check fails.
			proCityAreaCode = provinceCode + "_" + cityCode + "_" + areaCode;
			proCityAreaName = provinceName + "_" + cityName + "_" + areaName;
			if (TextUtils.isEmpty(detailAddress)) {
				showShortToast(R.string.detailed_address_hint);
			} else {
				checkSuccess = true;
			}
		}
		return checkSuccess;
	}

	/**
	 * 结束上一个页面
	 */
	private void finishActivity() {
		// 关闭添加设备及扫描界面
		Intent intnet = new Intent();
		// Hands RESULT_OK with the AddActivity_CodeAttr flag set to whichever activity started
		// this one for a result.
		intnet.putExtra(CommonAttribute.AddActivity_CodeAttr, true);
		setResult(Activity.RESULT_OK, intnet);
		// Each static instance is finished only when it has been set.
		if (CaptureActivity.mCaptureActivity != null) {
			CaptureActivity.mCaptureActivity.finish();
		}
		if (AddDeviceActivity.mAddDeviceActivity != null) {
			AddDeviceActivity.mAddDeviceActivity.finish();
		}
		finish();
	}

	/**
	 * 进入选择地区页面
	 */
	private void startAreaActivity() {
		Intent intent = new Intent(this, SelectAreaActivity.class);
		intent.putExtra("SELECT_AREA_TYPE", 1);
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Takes the picked region from the extras of an intent delivered to this running instance;
		// a missing extra becomes null and then fails the region test in checkInput.
		provinceName = intent.getStringExtra("provinceName");
		provinceCode = intent.getStringExtra("provinceCode");
		cityCode = intent.getStringExtra("cityCode");
		cityName = intent.getStringExtra("cityName");
		areaCode = intent.getStringExtra("areaCode");
		areaName = intent.getStringExtra("areaName");
		bt_area.setText(provinceName + "," + cityName + "," + areaName);
	}

}
