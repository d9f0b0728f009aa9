/*
 * Shows one order passed in the intent, either as an order detail with pay and cancel buttons or
 * as a payment result with a return-to-list button; the "pay_result_activity_type" extra picks the
 * mode. onCreate binds the views once, and each onResume reruns initData, which gets the user's
 * phone, fills the order fields and sets the status icon and buttons through setOrderStatus. In
 * result mode it may also upload invoice data kept in CacheDataUtil. Cancelling goes through a
 * confirm dialog to a server request whose answer comes back to this activity's own finished
 * method, and paying hands a rebuilt order to PayWayActivity.
 */
package com.jallerex.bsyjhnsitd.ui.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.CancelOrderBean;
import com.jallerex.bsyjhnsitd.entity.CreateOrderBean;
import com.jallerex.bsyjhnsitd.entity.OrderListBean;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;
import com.jallerex.bsyjhnsitd.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述:订单结果页面
 */
@SuppressLint("ResourceAsColor")
public class PayResultActivity extends BaseActivity implements View.OnClickListener,
		HttpRequestWrap.IHttpRequestWrapCallback {
	private ImageView pay_result_iv;
	private TextView pay_result_tv;
	private TextView pay_mode_tv;
	private TextView order_time_tv;
	private TextView order_no_tv;
	private Gson gson;
	private HttpRequest mHttpRequest;
	private OrderListBean.Order order;
	private TextView order_price_tv;
	private TextView order_describe_tv;
	/**
	 * Taken from CacheDataUtil or from the personal-info request; onClick refuses to cancel while
	 * it is empty.
	 */
	private String userPhone;
	private String deviceID;
	private boolean payResult;
	private String payResultMsg;
	private LinearLayout return_orderlist_ll;
	private LinearLayout pay_or_cancel_ll;
	/**
	 * Read again on every initData; "orderDetail" or "payResult", and leftClick checks it too.
	 */
	private String activityType;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the views are bound here; initData reads the TextView fields, so initView must run
		// before onResume.
		setContentView(R.layout.activity_pay_result);
		super.onCreate(savedInstanceState);
		
		initView();
	}

	/**
	 * On a success answer the parsed content goes into the shared CacheDataUtil.personalInfo, so
	 * later visits can skip this request, and the phone is copied for cancelling. A finished
	 * request with a non-success result shows nothing; other request states show the message only
	 * when it is not empty.
	 */
	private void obtainPersonalInfo(String deviceId) {
		mHttpRequest.obtainPersonalInfo(deviceId,new HttpRequestWrap.IHttpRequestWrapCallback() {
					@Override
					public void finished(HttpRequestSate requestSate,
							String resultSate, String message,
							JSONObject jsonContent, JSONArray jsonArray) {
						if (requestSate == HttpRequestSate.SERVER_FINISH) {
							if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
								PersonalInfoBean bean = gson.fromJson(jsonContent.toString(), 
										PersonalInfoBean.class);
								if(null!=bean&&bean.content!=null){
									CacheDataUtil.personalInfo=bean.content;
									userPhone=bean.content.userPhone;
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

	private void initData() {
		mHttpRequest = new HttpRequest();
		// Stays null when the preference has no value, and is passed on as it is.
		deviceID = PrefUtils.getString("ownDeviceId", null);
		//如果缓存了手机号,则不从服务器上获取
		if(CacheDataUtil.personalInfo!=null&&!TextUtils.isEmpty(CacheDataUtil.personalInfo.userPhone)){
			userPhone=CacheDataUtil.personalInfo.userPhone;
		}else{
			obtainPersonalInfo(deviceID);
		}
		gson = new Gson();
		order = (OrderListBean.Order) this.getIntent().getSerializableExtra("order");
		// Without an order nothing else on the page is filled: the user gets a toast, the page
		// closes and MainActivity opens.
		if (order == null) {
			Toast.makeText(this, "获取订单信息失败", Toast.LENGTH_SHORT).show();
			finish();
			openActivity(MainActivity.class);
			return ;
		}
		activityType = getIntent().getStringExtra("pay_result_activity_type");
		//由订单详情页面跳转过来
		if (TextUtils.equals(activityType, "orderDetail")) {
			setTitleResId(R.string.order_detail);
			findViewById(R.id.return_orderlist_ll).setVisibility(View.GONE);
			findViewById(R.id.pay_or_cancel_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.cancel_order_bt).setOnClickListener(this);
			findViewById(R.id.submit_pay_bt).setOnClickListener(this);
		} else if(TextUtils.equals(activityType, "payResult")){
			setLeftTitleRes(R.string.close);
			setTitleResId(R.string.pay_result);
			payResult = getIntent().getBooleanExtra("payResult", false);
			payResultMsg = getIntent().getStringExtra("payResultMsg");
			findViewById(R.id.return_orderlist_bt).setOnClickListener(this); //返回订单列表
			findViewById(R.id.return_orderlist_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.pay_or_cancel_ll).setVisibility(View.GONE);
			// The invoice goes out only in result mode, while the shared flag is set and the
			// status is "1" or "3", the same codes setOrderStatus treats as paid.
			if(CacheDataUtil.issueInvoiceFlag){
				if("1".equals(order.orderStatus)||"3".equals(order.orderStatus)){
					issueInvoice();
				}
			}
		}else{
			// A missing or unknown type is handled like a missing order.
			setTitleResId(R.string.pay_result);
			Toast.makeText(this, "获取订单信息失败", Toast.LENGTH_SHORT).show();
			finish();
			openActivity(MainActivity.class);
			return ;
		}
		// setOrderStatus runs after the mode branch so it can change the layout chosen there; for
		// example, status "1" in detail mode hides the pay_or_cancel_ll row that was just made
		// visible.
		String showTime = DateUtil.millisecond2OrderTime(order.createTime);
		order_time_tv.setText(showTime);
		order_no_tv.setText(order.outTradeNo);
		order_price_tv.setText(order.totalFee);
		order_describe_tv.setText(order.orderDescribe);
		pay_mode_tv.setText(order.payMode);
		setOrderStatus(order.orderStatus);
	}

	/**
	 * 
	 * 完成发票的开具
	 */
	private void issueInvoice() {
		// Cleared before the request, so a resume before the answer does not send it again.
		CacheDataUtil.issueInvoiceFlag=false;
		// Sends CacheDataUtil.issueInvoiceParam; whatever the outcome, the callback shows a toast
		// and then clears both the flag and the parameter.
		mHttpRequest.issueInvoice(CacheDataUtil.issueInvoiceParam, new HttpRequestWrap.IHttpRequestWrapCallback(){
			@Override
			public void finished(HttpRequestSate requestSate,
					String resultSate, String message, JSONObject jsonContent,
					JSONArray jsonArray) {
				if (requestSate == HttpRequestSate.SERVER_FINISH) {
					if (resultSate.equals(CommonAttribute.HttpStateSuccess)) { //开具成功
						showShortToast("发票信息已上传");
					}else{
						showShortToast("发票信息上传失败");
					}
				}else{
					showShortToast("发票信息上传失败");
				}
				CacheDataUtil.issueInvoiceFlag=false;
				CacheDataUtil.issueInvoiceParam=null;
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the intent is read again, the phone lookup may repeat and the
		// invoice check repeats while the shared flag is still set; issueInvoice clears it.
		initData();
	}

	/**
	 * Sets the icon, text and button state from the numeric status code. A null or empty code
	 * changes nothing, and an unlisted number reaches default, which leaves the layout as the mode
	 * branch set it.
	 */
	private void setOrderStatus(String orderStatus) {
		//	订单状态
		if (!TextUtils.isEmpty(orderStatus)) {
			Log.i("TAG", "orderStatus:"+orderStatus);
			switch (Integer.parseInt(orderStatus)) {
			case 1: //付款成功
			// "3" falls through to the same handling as "1", so both count as paid: both buttons
			// are disabled and their row is hidden.
			case 3:
				findViewById(R.id.cancel_order_bt).setEnabled(false);
				findViewById(R.id.submit_pay_bt).setEnabled(false);
				findViewById(R.id.pay_or_cancel_ll).setVisibility(View.GONE);
				pay_result_tv.setText(R.string.order_status_pay_success);
				pay_result_iv.setImageResource(R.drawable.order_detail_pay_success);
				break;
			// Failed (2) and unpaid (0) keep the button row and enable both buttons; expired (-1)
			// hides the row like a paid order.
			case 2: //付款失败
				pay_result_tv.setText(R.string.order_status_pay_fail);
				pay_result_iv.setImageResource(R.drawable.order_detail_pay_fail);
				findViewById(R.id.cancel_order_bt).setEnabled(true);
				findViewById(R.id.submit_pay_bt).setEnabled(true);
				break;
			case -1://过期失效
				pay_result_tv.setText(R.string.order_status_expire);
				pay_result_iv.setImageResource(R.drawable.order_detail_pay_fail);
				findViewById(R.id.pay_or_cancel_ll).setVisibility(View.GONE);
				findViewById(R.id.cancel_order_bt).setEnabled(false);
				findViewById(R.id.submit_pay_bt).setEnabled(false);
				break;
			case 0: //0未付款
				pay_result_tv.setText(R.string.order_status_pay_nopay);
				pay_result_iv.setImageResource(R.drawable.order_detail_pay_fail);
				findViewById(R.id.cancel_order_bt).setEnabled(true);
				findViewById(R.id.submit_pay_bt).setEnabled(true);
				break;
			default:
				break;
			}
		}
	}

	private void initView() {
		//支付信息
		pay_mode_tv =(TextView) findViewById(R.id.pay_mode_tv);
		order_time_tv =(TextView) findViewById(R.id.order_time_tv);
		order_no_tv =(TextView) findViewById(R.id.order_no_tv);
		order_price_tv =(TextView) findViewById(R.id.order_price_tv);
		order_describe_tv =(TextView) findViewById(R.id.order_describe_tv);
		pay_result_iv =(ImageView) findViewById(R.id.pay_result_iv);
		pay_result_tv =(TextView) findViewById(R.id.pay_result_tv);
		return_orderlist_ll = (LinearLayout) findViewById(R.id.return_orderlist_ll);
		pay_or_cancel_ll = (LinearLayout) findViewById(R.id.pay_or_cancel_ll);
	}
	@Override
	protected void leftClick() {
		super.leftClick();
		// The base handling runs first; in result mode the order list is opened as well.
		if(TextUtils.equals(activityType, "payResult")){
			startActivity(new Intent(this,OrderListActivity.class));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_order_bt: //取消订单
			// The phone is still empty when the cache had none and the server lookup has not
			// succeeded, so the toast points at the network.
			if(TextUtils.isEmpty(userPhone)||TextUtils.isEmpty(order.outTradeNo)){
				showShortToast("请检查网络!");
				return ;
			}
			showMyDialog();
			break;
		case R.id.submit_pay_bt: //提交支付
			// PayWayActivity gets a CreateOrder under the "order" key, not the OrderListBean.Order
			// this page received.
			Intent intent=new Intent(this,PayWayActivity.class);
			if(order==null){
				Toast.makeText(PayResultActivity.this, "获取订单失败!!", Toast.LENGTH_SHORT).show();
				finish();
				return ;
			}
			CreateOrderBean.CreateOrder tempOrder = obtainCreateOrder();
			Bundle mBundle =new Bundle();
			mBundle.putSerializable("order", tempOrder);
			intent.putExtras(mBundle);
			startActivity(intent);
			break;
		case R.id.return_orderlist_bt:
			startActivity(new Intent(this,OrderListActivity.class));
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Copies six fields across, with orderDescribe becoming body; any other CreateOrder fields
	 * keep their defaults.
	 */
	private CreateOrderBean.CreateOrder obtainCreateOrder(){
		CreateOrderBean.CreateOrder createOrder = new CreateOrderBean.CreateOrder();
		createOrder.outTradeNo = order.outTradeNo;
		createOrder.body = order.orderDescribe;
		createOrder.createTime = order.createTime;
		createOrder.subject = order.subject;
		createOrder.totalFee = order.totalFee;
		createOrder.overtime = order.overtime;
		return createOrder;
	}
	
	private void showMyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("取消订单");
		builder.setMessage("是否要取消订单?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This activity is the callback, so the server answer arrives in finished below.
				mHttpRequest.cancelOrder(userPhone, order.outTradeNo, PayResultActivity.this);
				dialog.dismiss();
			}
		});
		// With a null listener the negative button only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	@Override
	public void finished(HttpRequestSate requestSate, String resultSate,
			String message, JSONObject jsonContent, JSONArray jsonArray) {
		if (requestSate == HttpRequestSate.SERVER_FINISH) {
			if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
				CancelOrderBean cancelOrderBean = gson.fromJson(jsonContent.toString(), CancelOrderBean.class);
				// Only a parsed answer with cancelStatus "success" closes the page; any other
				// answer shows the retry toast. A finished request with a non-success result shows
				// nothing at all.
				if(cancelOrderBean!=null&&TextUtils.equals(cancelOrderBean.content.cancelStatus,"success")){
					//通知订单列表刷新
					setResult(1);
					finish();
				} else{
					Toast.makeText(PayResultActivity.this, "取消订单失败,请重试!!", Toast.LENGTH_SHORT).show();
				}
			} 
		} else {
			// For other request states the server message is preferred, and the generic retry text
			// is shown when it is empty.
			if (message != null && !message.equals("")) {
				UIUtils.showShortToast(message);
			} else{
				Toast.makeText(PayResultActivity.this, "取消订单失败,请重试!!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
