/*
 * Shows a device's remaining service time and lets the user pick a paid service package, then
 * creates an order and hands it to the payment screen. On each resume, device info and the user's
 * phone are read from a shared cache. The phone is fetched from the server when it is missing, and
 * the package list is requested once an expiration time is known. The grid adapter's selected
 * position drives the price, the new service period and which package is ordered. Submitting needs
 * a selection and a phone number, and a successful order response opens the payment screen with
 * the order content and closes this one.
 */
package com.jallerex.bsyjhnsitd.ui.pay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.BuildConfig;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.CreateOrderBean;
import com.jallerex.bsyjhnsitd.entity.DeviceComboBean;
import com.jallerex.bsyjhnsitd.entity.DeviceInfoBean;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.UIUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择服务包
 */
public class ServicePacketActivity extends BaseActivity implements HttpRequestWrap.IHttpRequestWrapCallback,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView service_packet_gv;
	private TextView device_name_tv, device_type_tv, remaining_day_tv,
			service_period_tv, total_price_tv;

	private LinearLayout ll_title_back;
	private TextView tv_title;
	private HttpRequest mHttpRequest;
	private String deviceID, deviceModel;
	private Gson gson;
	private Button submit_order_bt;
	/**
	 * Phone number sent with the order; filled from the cache or from the personal-info response,
	 * and it must be non-empty before submitting.
	 */
	private String userPhone;
	/**
	 * 设备信息
	 */
	private DeviceInfoBean.DeviceInfo deviceInfo;
	/**
	 * 从后台下载回来的设备服务包cache
	 */
	private MyGridAdapter mAdapter;
	private ProgressDialog proDialog;
	/**
	 * Formatted current expiration date, used as the start of the period shown after a package is
	 * picked.
	 */
	private String startTime;
	/**
	 * Either startTime or 已过期 when zero days remain; shown in the period field before any package
	 * is chosen.
	 */
	private String expirationTime;
	/**
	 * End date after extending the current expiration by the selected package's comboTime.
	 */
	private String newExpirationTime = null;

	/**
	 * The layout is set before the base class's onCreate runs, then views and listeners are wired;
	 * data loading is left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_packet);
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	private void initListener() {
		service_packet_gv.setOnItemClickListener(this);
		findViewById(R.id.submit_order_bt).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the cache on every resume, so changes made elsewhere to the cached device
		// or personal info show up here.
		initData();
	}

	private void initData() {
		deviceInfo = CacheDataUtil.deviceInfo;

		// Without cached device info, only the toast appears and nothing is requested.
		if (deviceInfo == null) {
			showShortToast("无设备信息");
		} else {
			if (CacheDataUtil.personalInfo != null
					&& !TextUtils.isEmpty(CacheDataUtil.personalInfo.userPhone)) {
				userPhone = CacheDataUtil.personalInfo.userPhone;
			} else {
				// the request helper and parser may not be set up yet on the first resume
				if (mHttpRequest == null) {
					mHttpRequest = new HttpRequest();
				}
				if (gson == null) {
					gson = new Gson();
				}
				obtainPersonalInfo(deviceInfo.deviceID);
			}
			device_type_tv.setText(deviceInfo.deviceModel);
			device_name_tv.setText(deviceInfo.productName);
			// The package list is requested only when both remaining time and expiration time are
			// present; otherwise the grid stays empty.
			if (deviceInfo.remainingTime != null
					&& !deviceInfo.remainingTime.trim().equals("")) {
				String remainingTime = DateUtil
						.millisecond2FloorTime(deviceInfo.remainingTime)
						+ "天";
				remaining_day_tv.setText(remainingTime);

				if (deviceInfo.expirationTime != null
						&& !deviceInfo.expirationTime.trim().equals("")) {
					startTime = DateUtil.millisecond2ExpirationTime(
							deviceInfo.expirationTime, "0");
					// A remaining time that floors to 0 days formats as 0天, so the period shows
					// 已过期 rather than a date.
					if (TextUtils.equals("0天", remainingTime)) {
						expirationTime = "已过期";
					} else {
						expirationTime = startTime;
					}

					service_period_tv.setText(expirationTime);

					// The button starts disabled and is enabled by the first grid tap.
					submit_order_bt = (Button) findViewById(R.id.submit_order_bt);
					submit_order_bt.setEnabled(false);

					// Fresh Gson and HttpRequest instances are created here, replacing any made
					// earlier for the personal-info request.
					gson = new Gson();
					deviceModel = deviceInfo.deviceModel;
					deviceID = deviceInfo.deviceID;
					mHttpRequest = new HttpRequest();
					obtainDeviceCombo(deviceID);
				}
			}
		}

	}

	/**
	 * Chooses the combo request by build flavor: fiveyear and oneweek have their own requests, and
	 * any other flavor uses the default one; all report back to finished in this activity.
	 */
	private void obtainDeviceCombo(String deviceID) {
		if ("fiveyear".equals(BuildConfig.FLAVOR)) {
			mHttpRequest.obtainDeviceComboFiveYear(deviceID, this);
		} else if ("oneweek".equals(BuildConfig.FLAVOR)) {
			mHttpRequest.obtainDeviceComboOneWeek(deviceID, this);
		} else {
			mHttpRequest.obtainDeviceCombo(deviceID, this);
		}
	}

	@Override
	protected void leftClick() {
		super.leftClick();

	}

	private void initView() {
		setTitleResId(R.string.select_service_packet);
		service_packet_gv = (GridView) findViewById(R.id.service_packet_gv);

		device_type_tv = (TextView) findViewById(R.id.device_type_tv);
		device_name_tv = (TextView) findViewById(R.id.device_name_tv);

		remaining_day_tv = (TextView) findViewById(R.id.remaining_day_tv);
		total_price_tv = (TextView) findViewById(R.id.total_price_tv);
		service_period_tv = (TextView) findViewById(R.id.service_period_tv);

		mAdapter = new MyGridAdapter(this);
		service_packet_gv.setAdapter(mAdapter);
	}

	/**
	 * Handles only the package list response. On server finish with success, the parsed comboList
	 * replaces the adapter's list. A non-success result gives no feedback, and any other state
	 * shows the server message if there is one.
	 */
	@Override
	public void finished(HttpRequestSate requestSate, String resultSate,
			String message, JSONObject jsonContent, JSONArray jsonArray) {
		if (requestSate == HttpRequestSate.SERVER_FINISH) {
			if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
				DeviceComboBean deviceBean = gson.fromJson(
						jsonContent.toString(), DeviceComboBean.class);
				if (deviceBean != null && deviceBean.content.comboList != null) {
					mAdapter.setCombos(deviceBean.content.comboList);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (message != null && !message.equals("")) {
				UIUtils.showShortToast(message);
			}
		}
	}

	/**
	 * Marks the tapped position as selected and redraws the grid so the highlight moves, then
	 * shows the package price. When both the expiration and comboTime are present, it shows the
	 * period from the current expiration to the extended date.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		submit_order_bt.setEnabled(true);

		mAdapter.setSeclection(position);
		mAdapter.notifyDataSetChanged();

		DeviceComboBean.DeviceCombo deviceCombo = mAdapter.getItem(position);
		total_price_tv.setText(deviceCombo.comboPrice + "元");

		if (!TextUtils.isEmpty(deviceInfo.expirationTime)
				&& !TextUtils.isEmpty(deviceCombo.comboTime)) {
			newExpirationTime = DateUtil.millisecond2ExpirationTime(
					deviceInfo.expirationTime, deviceCombo.comboTime);
			service_period_tv.setText(startTime + "~" + newExpirationTime);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_order_bt:
			// -1 is the adapter's no-selection value, so submitting before any tap only shows a
			// prompt.
			if (mAdapter.getSelectedItemId() == -1) {
				Toast.makeText(ServicePacketActivity.this,
						getString(R.string.please_select_service_packet),
						Toast.LENGTH_SHORT).show();
			} else {
				DeviceComboBean.DeviceCombo combo = mAdapter.getItem(mAdapter.selectedItemId);
				// The phone can still be empty if the personal-info request has not returned or
				// has failed, and this is reported as a network problem.
				if (TextUtils.isEmpty(userPhone)) {
					showShortToast("请检查网络");
				} else {
					createOrder(combo.comboID);
					// This dialog is dismissed by the order callback in createOrder.
					proDialog = ProgressDialog.show(
							ServicePacketActivity.this, "提交订单", "订单生成中....");
				}
			}
			break;
		}

	}

	/**
	 * Sends the order for the phone, the current device and the chosen combo. The callback first
	 * dismisses the progress dialog if it exists. On success with content, it passes the order as
	 * a serializable extra under the key order to PayWayActivity and finishes this screen. Missing
	 * content or a failed result shows an order-failed toast.
	 */
	private void createOrder(String comboID) {
		mHttpRequest.obtainCreateOrder(userPhone, deviceID, comboID,
				new HttpRequestWrap.IHttpRequestWrapCallback() {

					@Override
					public void finished(HttpRequestSate requestSate,
							String resultSate, String message,
							JSONObject jsonContent, JSONArray jsonArray) {
						if (proDialog != null) {
							proDialog.dismiss();
						}
						if (requestSate == HttpRequestSate.SERVER_FINISH) {
							if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
								CreateOrderBean createOrderBean = gson.fromJson(
										jsonContent.toString(),
										CreateOrderBean.class);
								if (createOrderBean != null
										&& createOrderBean.content != null) {
									Intent intent = new Intent(
											ServicePacketActivity.this,
											PayWayActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("order",
											createOrderBean.content);
									intent.putExtras(bundle);
									startActivity(intent);
									ServicePacketActivity.this.finish();
								} else {
									UIUtils.showShortToast("订单生成失败!!");
								}
							} else {
								UIUtils.showShortToast("订单生成失败!!");
							}
						} else {
							if (message != null && !message.equals("")) {
								UIUtils.showShortToast(message);
							}
						}

					}
				});
	}

	/**
	 * 获取个人用户信息
	 */
	private void obtainPersonalInfo(String deviceId) {
		// On success the content is written to CacheDataUtil.personalInfo, so later resumes take
		// the cached phone instead of requesting again, and userPhone is set for submitting.
		mHttpRequest.obtainPersonalInfo(deviceId,
				new HttpRequestWrap.IHttpRequestWrapCallback() {
					@Override
					public void finished(HttpRequestSate requestSate,
							String resultSate, String message,
							JSONObject jsonContent, JSONArray jsonArray) {
						if (requestSate == HttpRequestSate.SERVER_FINISH) {
							if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
								PersonalInfoBean bean = gson.fromJson(
										jsonContent.toString(),
										PersonalInfoBean.class);
								if (bean != null && bean.content != null) {
									CacheDataUtil.personalInfo = bean.content;
									userPhone = bean.content.userPhone;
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
	 * Grid adapter over the downloaded combos. The selection is stored as a position, not a combo,
	 * so after setCombos it refers to whatever item sits at that index.
	 */
	private class MyGridAdapter extends BaseAdapter {
		private List<DeviceComboBean.DeviceCombo> combos;
		private Context context;
		/**
		 * -1 means no package is selected.
		 */
		private int selectedItemId = -1;

		public MyGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list, as before the combo response arrives, yields an empty grid.
			return combos == null ? 0 : combos.size();
		}

		@Override
		public DeviceComboBean.DeviceCombo getItem(int position) {
			return combos == null ? null : combos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, and the selection is tracked by the same index.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their ViewHolder in the view tag, so child lookups happen only
			// when a row is first inflated.
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.service_packet_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.service_packet_item_bt = (Button) view
						.findViewById(R.id.service_packet_item_bt);
				viewHolder.service_packet_item_tv = (TextView) view
						.findViewById(R.id.service_packet_item_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			DeviceComboBean.DeviceCombo deviceCombo = getItem(position);
			if (deviceCombo != null) {
				// Only the selected position gets the selected background and text color. The else
				// branch resets recycled views that were previously highlighted.
				if (selectedItemId == position) {
					viewHolder.service_packet_item_bt
							.setBackgroundResource(R.drawable.service_packet_selected_button);
					viewHolder.service_packet_item_bt.setTextColor(ServicePacketActivity.this.getResources().getColor(R.color.service_packet_font2_color));

				} else {
					viewHolder.service_packet_item_bt
							.setBackgroundResource(R.drawable.service_packet_button);
					viewHolder.service_packet_item_bt.setTextColor(ServicePacketActivity.this.getResources().getColor(R.color.service_packet_font_color));
				
				}
				viewHolder.service_packet_item_bt.setText(deviceCombo.comboPrice
						+ "元");
				viewHolder.service_packet_item_tv.setText(deviceCombo.comboName);
			} else {
				view = null;
			}

			return view;
		}

		public class ViewHolder {
			public Button service_packet_item_bt;
			public TextView service_packet_item_tv;
		}

		public List<DeviceComboBean.DeviceCombo> getCombos() {
			return combos;
		}

		public void setCombos(List<DeviceComboBean.DeviceCombo> combos) {
			this.combos = combos;
		}

		/**
		 * Only records the position; callers must call notifyDataSetChanged to redraw the
		 * highlight.
		 */
		public void setSeclection(int position) {
			selectedItemId = position;

		}

		public int getSelectedItemId() {
			return selectedItemId;
		}
	}

}
