/*
 * Shows the home screen for one water purifier: the remaining percentage of three filters as
 * ten-cell bars, raw and filtered TDS readings, wifi state and a four-digit days-left counter. On
 * every resume the device id is read from preferences. Without one the screen closes and opens
 * device setup; otherwise device info is requested, and its callback caches the result and redraws
 * everything through showData. Personal info is fetched into CacheDataUtil when that cache is
 * empty, and again on each pull-to-refresh. At most one hint dialog per activity instance warns
 * about first use, near expiry or a locked device, guarded by isFrist.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.DeviceInfoBean;
import com.jallerex.bsyjhnsitd.entity.PayDeviceBean;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.AddDeviceActivity;
import com.jallerex.bsyjhnsitd.ui.CustomerServiceActivity;
import com.jallerex.bsyjhnsitd.ui.MyActivity;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.ui.pay.ServicePacketActivity_liuliangbanben;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.PackageUtils;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;
import com.jallerex.bsyjhnsitd.utils.UIUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
	private HttpRequest mHttpRequest;
	/**
	 * Last successfully parsed device info; showData reads all its values from this field, so it
	 * must be set before showData runs.
	 */
	private DeviceInfoBean.DeviceInfo mDeviceInfo;
	private TextView tv_device_df, tv_device_tds, tv_device_raw_tds,
			tv_device_cpf, tv_device_cf, tv_time_thousand, tv_time_hundred,
			tv_time_tens, tv_time_unit, tv_time_remaining, tv_time;
	private ImageView iv_detail_water, iv_detail_raw_water, iv_df1, iv_df2,
			iv_df3, iv_df4, iv_df5, iv_df6, iv_df7, iv_df8, iv_df9, iv_df10,iv_wifi_state;
	private ImageView iv_cpf1, iv_cpf2, iv_cpf3, iv_cpf4, iv_cpf5, iv_cpf6,
			iv_cpf7, iv_cpf8, iv_cpf9, iv_cpf10, iv_cf1, iv_cf2, iv_cf3,
			iv_cf4, iv_cf5, iv_cf6, iv_cf7, iv_cf8, iv_cf9, iv_cf10;
	private LinearLayout ll_device_pay,ll_cf;
	private ListView lv_cf;
	/**
	 * Read again from preferences on every resume; ids starting with 319 also show the CF filter
	 * row.
	 */
	private String deviceID;
	private Gson gson;
	/**
	 * Days-left threshold: at or below it the counter digits turn red, and with 1 to this many
	 * days left the expiry dialog is offered.
	 */
	private int expire_hint = 14;//天前提示
	/**
	 * Used only in the litres mode of showRemainingTime, and this class always calls that method
	 * with isFlow false.
	 */
	private int flow_remain_hint = 100;//剩余流量提示(升)


	private PayDeviceBean.PayDevice payDevice;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Stays true until one hint dialog has been shown, so later refreshes and resumes of the same
	 * instance show none; a new instance starts again at true.
	 */
	private boolean isFrist = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_main); 
		// 友盟更新
		umengUpdate();

		initView(); 
		initListener();
		// Runs on each creation, so the stored value follows the installed build after an upgrade.
		String version = PackageUtils.getVersion(this);
		PrefUtils.setString("version", version);
	}

	// 友盟更新功能
	private void umengUpdate() {

		// With the automatic popup off, the listener below decides what happens: status 0 opens
		// the update dialog, status 3 shows a toast, and other statuses do nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);  
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
										 UpdateResponse updateInfo) {

				switch (updateStatus) {

					case 0: // 有更新
						UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo); 
						break;
					case 3: // 连接超时
						Toast.makeText(MainActivity.this, "连接超时,请检查网络!", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
				}
			}


		});
		// Starts the update check; its result arrives only through the listener set above.
		UmengUpdateAgent.update(MainActivity.this); 
	}

	private void initView() {

		tv_device_df = (TextView) findViewById(R.id.tv_device_df);
		tv_device_tds = (TextView) findViewById(R.id.tv_device_tds);
		tv_device_raw_tds = (TextView) findViewById(R.id.tv_device_raw_tds);
		tv_device_cpf = (TextView) findViewById(R.id.tv_device_cpf);
		tv_device_cf = (TextView) findViewById(R.id.tv_device_cf);
		iv_wifi_state = (ImageView) findViewById(R.id.iv_wifi_state);
		tv_time_thousand = (TextView) findViewById(R.id.tv_time_thousand);
		tv_time_hundred = (TextView) findViewById(R.id.tv_time_hundred);
		tv_time_tens = (TextView) findViewById(R.id.tv_time_tens);
		tv_time_unit = (TextView) findViewById(R.id.tv_time_unit);
		ll_device_pay = (LinearLayout) findViewById(R.id.ll_device_pay);
		iv_detail_water = (ImageView) findViewById(R.id.iv_detail_water);
		iv_detail_raw_water = (ImageView) findViewById(R.id.iv_detail_raw_water);
		iv_cpf1 = (ImageView) findViewById(R.id.iv_cpf1);
		iv_cpf2 = (ImageView) findViewById(R.id.iv_cpf2);
		iv_cpf3 = (ImageView) findViewById(R.id.iv_cpf3);
		iv_cpf4 = (ImageView) findViewById(R.id.iv_cpf4);
		iv_cpf5 = (ImageView) findViewById(R.id.iv_cpf5);
		iv_cpf6 = (ImageView) findViewById(R.id.iv_cpf6);
		iv_cpf7 = (ImageView) findViewById(R.id.iv_cpf7);
		iv_cpf8 = (ImageView) findViewById(R.id.iv_cpf8);
		iv_cpf9 = (ImageView) findViewById(R.id.iv_cpf9);
		iv_cpf10 = (ImageView) findViewById(R.id.iv_cpf10);
		iv_df1 = (ImageView) findViewById(R.id.iv_df1);
		iv_df2 = (ImageView) findViewById(R.id.iv_df2);
		iv_df3 = (ImageView) findViewById(R.id.iv_df3);
		iv_df4 = (ImageView) findViewById(R.id.iv_df4);
		iv_df5 = (ImageView) findViewById(R.id.iv_df5);
		iv_df6 = (ImageView) findViewById(R.id.iv_df6);
		iv_df7 = (ImageView) findViewById(R.id.iv_df7);
		iv_df8 = (ImageView) findViewById(R.id.iv_df8);
		iv_df9 = (ImageView) findViewById(R.id.iv_df9);
		iv_df10 = (ImageView) findViewById(R.id.iv_df10);
		iv_cf1 = (ImageView) findViewById(R.id.iv_cf1);
		iv_cf2 = (ImageView) findViewById(R.id.iv_cf2);
		iv_cf3 = (ImageView) findViewById(R.id.iv_cf3);
		iv_cf4 = (ImageView) findViewById(R.id.iv_cf4);
		iv_cf5 = (ImageView) findViewById(R.id.iv_cf5);
		iv_cf6 = (ImageView) findViewById(R.id.iv_cf6);
		iv_cf7 = (ImageView) findViewById(R.id.iv_cf7);
		iv_cf8 = (ImageView) findViewById(R.id.iv_cf8);
		iv_cf9 = (ImageView) findViewById(R.id.iv_cf9);
		iv_cf10 = (ImageView) findViewById(R.id.iv_cf10);
		ll_cf =  (LinearLayout) findViewById(R.id.ll_cf);
		tv_time_remaining = (TextView) findViewById(R.id.tv_time_remaining);
		tv_time = (TextView) findViewById(R.id.tv_time);



		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

	}

	/**
	 * Runs on every resume, so gson and mHttpRequest are recreated each time and deviceID picks up
	 * any new value stored under ownDeviceId.
	 */
	private void initData() {
		gson = new Gson();
		mHttpRequest = new HttpRequest();
		deviceID = PrefUtils.getString("ownDeviceId", null);
		if(TextUtils.isEmpty(deviceID)){
			// finish is called before opening device setup; onResume then sees isFinishing and
			// skips the device request.
			finish();
			openActivity(AddDeviceActivity.class);
		}else{
			// Only ids starting with 319 show the CF row; showData still fills the CF cells and
			// label either way.
			if(deviceID.startsWith("319")){
				ll_cf.setVisibility(View.VISIBLE);
			}else{
				ll_cf.setVisibility(View.GONE);
			}
			// Personal info is requested here only while the shared cache is empty; onRefresh
			// requests it every time.
			if(CacheDataUtil.personalInfo == null ){
				obtainPersonalInfo(deviceID);
			}
			
		}
		
	}

	/**
	 * 显示不同状态下的提示对话框
	 * 
	 */
	private void showHintDialog(int srcId) {

		// srcId picks the full-screen image: showData passes the first-use, expiring or locked
		// drawable.
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);// 创建自定义样式dialog

		View view = LayoutInflater.from(this).inflate(R.layout.activity_main_dialog, null);
		ImageView backGroundView = (ImageView)view.findViewById(R.id.ivNavigater_clickable);
		backGroundView.setImageResource(srcId);
		dialog.setContentView(view); 
		ImageView iv = (ImageView) dialog.findViewById(R.id.iv_device_pay);

		RelativeLayout rl_dialog = (RelativeLayout) dialog.findViewById(R.id.rl_dialog);
		// The pay button leads to the same service package screen as the main pay button; tapping
		// the surrounding layout only closes the dialog.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss(); 
				openActivity(ServicePacketActivity_liuliangbanben.class); 
				} 
		}); 
		rl_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.hide();
				dialog.dismiss();				
			}
		});
		dialog.show(); 
	}
	/**
	 * Must run after initView, because swipeRefreshLayout is assigned there and would still be
	 * null before.
	 */
	private void initListener() {
		findViewById(R.id.iv_device_pay).setOnClickListener(this);
		findViewById(R.id.iv_customer_service).setOnClickListener(this);
		findViewById(R.id.iv_my).setOnClickListener(this);
		// 设置下拉刷新的按钮
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override 
	protected void leftClick() { 
		super.leftClick(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData must run before obtainDeviceInfo, because it creates gson and mHttpRequest and
		// reads deviceID, all of which the request uses. Without a device id initData finishes
		// this screen, and nothing is requested.
		initData();
		if (!isFinishing()) {
			obtainDeviceInfo();
		}
	}

	private void obtainDeviceInfo() {
		// Three outcomes: server finish with a success code parses and redraws, server finish with
		// another code shows a generic failure toast, and any other request state shows the server
		// message if there is one.
		mHttpRequest.obtainDeviceInfo(deviceID, new HttpRequestWrap.IHttpRequestWrapCallback() {

			@Override
			public void finished(HttpRequestSate requestSate,
					String resultSate, String message, JSONObject jsonContent,
					JSONArray jsonArray) {
				if (requestSate == HttpRequestSate.SERVER_FINISH) {
					if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
						// Only a pull-to-refresh turns the spinner on, so this toast appears for
						// manual refreshes and not for the load on resume.
						if(swipeRefreshLayout.isRefreshing()){
							showShortToast("刷新成功!");
						}

						// 解析数据
						DeviceInfoBean deviceInfo = gson.fromJson(
								jsonContent.toString(), DeviceInfoBean.class);
						// With a null body or content nothing is cached and the previous display
						// stays as it was.
						if(deviceInfo != null && deviceInfo.content != null){
							mDeviceInfo = deviceInfo.content;
							if(TextUtils.isEmpty(mDeviceInfo.remainingWater)){
								// showData parses remainingWater with Integer.parseInt, and an
								// empty string would throw NumberFormatException there, so -1
								// replaces it here.
								mDeviceInfo.remainingWater = "-1";
							}

							// 缓存数据以供其他页面使用
							CacheDataUtil.deviceInfo = mDeviceInfo;

							// 展示页面数据
							showData();
						}

					} else {
						UIUtils.showShortToast("设备信息获取失败,请重试!!");
					}  
				} else {
					// 请求失败
					if (message != null && !message.equals("")) {
						UIUtils.showShortToast(message);
					}
				}
				// Runs after every outcome, success or failure, so the spinner started in
				// onRefresh always stops.
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * 获取服务器的数据后,显示UI界面数据以及控件状态
	 */
	private void showData() {
		// Each filter value is capped at 100 and turned into a cell count by rounding tenths up:
		// CPF 37 gives 3.7, rounded to 4; 100 gives 10; 0 gives 0. A non-numeric string makes
		// Integer.parseInt throw NumberFormatException out of this method.
		int cpf = 0;
		int cpfinfo = 0;
		if (!TextUtils.isEmpty(mDeviceInfo.CPF)) {
			if(Integer.parseInt(mDeviceInfo.CPF) > 100){
				cpf = 100;
			}else{
				cpf = Integer.parseInt(mDeviceInfo.CPF);
			}
			cpfinfo = (int) Math.ceil((cpf/10.0));// 向上取整
		}
		// Resetting all ten cells to white first clears any green left by an earlier refresh; the
		// switch below only ever adds green.
		initIvCpf();
		// With a count of 4 the switch enters at case 4 and falls through to case 1, lighting
		// iv_cpf7 to iv_cpf10. A count of 0, or any value outside 1 to 10, matches no case and
		// leaves every cell white.
		switch (cpfinfo) {// 从最后一格开始向前点亮
		case 10:
			iv_cpf1.setImageResource(R.drawable.water_filter_green);
		case 9:
			iv_cpf2.setImageResource(R.drawable.water_filter_green);
		case 8:
			iv_cpf3.setImageResource(R.drawable.water_filter_green);
		case 7:
			iv_cpf4.setImageResource(R.drawable.water_filter_green);
		case 6:
			iv_cpf5.setImageResource(R.drawable.water_filter_green);
		case 5:
			iv_cpf6.setImageResource(R.drawable.water_filter_green);
		case 4:
			iv_cpf7.setImageResource(R.drawable.water_filter_green);
		case 3:
			iv_cpf8.setImageResource(R.drawable.water_filter_green);
		case 2:
			iv_cpf9.setImageResource(R.drawable.water_filter_green);
		case 1:
			iv_cpf10.setImageResource(R.drawable.water_filter_green);
		}
		// The label shows the capped value, so a reading of 120 reads as 100%.
		tv_device_cpf.setText("剩余" + cpf + "%");

		int df = 0;
		int dfInfo = 0;
		if (!TextUtils.isEmpty(mDeviceInfo.DF)) { 
			if(Integer.parseInt(mDeviceInfo.DF) > 100){
				df = 100;
			}else{
				df = Integer.parseInt(mDeviceInfo.DF);
			}
			dfInfo = (int) Math.ceil((df/10.0));// 向上取整
		}
		initIvDf();
		// Same fall-through lighting as CPF: a DF of 5 gives ceil(0.5) = 1 and lights only
		// iv_df10.
		switch (dfInfo) {
		case 10:
			iv_df1.setImageResource(R.drawable.water_filter_green);
		case 9:
			iv_df2.setImageResource(R.drawable.water_filter_green);
		case 8:
			iv_df3.setImageResource(R.drawable.water_filter_green);
		case 7:
			iv_df4.setImageResource(R.drawable.water_filter_green);
		case 6:
			iv_df5.setImageResource(R.drawable.water_filter_green);
		case 5:
			iv_df6.setImageResource(R.drawable.water_filter_green);
		case 4:
			iv_df7.setImageResource(R.drawable.water_filter_green);
		case 3:
			iv_df8.setImageResource(R.drawable.water_filter_green);
		case 2:
			iv_df9.setImageResource(R.drawable.water_filter_green);
		case 1:
			iv_df10.setImageResource(R.drawable.water_filter_green);
		}
		tv_device_df.setText("剩余" + df + "%");


		// CF is reset and drawn even when initData has hidden its row for ids not starting with
		// 319.
		initIvCf(); 
		int cf = 0;
		int cfInfo = 0; 
		if (!TextUtils.isEmpty(mDeviceInfo.CF)) { 
			if(Integer.parseInt(mDeviceInfo.CF) > 100){
				cf = 100;
			}else{
				cf = Integer.parseInt(mDeviceInfo.CF);
			}
			cfInfo = (int) Math.ceil((cf/10.0));// 向上取整
		} 
		switch (cfInfo) {
		case 10:
			iv_cf1.setImageResource(R.drawable.water_filter_green);
		case 9:
			iv_cf2.setImageResource(R.drawable.water_filter_green);
		case 8:
			iv_cf3.setImageResource(R.drawable.water_filter_green);
		case 7:
			iv_cf4.setImageResource(R.drawable.water_filter_green);
		case 6:
			iv_cf5.setImageResource(R.drawable.water_filter_green);
		case 5: 
			iv_cf6.setImageResource(R.drawable.water_filter_green);
		case 4: 
			iv_cf7.setImageResource(R.drawable.water_filter_green);
		case 3:
			iv_cf8.setImageResource(R.drawable.water_filter_green);
		case 2:
			iv_cf9.setImageResource(R.drawable.water_filter_green);
		case 1:
			iv_cf10.setImageResource(R.drawable.water_filter_green);
		}
		tv_device_cf.setText("剩余" + cf + "%"); 
		int rawTds = 0;
		if (!TextUtils.isEmpty(mDeviceInfo.rawTDS)) {
			// TDS readings are capped at 999, so at most three digits reach the label; there is no
			// lower cap.
			if(Integer.parseInt(mDeviceInfo.rawTDS) > 999){
				rawTds = 999;
			}else{
				rawTds = Integer.parseInt(mDeviceInfo.rawTDS);
			}
		}
		tv_device_raw_tds.setText(rawTds + "");

		int tds = 0;
		if (!TextUtils.isEmpty(mDeviceInfo.TDS)) {
			if(Integer.parseInt(mDeviceInfo.TDS) > 999){
				tds = 999;
			}else{
				tds = Integer.parseInt(mDeviceInfo.TDS);
			}
		}
		tv_device_tds.setText(tds + "");

		// 剩余流量(仅做解析,结果未使用)
		Integer.parseInt(mDeviceInfo.remainingWater);
		// 剩余得天数
		int data = 0;
		// An empty remainingTime leaves data at 0 and shows no dialog. A value of -1 hides the pay
		// row and, through showRemainingTime, the whole counter.
		if (!TextUtils.isEmpty(mDeviceInfo.remainingTime)) {
			long remainingTime = Long.parseLong(mDeviceInfo.remainingTime); 
			if (remainingTime == -1) {
				data = -1;
				ll_device_pay.setVisibility(View.GONE);
			} else {
				// 毫秒转换为天
				data = DateUtil.millisecond2FloorTime(remainingTime+"");
				//第一次使用
				if(TextUtils.equals("true", mDeviceInfo.isFirstUse) && isFrist){
					// When isFirstUse is the string true, the first-use dialog takes precedence
					// over the expiry and lock dialogs.
					showHintDialog(R.drawable.main_dialog_first);
					isFrist = false;
				}else if((data>0&&data<=expire_hint||(data==0&&remainingTime>0))&&isFrist){//过期前14天提示 
					showHintDialog(R.drawable.main_dialog);
					isFrist = false;
				}else if(data==0&&remainingTime==0&&isFrist){ 
					showHintDialog(R.drawable.main_dialog_lock); 
					isFrist = false; 
				} 
			}
		} 
		// isFlow is always false here, so the counter is labelled in days and turns red at the
		// 14-day threshold.
		boolean isFlow = false;
		showRemainingTime(data, isFlow); 
		// An empty wifi field keeps whatever wifi icon was already shown.
		if(!TextUtils.isEmpty(mDeviceInfo.wifi)){
			if(TextUtils.equals(CommonAttribute.WifiOnline, mDeviceInfo.wifi)){
				iv_wifi_state.setImageResource(R.drawable.wifi_state_online);
			}else{
				iv_wifi_state.setImageResource(R.drawable.wifi_state_offline);
			}
		} 
		/**
		 * [0,200]为最理想的水状态,其余显示为差
		 */
		showTdsImage(tds, iv_detail_water);
		showTdsImage(rawTds, iv_detail_raw_water);
	}


	/**
	 * tds显示状态
	 * 
	 * @param tds
	 * @param iv_detail
	 */
	private void showTdsImage(int tds, ImageView iv_detail) {
		// Negative readings also get the bad image; because showData caps only the top, 999 is the
		// largest value passed in.
		if (tds >= 0 && tds <= 200) {
			iv_detail.setImageResource(R.drawable.detail_water_best);
		} else {
			iv_detail.setImageResource(R.drawable.detail_water_bad);
		}
	}

	private void initIvCpf() {

		iv_cpf1.setImageResource(R.drawable.water_filter_white);
		iv_cpf2.setImageResource(R.drawable.water_filter_white);
		iv_cpf3.setImageResource(R.drawable.water_filter_white);
		iv_cpf4.setImageResource(R.drawable.water_filter_white);
		iv_cpf5.setImageResource(R.drawable.water_filter_white);
		iv_cpf6.setImageResource(R.drawable.water_filter_white);
		iv_cpf7.setImageResource(R.drawable.water_filter_white);
		iv_cpf8.setImageResource(R.drawable.water_filter_white);
		iv_cpf9.setImageResource(R.drawable.water_filter_white);
		iv_cpf10.setImageResource(R.drawable.water_filter_white);
	}

	private void initIvDf() {
		iv_df1.setImageResource(R.drawable.water_filter_white);
		iv_df2.setImageResource(R.drawable.water_filter_white);
		iv_df3.setImageResource(R.drawable.water_filter_white);
		iv_df4.setImageResource(R.drawable.water_filter_white);
		iv_df5.setImageResource(R.drawable.water_filter_white);
		iv_df6.setImageResource(R.drawable.water_filter_white);
		iv_df7.setImageResource(R.drawable.water_filter_white);
		iv_df8.setImageResource(R.drawable.water_filter_white);
		iv_df9.setImageResource(R.drawable.water_filter_white);
		iv_df10.setImageResource(R.drawable.water_filter_white);
	}

	private void initIvCf() {
		iv_cf1.setImageResource(R.drawable.water_filter_white);
		iv_cf2.setImageResource(R.drawable.water_filter_white);
		iv_cf3.setImageResource(R.drawable.water_filter_white);
		iv_cf4.setImageResource(R.drawable.water_filter_white);
		iv_cf5.setImageResource(R.drawable.water_filter_white);
		iv_cf6.setImageResource(R.drawable.water_filter_white);
		iv_cf7.setImageResource(R.drawable.water_filter_white);
		iv_cf8.setImageResource(R.drawable.water_filter_white);
		iv_cf9.setImageResource(R.drawable.water_filter_white);
		iv_cf10.setImageResource(R.drawable.water_filter_white);
	}

	private void showRemainingTime(int data, boolean isFlow) {
               //如果剩余天数或者剩余流量小于提醒值则变红色
		if(isFlow && data<=flow_remain_hint||!isFlow && data<=expire_hint){
            tv_time_thousand.setTextColor(getResources().getColor(R.color.red));
            tv_time_hundred.setTextColor(getResources().getColor(R.color.red));
            tv_time_tens.setTextColor(getResources().getColor(R.color.red));
            tv_time_unit.setTextColor(getResources().getColor(R.color.red));
		}else{
            tv_time_thousand.setTextColor(getResources().getColor(R.color.alpha60White));
            tv_time_hundred.setTextColor(getResources().getColor(R.color.alpha60White));
            tv_time_tens.setTextColor(getResources().getColor(R.color.alpha60White));
            tv_time_unit.setTextColor(getResources().getColor(R.color.alpha60White));
		}
		if(isFlow){
			tv_time.setText("升");
		}else{
			tv_time.setText("天");
		}
		String timeStr = data + "";
		int lenght ; 
		// -1 in days mode selects length 0, which hides the digits and both labels.
		if (data == -1&&!isFlow) {
			lenght = 0;
		} else {
			// Values longer than four characters are capped, so 12345 days shows as 9999.
			if(timeStr.length()>4){
				timeStr = "9999";
			}
			// Zero-padded to four, so every digit view is written: 37 shows as 0037.
			while(timeStr.length()<4){
				timeStr = "0" + timeStr;
			}
			lenght = timeStr.length();
		}
		// The cases fall through so each digit fills from the right. Case 1 then makes the counter
		// visible again after a possible earlier hide.
		switch (lenght) {
		// After padding, lenght is always 4 or 0, so default is never hit and cases 3 to 1 run
		// only by falling through from case 4.
		default:
			break;
		case 4:
			tv_time_thousand.setText(timeStr.charAt(0) + "");
		case 3:
			tv_time_hundred.setText(timeStr.charAt(timeStr.length() - 3) + "");
		case 2:
			tv_time_tens.setText(timeStr.charAt(timeStr.length() - 2) + "");
		case 1:
			tv_time_unit.setText(timeStr.charAt(timeStr.length() - 1) + "");
            tv_time_thousand.setVisibility(View.VISIBLE);
            tv_time_hundred.setVisibility(View.VISIBLE);
            tv_time_tens.setVisibility(View.VISIBLE);
            tv_time_unit.setVisibility(View.VISIBLE);
            tv_time_remaining.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
			break;
		case 0:
			tv_time_remaining.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);
            tv_time_thousand.setVisibility(View.GONE);
            tv_time_hundred.setVisibility(View.GONE);
            tv_time_tens.setVisibility(View.GONE);
            tv_time_unit.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_device_pay:
			openActivity(ServicePacketActivity_liuliangbanben.class);
			// Called right after starting the pay screen, so the slide animation applies to that
			// transition.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case R.id.iv_customer_service:
			openActivity(CustomerServiceActivity.class);
			break;
		case R.id.iv_my:
			openActivity(MyActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Only a success result is cached; a server finish with another code is dropped without a
	 * message, and other request states toast the message when present. This callback never
	 * touches the spinner; obtainDeviceInfo's callback stops it.
	 */
	private void obtainPersonalInfo(String deviceId) {
		mHttpRequest.obtainPersonalInfo(deviceId, new HttpRequestWrap.IHttpRequestWrapCallback() {

			@Override
			public void finished(HttpRequestSate requestSate,
					String resultSate, String message, JSONObject jsonContent,
					JSONArray jsonArray) {
				if (requestSate == HttpRequestSate.SERVER_FINISH) {
					if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {

						PersonalInfoBean bean =gson.fromJson(jsonContent.toString(), PersonalInfoBean.class);

						if(bean != null && bean.content != null){
							//	缓存个人信息
							CacheDataUtil.personalInfo = bean.content;

						}

					}  
				} else {
					// 请求失败
					if (message != null && !message.equals("")) {
						showShortToast(message);
					}
				}
			}
		});
	}
	@Override
	public void onRefresh() {
		// The spinner is turned on explicitly before both requests start; only the device info
		// callback turns it off and shows the success toast.
		swipeRefreshLayout.setRefreshing(true);
		obtainDeviceInfo();
		obtainPersonalInfo(deviceID);
	}
}
