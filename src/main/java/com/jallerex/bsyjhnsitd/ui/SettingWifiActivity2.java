/*
 * Lets the user enter a Wi-Fi name and password, sends them to a device through the
 * SnifferSmartLinker, and then opens the next screen based on the result. The next-step click
 * starts the linker with this activity as its listener. onCompleted and onTimeOut post codes to
 * the handler, which updates the UI on its own thread. A timeout is not a failure by itself:
 * obtainDeviceStatus asks the server whether the device is online, then posts success or failure.
 * The flags isStartAndStop and mIsConncting control whether a new attempt may start, and onPause
 * always stops the linker and resets both flags.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.DeviceStatusBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CommonAttriMethod;
import com.jallerex.bsyjhnsitd.utils.MLogFactory;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;
import com.jallerex.bsyjhnsitd.utils.WifiAdMessage;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingWifiActivity2 extends BaseActivity implements View.OnClickListener, OnSmartLinkListener {
	private EditText et_wifi_name;// wifi名字
	private EditText et_password;// wifi密码
	private CheckBox cb_show_password;// 选中显示密码
	private Button bt_next_step;// 下一步
	private RelativeLayout rtLoad;
	/**
	 * True from a successful start() until onCompleted, onTimeOut or stopLinker clears it; while
	 * it is true, a click does not call start() again.
	 */
	private boolean mIsConncting;
	private SnifferSmartLinker mSnifferSmartLinker;
	private WifiAdMessage mWifiAdMessage;
	private String wifiSsid;
	private Timer timer;
	private TimerTask timerTask;
	private String type;
	/**
	 * Set in initData from the stored ownDeviceId in resetWIFI mode, otherwise from the launch
	 * intent; used for the status query and passed to MyInfoActivity.
	 */
	private String deviceId;
	private TextView tv_loading;
	private HttpRequest mHttpRequest;

	
	private String wifiName;// wifi名字
	private String wifiPassword;// wifi密码
	// 判断是否从新启动wifi配置模式和是否有那个取消的情况
	private boolean isStartAndStop = false;
	/**
	 * Message what codes for the handler; each case in handleMessage turns one code into a UI
	 * step, and ConnectCancle's case does nothing.
	 */
	private final int ConnetTimerOut = 1;
	private final int ConnetSucees = 2;
	private final int ConnectCancle = 3;
	private final int connectEerr = 4;
	private final int progressFlag = 5;
	private final int ConnetTimerOutAndFail = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_wifi);
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		setTitleResId(R.string.setting_wifi);
		et_wifi_name = (EditText) findViewById(R.id.et_wifi_name);
		et_password = (EditText) findViewById(R.id.et_password);
		cb_show_password = (CheckBox) findViewById(R.id.cb_show_password);
		bt_next_step = (Button) findViewById(R.id.bt_next_step);
		rtLoad = (RelativeLayout) findViewById(R.id.include_load);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		rtLoad.setVisibility(View.GONE);
	}

	@Override
	protected void rightClick() {
		super.rightClick();
		// 如果不是重置wifi的模式，进入系统设置模式，同时进入个人信息页面，所以右侧需要显示“跳过”
		if (!TextUtils.equals(type, "resetWIFI")) {
			// Outside resetWIFI mode, skipping opens MyInfoActivity as owner of deviceId, the same
			// screen settingSuccess opens; in resetWIFI mode only the base behaviour runs.
			Intent intent = new Intent(this, MyInfoActivity.class);
			intent.putExtra("my_info_activity_type", "deviceOwner");
			intent.putExtra("ownDeviceId", deviceId);
			startActivity(intent);
		}
	}

	private void initListener() {
		cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 用户点击了该CheckBox后，改变是否显示密码
				if (isChecked) {
					// 显示密码
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// 隐藏密码
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		bt_next_step.setOnClickListener(this);
	}

	/**
	 * Runs from onCreate and again from every onResume, so each return to the screen re-reads the
	 * mode, the device id and the current SSID, and sets isStartAndStop back to true so a new
	 * attempt can start.
	 */
	private void initData() {
		isStartAndStop = true;
		mHttpRequest = new HttpRequest();
		type = getIntent().getStringExtra("setting_wifi_activity_type");
		mSnifferSmartLinker = SnifferSmartLinker.getInstence();
		mWifiAdMessage = new WifiAdMessage(this);
		if (TextUtils.equals(type, "resetWIFI")) {
			deviceId = PrefUtils.getString("ownDeviceId", null);
		} else {
			deviceId = getIntent().getStringExtra(CommonAttribute.DeviceIdAttr);
			setRightTitleRes(R.string.skip);
			setRightVisibility(View.VISIBLE);
		}
		// The name field is filled only when the current SSID is known; a null SSID leaves
		// whatever text the field already holds.
		wifiSsid = mWifiAdMessage.getSSID();
		if (wifiSsid != null) {
			et_wifi_name.setText(wifiSsid);
		}

	}

	public interface ISmartLink {
		void smartLinkExp();
	}

	/**
	 * 使用handler处理子线程逻辑
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConnetTimerOut:
				// 超时请求服务器
				obtainDeviceStatus(deviceId);
				break;
			case ConnetSucees:
				// 连接上了
				settingSuccess();

				break;
			case ConnetTimerOutAndFail:
				// Lets the user try again; mIsConncting was already cleared in onTimeOut.
				isStartAndStop = true;
				rtLoad.setVisibility(View.GONE);
				Toast.makeText(SettingWifiActivity2.this, "设置超时,请稍后再试...", Toast.LENGTH_SHORT).show();
				bt_next_step.setEnabled(true);
				break;

			case ConnectCancle:
				// 点击返回

				break;

			case connectEerr:
				// 配置错误
				isStartAndStop = true;
				rtLoad.setVisibility(View.GONE);
				bt_next_step.setEnabled(true);
				break;

			case progressFlag:
				// 加载进度
				String progressStr = (String) msg.obj;
				tv_loading.setText(progressStr);

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void leftClick() {
		CommonAttriMethod.hideInput(this);
		super.leftClick();
		if (!TextUtils.equals(type, "resetWIFI")) {
			// Outside resetWIFI mode, leaving returns the user to AddDeviceActivity after the base
			// behaviour.
			openActivity(AddDeviceActivity.class);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_next_step:// 下一步
			// checkInput also copies both fields into wifiName and wifiPassword, which start()
			// reads below.
			if (checkInput()) {
				CommonAttriMethod.hideInput(this);
				// isStartAndStop is false while an attempt runs, so repeated clicks are ignored
				// until a handler case or stopLinker sets it true again.
				if (isStartAndStop) {
					rtLoad.setVisibility(View.VISIBLE);
					if (!mIsConncting) {
						try {
							mSnifferSmartLinker.setOnSmartLinkListener(this);
							// The password is passed before the SSID.
							mSnifferSmartLinker.start(getApplicationContext(), wifiPassword, wifiName);
							mIsConncting = true;
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(connectEerr);
						}
					}
					// 置为false，避免多次点击重复启动wifi配置
					isStartAndStop = false;
					bt_next_step.setEnabled(false);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 此时可能需要停止wifi配置：网络状态未连接上；暂停界面进行其他操作
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// isStartAndStop is false only while an attempt runs, so the toast shows only when leaving
		// interrupts one. settingSuccess sets the flag true before opening the next screen, so a
		// success does not show it.
		if (!isStartAndStop) {
			showShortToast("操作已取消");
		}
		// Runs on every pause, so the linker is stopped whenever the screen is hidden.
		stopLinker();
	}

	/**
	 * 停止wiif配置的公共方法
	 */
	private void stopLinker() {
		if (rtLoad != null) {
			rtLoad.setVisibility(View.GONE);
		}
		bt_next_step.setEnabled(true);
		if (mSnifferSmartLinker != null) {
			// With the listener detached first, later onCompleted or onTimeOut calls no longer
			// reach this activity.
			mSnifferSmartLinker.setOnSmartLinkListener(null);
			mSnifferSmartLinker.stop();
		}
		mIsConncting = false;
		isStartAndStop = true;
	}

	/**
	 * Only the name is required; an empty password is accepted and passed to the linker as an
	 * empty string.
	 */
	private boolean checkInput() {
		boolean result = true;
		wifiName = et_wifi_name.getText().toString();
		wifiPassword = et_password.getText().toString();
		if (TextUtils.isEmpty(wifiName)) {
			result = false;
			showShortToast(R.string.wifi_name_hint);
			return result;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Releases the timer and cancels any pending task, leaving both fields null.
	 */
	public void initTimer() {
		if (timer != null) {
			timer.purge();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes this screen before the event reaches the base class.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener so a late linker callback cannot post to the handler after the
		// activity is destroyed.
		mSnifferSmartLinker.setOnSmartLinkListener(null);
		CommonAttriMethod.hideInput(this);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * 通过服务器查询设备的状态
	 */
	private void obtainDeviceStatus(String deviceId) {
		mHttpRequest.obtainDeviceStatus(deviceId, new HttpRequestWrap.IHttpRequestWrapCallback() {
			@Override
			public void finished(HttpRequestSate httpRequestSate, String httpStateContent, String messageId, JSONObject jsonObject, JSONArray jsonArray) {

				// The device counts as online only when the request finished at the server, the
				// state text ends with HttpStateSuccess, the parsed bean and its content are
				// non-null, and content.wifi equals WifiOnline. Every other outcome posts the
				// failure code.
				boolean result = false;
				if (httpRequestSate == HttpRequestSate.SERVER_FINISH) {
					if (httpStateContent != null && httpStateContent.endsWith(CommonAttribute.HttpStateSuccess)) {
						Gson gson = new Gson();
						DeviceStatusBean deviceStatusBean = gson.fromJson(jsonObject.toString(), DeviceStatusBean.class);
						if (deviceStatusBean != null && deviceStatusBean.content != null) {
							if (CommonAttribute.WifiOnline.equals(deviceStatusBean.content.wifi)) {
								result = true;
							}
						}
					}
				}
				if (result == false) {
					// The reply goes through the handler so the UI work in handleMessage runs on
					// the handler's thread, whatever thread this callback arrives on.
					handler.sendEmptyMessage(ConnetTimerOutAndFail);
				}else {
					handler.sendEmptyMessage(ConnetSucees);
				}
			}
		});
	}
	/**
	 * 成功逻辑
	 */
	private void settingSuccess() {
		// Setting the flag before startActivity stops the onPause that follows from showing the
		// cancelled toast.
		isStartAndStop = true;
		rtLoad.setVisibility(View.GONE);
		Toast.makeText(SettingWifiActivity2.this, "设置wifi 成功了...", Toast.LENGTH_SHORT).show();
		if (TextUtils.equals(type, "resetWIFI")) {
			// 重置wifi网络 回到首页
			startActivity(new Intent(SettingWifiActivity2.this, MainActivity.class));
		} else {
			// 添加设备中配置，网络成功后，主人绑定，进入个人信息页面
			Intent intent = new Intent(SettingWifiActivity2.this, MyInfoActivity.class);
			intent.putExtra("my_info_activity_type", "deviceOwner");
			intent.putExtra("ownDeviceId", deviceId);
			startActivity(intent);
		}
		bt_next_step.setEnabled(true);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onLinked(SmartLinkedModule arg0) {
		// Per-module link events are only logged; success is handled in onCompleted.
		Log.i("TAG", "onLinked");
	}

	@Override
	public void onCompleted() {
		MLogFactory.i(TAG, "onConnectOk===");
		Message msg = new Message();
		// Only clears mIsConncting here; the rest of the success path runs in the handler through
		// ConnetSucees.
		mIsConncting = false;
		msg.what = ConnetSucees;
		handler.sendMessage(msg);
	}

	@Override
	public void onTimeOut() {
		MLogFactory.i(TAG, "onConnectTimeOut===");
		mIsConncting = false;
		// Unlike onCompleted, this detaches the listener before the server check begins.
		mSnifferSmartLinker.setOnSmartLinkListener(null);
		Message msg = new Message();
		msg.what = ConnetTimerOut;
		handler.sendMessage(msg);
	}
}
