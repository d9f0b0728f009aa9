/*
 * Runs the checkout screen for one order: the user picks Alipay, WeChat Pay or UnionPay, can ask
 * for an invoice, and then pays. onCreate loads the order from the launching intent and fills the
 * summary; the confirm button goes through checkInputData and confirmPay. confirmPay builds
 * myOrder from the order and sends it to one of three paths. Alipay signs an order string and pays
 * on a worker thread. WeChat and UnionPay first fetch server data over HttpRequest, and their
 * callbacks post to mHandler, which starts the SDK on the main thread. Results come back through
 * mHandler, onActivityResult or onNewIntent; payFlag is shared by all paths and blocks a second
 * payment while one is running.
 */
package com.jallerex.bsyjhnsitd.ui.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.config.Urls;
import com.jallerex.bsyjhnsitd.entity.CItem;
import com.jallerex.bsyjhnsitd.entity.CreateOrderBean;
import com.jallerex.bsyjhnsitd.entity.IssueInvoiceParam;
import com.jallerex.bsyjhnsitd.entity.OrderListBean;
import com.jallerex.bsyjhnsitd.entity.PayInfo;
import com.jallerex.bsyjhnsitd.entity.UnionpayTNBean;
import com.jallerex.bsyjhnsitd.entity.WechatPayBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.InetAddressUtl;
import com.jallerex.bsyjhnsitd.utils.MLogFactory;
import com.jallerex.bsyjhnsitd.utils.UIUtils;
import com.jallerex.bsyjhnsitd.utils.WechatUtil;
import com.jallerex.bsyjhnsitd.utils.pay.PayResult;
import com.jallerex.bsyjhnsitd.utils.pay.SignUtils;
import com.jallerex.config.PayCommonAttribute;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles both the pay-way row taps and the invoice checkbox, so onClick and onCheckedChanged are
 * the two entry points for user input on this screen.
 */
public class PayWayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView tv_title_back;
	private TextView order_time_tv;
	private TextView order_no_tv;
	private TextView order_price_tv;
	private TextView need_order_price_tv;
	private Button confirm_pay_bt;
	private ImageView alipay_select_iv;
	private ImageView chinabank_select_iv;
	private ImageView wechat_select_iv;
	private ProgressDialog proDialog;
	/**
	 * The order passed in by the launching intent; null means initData could not read it, and
	 * confirmPay checks this again before paying.
	 */
	private CreateOrderBean.CreateOrder order;
	/**
	 * Built by createOrder from order on the first confirm and then reused; the result screens and
	 * the WeChat cache receive this object, with payMode and orderStatus filled in.
	 */
	private OrderListBean.Order myOrder;
	/**
	 * Prepay data from the server, kept after the first fetch so that a second WeChat attempt
	 * skips the request and goes straight to startWechatPay.
	 */
	private WechatPayBean.WechatPay wechatPay;
	/** 签约合作者身份ID */
	public final String PARTNER = PayCommonAttribute.partner();
	/** 签约卖家ID，与合作者身份ID相同 */
	public final String SELLER = PARTNER;
	/** 商户RSA私钥 */
	public final String RSA_PRIVATE = PayCommonAttribute.rsaPrivate();
	/** 支付宝公钥 */
	public final String RSA_PUBLIC = PayCommonAttribute.rsaPublic();
	
	private static final int ALIPAY_SDK_PAY_FLAG = 1;
	private static final int ALIPAY_SDK_CHECK_FLAG = 2;
	protected static final int UNIONPAY_PAY_FLAG = 3;
	private static final int WECHAT_PAY_FLAG = 4;
	private String payResultMsg = null;
	private boolean payResultFlag = false;
	/**
	 * Holds the view id of the chosen row (alipay_rl, wechat_rl or chinabank_rl); -1 means none is
	 * chosen yet and the confirm click only shows a toast.
	 */
	private int payWayId = -1;
	private Intent intent = null;
	/**
	 * Set in confirmPay before alipay runs, and read by getOrderInfo for the out_trade_no field.
	 */
	private String outTradeNo;
	private String spbillIp;
	private HttpRequest mHttpRequest;
	private Gson gson;
	/** 银联交易流水号 */
	private String tn;
	/** 发票抬头 */
	private EditText et_invoice_title;
	/** 邮寄地址 */
	private EditText et_mailing_address;
	/** 发票类型 */
	private Spinner sp_invoice_type;
	private ArrayAdapter<CItem> spinnerAdapter;
	/** 是否开发票 */
	private CheckBox cb_issue_invoice;
	/** 发票布局 */
	private LinearLayout ll_invoice;
	
	/**
	 * True while a payment attempt is running, so further confirm clicks are ignored. Each path
	 * clears it at its own end: in the Alipay handler, before the WeChat call, or in the UnionPay
	 * callback.
	 */
	private boolean payFlag = false;
	
	private IWXAPI api;

	static{  
        // Runs once when the class is first initialized, so the native library is loaded before
        // any instance field such as PARTNER is evaluated.
        System.loadLibrary("seller");
    }	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate.
		setContentView(R.layout.activity_pay_way);
		super.onCreate(savedInstanceState);
		mHttpRequest = new HttpRequest();
		gson = new Gson();
		
		// The registered api is used later by WechatUtil's install check and by sendReq in
		// startWechatPay.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// initView must run first: initData writes into the text views it finds, and initListener
		// uses confirm_pay_bt and cb_issue_invoice, which would still be null otherwise.
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents tagged WECHAT_PAY_BACK are handled; any other new intent is passed to super
		// and ignored here.
		if(TextUtils.equals(intent.getStringExtra("flag"), "WECHAT_PAY_BACK")){
			String errStr = intent.getStringExtra("errStr");
			// A missing errCode defaults to -2, the same value that is treated as a cancel, so a
			// reply with no code counts as cancelled.
			int errCode = intent.getIntExtra("errCode", -2);
			MLogFactory.i(TAG, "errStr" + errStr + ",errCode" + errCode);
			// Clears the guard whatever errCode is, so the user can press confirm again after
			// returning from WeChat.
			this.payFlag = false;
			if (errCode == -2) {
				showShortToast("支付被取消");
				// Drops the order that startWechatPay cached, since this attempt did not go
				// through.
				CacheDataUtil.order = null;
			}
		}
	}

	@Override
	protected void leftClick() {
		super.leftClick();
		openActivity(OrderListActivity.class);
	}

	/**
	 * Packs myOrder and the current payResultFlag and payResultMsg into an intent for
	 * PayResultActivity. The Alipay handler and onActivityResult build the same extras inline.
	 */
	private void startNewActivity() {
		intent = new Intent(this, PayResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", myOrder);
		intent.putExtras(bundle);
		intent.putExtra("payResult", payResultFlag);
		intent.putExtra("payResultMsg", payResultMsg);
		intent.putExtra("pay_result_activity_type", "payResult");//直接启动支付结果activity
		startActivity(intent);
	}

	private void initListener() {
		findViewById(R.id.alipay_rl).setOnClickListener(this);
		findViewById(R.id.chinabank_rl).setOnClickListener(this);
		findViewById(R.id.wechat_rl).setOnClickListener(this);
		confirm_pay_bt.setOnClickListener(this);
		cb_issue_invoice.setOnCheckedChangeListener(this);
	}

	private void initData() {
		order = (CreateOrderBean.CreateOrder)getIntent().getSerializableExtra("order");
		// With no order, MainActivity is opened but this screen is not finished; confirmPay checks
		// order again for that reason.
		if(null == order){
			Toast.makeText(this, "获取订单数据失败", Toast.LENGTH_SHORT).show();
			openActivity(MainActivity.class);
		}else{
			order_no_tv.setText(order.outTradeNo);
			order_price_tv.setText(order.totalFee + "元");
			need_order_price_tv.setText(order.totalFee + "元");
			if(!TextUtils.isEmpty(order.createTime)){
				String orderTime = DateUtil.millisecond2OrderTime(order.createTime);
				order_time_tv.setText(orderTime);
			}
		}
	}

	private void initView() {
		setTitleResId(R.string.select_pay_way);
		confirm_pay_bt = (Button) findViewById(R.id.confirm_pay_bt);
		// Confirm stays disabled until settingPayWay records a choice.
		confirm_pay_bt.setEnabled(false);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		tv_title_back.setText("关闭");
		order_time_tv = (TextView) findViewById(R.id.order_time_tv);
		order_no_tv = (TextView) findViewById(R.id.order_no_tv);
		order_price_tv = (TextView) findViewById(R.id.order_price_tv);
		need_order_price_tv = (TextView) findViewById(R.id.need_order_price_tv);
		alipay_select_iv = (ImageView) findViewById(R.id.alipay_select_iv);
		chinabank_select_iv = (ImageView) findViewById(R.id.chinabank_select_iv);
		wechat_select_iv = (ImageView) findViewById(R.id.wechat_select_iv);
		
		ll_invoice = (LinearLayout) findViewById(R.id.ll_invoice);
		sp_invoice_type = (Spinner) findViewById(R.id.sp_invoice_type);
		et_invoice_title = (EditText) findViewById(R.id.et_invoice_title);
		et_mailing_address = (EditText) findViewById(R.id.et_mailing_address);
		// The adapter shows the two items from obtainInvoiceSpData, so position 0 is personal
		// ("0") and position 1 is company ("1").
		spinnerAdapter =
		        new ArrayAdapter<CItem>(this, R.layout.myspinner, obtainInvoiceSpData());
		sp_invoice_type.setAdapter(spinnerAdapter);
		cb_issue_invoice = (CheckBox) findViewById(R.id.cb_issue_invoice);
		
		sp_invoice_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CItem cItem = spinnerAdapter.getItem(position);
				// Type "0" hides the title field because checkInputData only requires a title for
				// type "1".
				if("0".equals(cItem.GetID())){
					et_invoice_title.setVisibility(View.GONE);//个人 发票抬头隐藏掉
				}else if("1".equals(cItem.GetID())){
					et_invoice_title.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private List<CItem> obtainInvoiceSpData() {
		List<CItem> list = new ArrayList< CItem>();
		list.add(new CItem("0","个人"));
		list.add(new CItem("1","公司"));
		return list;
	}
	
	/**
	 * Marks the chosen row's icon as selected and resets the other two, then stores the id in
	 * payWayId. An id matching no row still sets payWayId and enables the button.
	 */
	private void settingPayWay(int id) {
		if (id == R.id.alipay_rl) {
			alipay_select_iv.setImageResource(R.drawable.order_detail_pay_success);
			chinabank_select_iv.setImageResource(R.drawable.order_pay_normal);
			wechat_select_iv.setImageResource(R.drawable.order_pay_normal);
		} else if(id == R.id.wechat_rl) {
			alipay_select_iv.setImageResource(R.drawable.order_pay_normal);
			chinabank_select_iv.setImageResource(R.drawable.order_pay_normal);
			wechat_select_iv.setImageResource(R.drawable.order_detail_pay_success);
		}else if(id == R.id.chinabank_rl){
			alipay_select_iv.setImageResource(R.drawable.order_pay_normal);
			chinabank_select_iv.setImageResource(R.drawable.order_detail_pay_success);
			wechat_select_iv.setImageResource(R.drawable.order_pay_normal);
		}
		payWayId = id;//选中的支付方式
		confirm_pay_bt.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_rl:
			settingPayWay(v.getId());
			break;
		case R.id.wechat_rl:
			settingPayWay(v.getId());
			break;
		case R.id.chinabank_rl:
			settingPayWay(v.getId());
			break;
		case R.id.confirm_pay_bt:
			if (payWayId == -1) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			}else{
				// The flag is set before validation so that a fast second tap cannot start a
				// second attempt. It is cleared again on invalid input because confirmPay never
				// runs in that case.
				if(!payFlag){
					this.payFlag = true;
					if(checkInputData()){
						confirmPay();
					}else{
						this.payFlag = false;
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 校验发票信息
	 */
	private boolean checkInputData() {
		boolean rs = true;
		boolean issue_invoice_cb = cb_issue_invoice.isChecked();
		// An invoice from an earlier try is not sent unless the box is ticked now.
		CacheDataUtil.issueInvoiceFlag = false;
		CacheDataUtil.issueInvoiceParam = null;
		if (issue_invoice_cb) {
			 CItem cItem = (CItem) sp_invoice_type.getSelectedItem();
			 String invoiceType = cItem.GetID();
			 // The title is read even for a personal invoice, whose field is hidden, so any text
			 // typed before switching types is still sent.
			 String invoiceTitle = et_invoice_title.getText().toString().trim();
			 if("1".equals(invoiceType) && TextUtils.isEmpty(invoiceTitle)){
				 showShortToast("请输入发票抬头");
				 rs = false;
			 }else{
				 String mailingAddress = et_mailing_address.getText().toString().trim();
				 if(TextUtils.isEmpty(mailingAddress)){
					 showShortToast("请输入邮寄地址");
					 rs = false;
				 }else{
					 IssueInvoiceParam param = new IssueInvoiceParam();
					 param.method = CommonAttribute.Http_issueInvoice;
					 param.content.invoiceTitle = invoiceTitle;
					 param.content.invoiceType = invoiceType;
					 param.content.mailingAddress = mailingAddress;
					 // Ties the invoice to the order by its trade number, which is why order must
					 // be non-null here.
					 param.content.outTradeNo = order.outTradeNo;
					 CacheDataUtil.issueInvoiceFlag = true;
					 CacheDataUtil.issueInvoiceParam = param;
				 }
			 }
		}
		return rs;
	}

	private void confirmPay() {
		if(null == order){//防止订单数据遗失
			Toast.makeText(this, "获取订单信息失败,请重新下单或去订单列表里进行支付!!", Toast.LENGTH_SHORT).show();
		}else{
			String overTime = order.overtime;
			outTradeNo = order.outTradeNo;
			String price = order.totalFee;
			String subject = order.subject ;
			String body =  order.body;
			// myOrder is built only on the first confirm; later attempts keep the payMode and
			// orderStatus already written to it.
			if(null == myOrder){
				createOrder(order);
			}
			switch(payWayId){
				case R.id.alipay_rl ://支付宝
					myOrder.payMode = "支付宝";
					alipay(subject,body,price,overTime);
					break;
				case R.id.wechat_rl://微信
					// If WeChat is missing or unsupported, the guard is cleared and a hint shown,
					// and no payment starts.
					if(!WechatUtil.isWXAppInstalledAndSupported(this, api)){
						this.payFlag = false;
						showShortToast(R.string.wechat_no_install_hint);
					}else{
						// The guard is cleared before the async fetch, so during the WeChat
						// request only the progress dialog blocks further taps.
						this.payFlag = false;
						myOrder.payMode = "微信";
						wechatPay();
					}
					break;
				case R.id.chinabank_rl ://银联
					// This dialog is dismissed by the UnionPay callback, or by chinabankPay when a
					// tn is already held.
					proDialog = ProgressDialog.show(PayWayActivity.this, "确认付款", "生成银行流水号,请稍后....");
					myOrder.payMode = "银联";
					chinabankPay(outTradeNo,price);
					break;
			}
		}
	}
	/**
	 * 微信支付
	 */
	private void wechatPay() {
		// The address is looked up only once and then kept in spbillIp.
		if(TextUtils.isEmpty(spbillIp)){
			spbillIp = InetAddressUtl.getLocalIpAddress();
		}
		// Without cached prepay data a request is made and its callback posts WECHAT_PAY_FLAG;
		// otherwise the message is posted right away.
		if(wechatPay == null){
			proDialog = ProgressDialog.show(PayWayActivity.this, "确认付款", "获取微信支付信息,请稍后....");
			obtainWechatPay();
		}else{
			mHandler.sendEmptyMessage(WECHAT_PAY_FLAG);
		}
	}

	private void obtainWechatPay() {
		/** 支付金额。单位：分 */
		int txnAmt = Math.round(Float.parseFloat(order.totalFee) * 100);
		/** 客户端ip地址 */
		spbillIp = "";
		mHttpRequest.obtainWechatPayInfo("" + txnAmt,spbillIp,order.outTradeNo,new HttpRequestWrap.IHttpRequestWrapCallback() {
			@Override
			public void finished(HttpRequestSate requestSate, String resultSate, String message,JSONObject jsonContent,JSONArray jsonArray) {
				// The dialog is dismissed first so it closes on every outcome, success or failure.
				if(proDialog != null){
					proDialog.dismiss();
				}
				if(requestSate == HttpRequestSate.SERVER_FINISH){
					if(resultSate.equals(CommonAttribute.HttpStateSuccess)){
						// Only a successful server state with a non-null content object fills
						// wechatPay; every other branch leaves it null, so the next attempt
						// fetches again.
						WechatPayBean wechatPayBean =  gson.fromJson(jsonContent.toString(), WechatPayBean.class);
						if(wechatPayBean != null && wechatPayBean.content != null){
							wechatPay = wechatPayBean.content;
							mHandler.sendEmptyMessage(WECHAT_PAY_FLAG);
						}else{
							UIUtils.showShortToast("微信支付信息获取失败!!");
						}
					}else{
						UIUtils.showShortToast("微信支付信息获取失败!!");
					}
				}else{
					UIUtils.showShortToast("微信支付信息获取失败!!");
				}
				// Runs on every outcome, so a failed fetch leaves the confirm button usable again.
				payFlag = false;
			}
		});
	}
	
	/**
	 * 银联支付
	 */
	private void chinabankPay(String outTradeNo,String price) {
		// Empty trade number or price aborts with a toast and clears the guard; the progress
		// dialog opened in confirmPay is not dismissed on this branch.
		if(TextUtils.isEmpty(outTradeNo) || TextUtils.isEmpty(price)){
			this.payFlag = false;
			Toast.makeText(this, "获取订单信息失败,请重新下单或去订单列表里进行支付!!", Toast.LENGTH_SHORT).show();
		}else{
			// Same yuan-to-fen rounding as the WeChat path: "0.1" gives about 10.0000001, which
			// rounds to "10".
			float priceInt = Float.parseFloat(price) * 100;
			price = "" + Math.round(priceInt);
			// When no tn is held, the request is async, so tn is still empty at the check below
			// and the callback posts UNIONPAY_PAY_FLAG instead.
			if(TextUtils.isEmpty(tn)){//tn 还没有获取到
				obtainUnionpayTN(outTradeNo, price);
			}else{
				if (proDialog != null) {
					proDialog.dismiss();
				}
				payFlag = false;
			}
			// Only reached with a tn when one was cached from an earlier attempt; the control is
			// then launched again with the same tn.
			if(!TextUtils.isEmpty(tn)){
				mHandler.sendEmptyMessage(UNIONPAY_PAY_FLAG);
			}
		}
		
	}

	private void obtainUnionpayTN(String outTradeNo, String price) {
		mHttpRequest.obtainUnionpayTN(outTradeNo,price,new HttpRequestWrap.IHttpRequestWrapCallback() {
			@Override
			public void finished(HttpRequestSate requestSate, String resultSate, String message,JSONObject jsonContent,JSONArray jsonArray) {
				if(proDialog != null){
					proDialog.dismiss();
				}
				if(requestSate == HttpRequestSate.SERVER_FINISH){
					if(resultSate.equals(CommonAttribute.HttpStateSuccess)){
						UnionpayTNBean unionpayTNBean =  gson.fromJson(jsonContent.toString(), UnionpayTNBean.class);
						if(unionpayTNBean != null && unionpayTNBean.content != null){
							// Only respCode "00" is accepted; the tn is then cached in the field
							// for later attempts, and the UnionPay control is launched.
							if(TextUtils.equals(unionpayTNBean.content.respCode, "00")){
								tn = unionpayTNBean.content.tn;
								mHandler.sendEmptyMessage(UNIONPAY_PAY_FLAG);
							}else{
								UIUtils.showShortToast("银联流水号获取失败!!");
							}
						}else{
							UIUtils.showShortToast("银联流水号获取失败!!");
						}
					}else{
						UIUtils.showShortToast("银联流水号获取失败!!");
					}
				}else{
					UIUtils.showShortToast("银联流水号获取失败!!");
				}
				payFlag = false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the string the UnionPay control returns under "pay_result". A null data intent
		// is ignored, and a cancel shows a toast without opening the result screen.
		if (data != null) {
			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				payResultMsg = "支付成功";
				payResultFlag = true;
				// Order status "1" goes with the success message and "2" with the failure message,
				// in this method and in the Alipay handler.
				myOrder.orderStatus = "1";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				myOrder.orderStatus = "2";
				payResultMsg = "支付失败";
			} else if (str.equalsIgnoreCase("cancel")) {
				Toast.makeText(this, "支付被取消", Toast.LENGTH_SHORT).show();
				// Returns before the result screen is opened, so cancelling leaves the user on
				// this screen to try again.
				return;
			}
			intent = new Intent(this, PayResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", myOrder);
			intent.putExtras(bundle);
			intent.putExtra("payResult", payResultFlag);
			intent.putExtra("payResultMsg", payResultMsg);
			intent.putExtra("pay_result_activity_type", "payResult");//直接启动支付结果activity
			startActivity(intent);
			
			//弹出支付结果提示
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			builder.create().show();
		}

	}

	/**
	 * Copies the fields the result screens read from the creation order into a list-style order;
	 * the order body becomes orderDescribe. payMode and orderStatus are left unset and filled in
	 * later by the pay paths.
	 */
	private void createOrder(CreateOrderBean.CreateOrder order) {
		myOrder = new OrderListBean.Order();
		myOrder.createTime = order.createTime;
		myOrder.outTradeNo = order.outTradeNo;
		myOrder.subject = order.subject;
		myOrder.orderDescribe = order.body;
		myOrder.totalFee = order.totalFee;
		myOrder.overtime = order.overtime;
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there. The worker
	 * threads in alipay and check, and the HTTP callbacks, post here to touch views and start SDK
	 * screens.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，用支付宝公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				MLogFactory.i(TAG, "PayWay:resultStatus:"
						+ resultStatus);
				MLogFactory.i(TAG, "PayWay:resultInfo:"
						+ resultInfo);
				
				// Status "9000" is not trusted alone: alipayVerify must also confirm the signed
				// result before the order is marked as paid.
				if (TextUtils.equals(resultStatus, "9000")) {
					String verifyMsg = alipayVerify(resultInfo);
					if(TextUtils.equals("true", verifyMsg)){
						Toast.makeText(PayWayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						payResultMsg = "支付成功";
						payResultFlag = true;
						myOrder.orderStatus = "1";
					}else{
						Toast.makeText(PayWayActivity.this, verifyMsg, Toast.LENGTH_SHORT).show();
						myOrder.orderStatus = "2";
						payResultMsg = "支付失败";
					}
					myOrder.payMode = "支付宝";
					intent = new Intent(PayWayActivity.this, PayResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", myOrder);
					intent.putExtras(bundle);
					intent.putExtra("payResult", payResultFlag);
					intent.putExtra("payResultMsg", payResultMsg);
					intent.putExtra("pay_result_activity_type", "payResult");//直接启动支付结果activity
					startActivity(intent);
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(PayWayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayWayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 其他值判断为支付失败
					Toast.makeText(PayWayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				// Cleared for every status, so each Alipay result re-enables confirm.
				payFlag = false;
				break;
			}
			case ALIPAY_SDK_CHECK_FLAG: {
				Toast.makeText(PayWayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case UNIONPAY_PAY_FLAG :{
				// Starts the UnionPay control with the cached tn; its result comes back through
				// onActivityResult.
				UPPayAssistEx.startPayByJAR(PayWayActivity.this, PayActivity.class, null, null, tn, "00");
				break;
			}
			case WECHAT_PAY_FLAG :{
				startWechatPay();
				break;
			}
			default:
				break;
			}
		};
	};
	
	private void startWechatPay() {
		// The order is cached in CacheDataUtil before sendReq, and onNewIntent clears this cache
		// when WeChat reports a cancel.
		CacheDataUtil.order = myOrder;//缓存订单
		PayReq payReq = new PayReq();
		payReq.appId = "YOUR_WECHAT_APP_ID"; // 应用ID
		payReq.partnerId = "YOUR_WECHAT_PARTNER_ID"; // 商户号
		payReq.prepayId = wechatPay.prepay_id; // 预支付交易会话ID
		payReq.nonceStr = wechatPay.nonce_str; // 随机字符串
		payReq.timeStamp = wechatPay.timestamp;// 时间戳
		// The nonce, timestamp, prepay id and sign all come from the server's wechatPay; only the
		// package value is fixed here.
		payReq.packageValue = "Sign=WXPay";
		payReq.sign = wechatPay.sign;
		MLogFactory.e(TAG, "sign:"+payReq.sign);
		api.sendReq(payReq);
	}
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void alipay(String subject,String body,String price,String overTime) {
		String orderInfo = getOrderInfo(subject,body,price,overTime);
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On an encoding failure the guard is cleared, but the payment still goes ahead with
			// the sign not URL-encoded.
			payFlag = false;
		}
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayWayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = ALIPAY_SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * check whether the device has authentication alipay account.</br>
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayWayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = ALIPAY_SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}
	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	@SuppressWarnings("unused")
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject,String body,String price,String overTime) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Urls.getNotifyUrl()+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"UTF-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"" + overTime + "\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// 购买数量
		orderInfo += "&quantity=" + "\"1\"";

		return orderInfo ;
	}
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with the private key held in RSA_PRIVATE; the result is raw and alipay URL-encodes
		// it afterwards.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * 支付宝支付验签
	 * @param resultInfo
	 * @return 验签通过返回"true"，否则返回失败提示
	 */
	private String alipayVerify(String resultInfo) {
		String msg = "支付失败";
		if(!TextUtils.isEmpty(resultInfo)){
			int signTypeIndex = resultInfo.indexOf("&sign_type=");
			if(signTypeIndex >= 0){
				String staySign = resultInfo.substring(0, resultInfo.indexOf("&sign_type="));
				PayInfo payInfo = getPayInfo(resultInfo);
				if((payInfo != null) && (!TextUtils.isEmpty(payInfo.getSign()))
						&& TextUtils.equals("true", payInfo.getSuccess())
						&& SignUtils.verify(staySign, payInfo.getSign(), RSA_PUBLIC,payInfo.get_input_charset())
						){
					msg = "true";
				}
			}
			
		}
		return msg;
	}

	/**
	 * 获取支付宝返回信息对象，按 key=value 调用对应的 setter
	 * @param mStrResult
	 * @return
	 */
    private PayInfo getPayInfo(String mStrResult ){
        PayInfo info = null;
        try {
            String[] results = mStrResult.split("&");
            info = new PayInfo();
            
            Method[] methods = info.getClass().getDeclaredMethods();
            Map<String , Boolean> methodMap = new HashMap<String, Boolean>();
            for ( Method method : methods){
            	methodMap.put(method.getName(), true);
            }
            for(String result : results ){
            	if(null != result && !result.equals("")){
            		int position = result.indexOf("=");
            		if(position > 0 && position != (result.length() - 1)){
            			// Splits only at the first "=", so a value that contains "=" itself, such
            			// as a padded sign, stays whole.
            			String[] tmp = new String[]{result.substring(0, position) , result.substring(position + 1)};
            			int ch = tmp[0].charAt(0);
            			if(ch >= 'a' && ch <= 'z'){
            				// Subtracting 32 turns a lower-case ASCII letter into its upper-case
            				// form; a first character outside a-z is left as it is.
            				ch -= 32;
            			}
            			String fieldName = (char) ch + tmp[0].substring(1);
            			String methodName = "set" + fieldName;
            			// The map stores method names only, so an overloaded setter with a
            			// non-String parameter passes this check, but then getDeclaredMethod
            			// throws and the whole parse returns null.
            			if(methodMap.get(methodName) != null){
            				Method method = info.getClass().getDeclaredMethod(methodName, String.class);
            				String value = tmp[1].replace("\"", "");
            				method.invoke(info, value);
            			}
            		}
            	}
            }
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		// The invoice fields are shown only while the box is ticked; checkInputData reads
		// isChecked itself, so hiding the layout does not clear its values.
		if(isChecked){
			ll_invoice.setVisibility(View.VISIBLE);
		}else{
			ll_invoice.setVisibility(View.GONE);
		}
		
	}
}
