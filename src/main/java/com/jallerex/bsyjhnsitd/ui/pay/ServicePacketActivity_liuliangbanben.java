/*
 * Lets the user pick and order a service package for the cached device. Each time the screen
 * resumes, it reads the cached device info, and the sign of the remaining-water value picks one of
 * two billing modes: flow in litres or time in days. It fetches the package list for that mode and
 * puts it into one grid adapter. Flow packages are first copied into the time-package shape so the
 * adapter can show either kind. Clicking a tile previews the new balance or service period and the
 * price. Submitting creates an order with the user's phone, taken from cache or from a server
 * lookup, and on success hands the order to PayWayActivity and closes.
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
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.CreateOrderBean;
import com.jallerex.bsyjhnsitd.entity.DeviceComboBean;
import com.jallerex.bsyjhnsitd.entity.DeviceComboFlowBean;
import com.jallerex.bsyjhnsitd.entity.DeviceInfoBean;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePacketActivity_liuliangbanben extends BaseActivity implements HttpRequestWrap.IHttpRequestWrapCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView service_packet_gv;
    private Gson gson;
    private TextView device_type_tv, device_name_tv, remaining_day_tv, total_price_tv, service_period_tv;
    private Button submit_order_bt;
    private HttpRequest mHttpRequest;

    private String expirationTime, deviceID, deviceModel, userPhone, startTime;
    private DeviceInfoBean.DeviceInfo deviceInfo;
    private boolean isFlowCombo; // 是否已经是流量套餐
    private LinearLayout service_period_ll, remaining_day_ll, remaining_flow_ll;
    private TextView remaining_flow_tv;
    private List<DeviceComboBean.DeviceCombo> deviceCombos = new ArrayList<>();
    private ProgressDialog proDialog;
    private LinearLayout ll_title_back;
    private TextView tv_title;
    //当前剩余流量，负数为时间计费
    private int flow = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_packet);
        super.onCreate(savedInstanceState);
        // initView must run first because it finds the grid and creates the adapter that the
        // listeners and response callbacks use.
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
        // Data is reloaded on every resume, not only on creation, so the device info, billing mode
        // and package list are re-read whenever the screen comes back to the front.
        initData();
    }

    //记录选择购买的套餐新的到期时间
    private String newExpirationTime = null;

    /**
     * 数据填充
     */
    private void initData() {
        deviceInfo = CacheDataUtil.deviceInfo;
        // Without cached device info nothing is requested, and the grid stays empty because the
        // adapter's list is still null and getCount returns 0.
        if (deviceInfo == null) {
            showShortToast("无设备信息");
            return;
        }
        device_type_tv.setText(deviceInfo.deviceModel);
        device_name_tv.setText(deviceInfo.productName);
        submit_order_bt = (Button) findViewById(R.id.submit_order_bt);
        // Submit stays disabled until a tile is clicked; onItemClick is the only place that
        // enables it.
        submit_order_bt.setEnabled(false);
        // This Gson instance is used by every response callback below, so initData must have run
        // before any of them parse a reply.
        gson = new Gson();
        deviceModel = deviceInfo.deviceModel;
        deviceID = deviceInfo.deviceID;
        mHttpRequest = new HttpRequest();
        // When no phone is cached, the lookup is asynchronous, and until it succeeds userPhone
        // stays empty and submit is refused in onClick.
        if (CacheDataUtil.personalInfo != null && !TextUtils.isEmpty(CacheDataUtil.personalInfo.userPhone)) {
            userPhone = CacheDataUtil.personalInfo.userPhone;
        } else {
            obtainPersonalInfo(deviceID);
        }

        //获取当前剩余流量
        flow = Integer.parseInt(deviceInfo.remainingWater);
        // A null or non-integer remainingWater makes the parse above throw NumberFormatException.
        // A value of 0 or more selects flow billing: for example "35" gives flow 35 and shows
        // "35升". A negative value such as "-1" selects time billing, and flow keeps that negative
        // value for onItemClick.
        if (flow >= 0) {
            obtainDeviceComboFlow();//流量计费
            remaining_day_ll.setVisibility(View.GONE);
            remaining_flow_ll.setVisibility(View.VISIBLE);
            service_period_ll.setVisibility(View.GONE);
            //剩余流量
            remaining_flow_tv.setText(flow + "升");

        } else {//时间计费
            // The activity itself is the callback here, so the time-package reply arrives in
            // finished() below.
            mHttpRequest.obtainDeviceCombo(deviceID, this);

            remaining_day_ll.setVisibility(View.VISIBLE);
            remaining_flow_ll.setVisibility(View.GONE);
            service_period_ll.setVisibility(View.VISIBLE);
            // The remaining days and the service period are filled only when the server sent
            // non-blank values; otherwise those views keep their previous text.
            if (deviceInfo.remainingTime != null && !deviceInfo.remainingTime.trim().equals("")) {

                //格式化为剩余天数
                String remainingTime = DateUtil.millisecond2RemainingTime(deviceInfo.remainingTime) + "天";
                remaining_day_tv.setText(remainingTime);//标题-剩余时间

                if (deviceInfo.expirationTime != null && !deviceInfo.expirationTime.trim().equals("")) {

                    //到期时间转日期格式
                    startTime = DateUtil.millisecond2ExpirationTime(deviceInfo.expirationTime, "0");
                    //如果剩余时间为0时-已过期
                    if (TextUtils.equals("0天", remainingTime)) {
                        expirationTime = "已过期";
                    } else {
                        expirationTime = startTime;//服务时间
                    }
                    //标题-服务时长
                    service_period_tv.setText(expirationTime);
                }
            }
        }

    }

    @Override
    protected void leftClick() {
        super.leftClick();
    }

    /**
     * 初始化控件
     */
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
        service_period_ll = (LinearLayout) findViewById(R.id.service_period_ll);
        remaining_day_ll = (LinearLayout) findViewById(R.id.remaining_day_ll);
        remaining_flow_ll = (LinearLayout) findViewById(R.id.remaining_flow_ll);
        remaining_flow_tv = (TextView) findViewById(R.id.remaining_flow_tv);


    }


    /**
     * 获取流量套餐信息
     */
    public void obtainDeviceComboFlow() {
        mHttpRequest.obtainDeviceComboFlow(deviceID, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                // Only a reply that reached the server and carries the success state changes the
                // list. A finished reply with another state is dropped silently, and only other
                // request states show the message as a toast.
                if (requestSate == HttpRequestSate.SERVER_FINISH) {
                    if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
                        DeviceComboFlowBean deviceBean = gson.fromJson(jsonContent.toString(), DeviceComboFlowBean.class);
                        if (deviceBean != null && deviceBean.content.comboList != null) {
                            comboConvertFlowBean(deviceBean.content.comboList);
                            // The adapter is given the shared deviceCombos list itself, so each
                            // later conversion clears and refills the list the grid is already
                            // showing.
                            mAdapter.setCombos(deviceCombos);
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                } else {
                    if (message != null && !message.equals(""))
                        UIUtils.showShortToast(message);
                }
            }
        });

    }

    /**
     * Copies each non-null flow package into the time-package type so one adapter can show both
     * kinds. The flow amount goes into comboTime, so for example comboFlow "100升" becomes
     * comboTime "100升", which onItemClick parses in flow mode. Null entries are skipped, so grid
     * positions can differ from positions in the server list.
     */
    private void comboConvertFlowBean(List<DeviceComboFlowBean.DeviceCombo> comboList) {
        deviceCombos.clear();
        for (DeviceComboFlowBean.DeviceCombo flow : comboList) {
            if (flow != null) {
                DeviceComboBean.DeviceCombo combo = new DeviceComboBean.DeviceCombo();
                combo.comboDescribe = flow.comboDescribe;
                combo.comboID = flow.comboID;
                combo.comboName = flow.comboName;
                combo.comboPrice = flow.comboPrice;
                combo.comboTime = flow.comboFlow;
                deviceCombos.add(combo);
            }
        }
    }

    @Override
    public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
        if (requestSate == HttpRequestSate.SERVER_FINISH) {
            if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
                DeviceComboBean deviceBean = gson.fromJson(jsonContent.toString(), DeviceComboBean.class);
                if (deviceBean != null && deviceBean.content.comboList != null) {
                    mAdapter.setCombos(deviceBean.content.comboList);
                    mAdapter.notifyDataSetChanged();
                }

            }
        } else {
            if (message != null && !message.equals(""))
                UIUtils.showShortToast(message);
        }

    }

    /**
     * Holds the package list and the selected position for the grid; selectedItemId is -1 while
     * nothing is selected.
     */
    private class MyGridAdapter extends BaseAdapter {
        private List<DeviceComboBean.DeviceCombo> combos;
        private Context context;

        public MyGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The list is null until the first successful reply, so the grid shows no tiles rather
            // than failing.
            return combos == null ? 0 : combos.size();
        }

        @Override
        public DeviceComboBean.DeviceCombo getItem(int position) {
            return combos == null ? null : combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated once and their views cached in a ViewHolder tag, so recycled
                // rows skip the findViewById calls.
                convertView = LayoutInflater.from(context).inflate(R.layout.service_packet_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.service_packet_item_bt = (Button) convertView.findViewById(R.id.service_packet_item_bt);
                viewHolder.service_packet_item_tv = (TextView) convertView.findViewById(R.id.service_packet_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DeviceComboBean.DeviceCombo deviceCombo = getItem(position);
            if (deviceCombo != null) {
                // Both branches set the background and colour, because a recycled row can still
                // carry the selected style from another position.
                if (selectedItemId == position) {
                    viewHolder.service_packet_item_bt.setBackgroundResource(R.drawable.service_packet_selected_button);
                    viewHolder.service_packet_item_bt.setTextColor(getResources().getColor(R.color.service_packet_font2_color));
                } else {
                    viewHolder.service_packet_item_bt.setBackgroundResource(R.drawable.service_packet_button);
                    viewHolder.service_packet_item_bt.setTextColor(getResources().getColor(R.color.service_packet_font_color));
                }

                viewHolder.service_packet_item_bt.setText(deviceCombo.comboPrice + "元");
                viewHolder.service_packet_item_tv.setText(deviceCombo.comboName);
            } else {
                convertView = null;
            }
            return convertView;
        }


        public List<DeviceComboBean.DeviceCombo> getCombos() {
            return combos;
        }

        public void setCombos(List<DeviceComboBean.DeviceCombo> combos) {
            this.combos = combos;
        }

        public class ViewHolder {
            public Button service_packet_item_bt;
            public TextView service_packet_item_tv;
        }

        /**
         * Only stores the position; the caller must call notifyDataSetChanged so getView restyles
         * the tiles.
         */
        public void setSeclection(int position) {
            this.selectedItemId = position;
        }

        public int getSelectedItemId() {
            return this.selectedItemId;
        }

        /**
         * -1 is the no-selection marker that onClick checks before allowing an order.
         */
        private int selectedItemId = -1;
    }

    private MyGridAdapter mAdapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        submit_order_bt.setEnabled(true);
        // The selection is recorded and the grid redrawn before the mode-specific preview, so the
        // tile highlight updates even if the time branch returns early.
        mAdapter.setSeclection(position);
        mAdapter.notifyDataSetChanged();
        DeviceComboBean.DeviceCombo deviceCombo = mAdapter.getItem(position);
        if (flow >= 0) {//流量计费
            int comboFlow = 0;
            // In flow mode comboTime holds text such as "100升". A value shorter than two
            // characters leaves comboFlow at 0. Otherwise "升" is stripped and the rest parsed, so
            // with flow 35 the preview reads "135升". A remainder that is not an integer throws
            // NumberFormatException.
            if (deviceCombo.comboTime != null && deviceCombo.comboTime.trim().length() >= 2) {
                String comboTime = deviceCombo.comboTime.replace("升", "");
                if (!TextUtils.isEmpty(comboTime)) {
                    comboFlow = Integer.parseInt(comboTime);
                }
            }
            remaining_flow_tv.setText((flow + comboFlow) + "升");
        } else {
            // Without a current expiration time or a package duration, the preview and total price
            // are left unchanged, though the selection and the enabled button remain.
            if (TextUtils.isEmpty(deviceInfo.expirationTime)) {
                return;
            }
            if (TextUtils.isEmpty(deviceCombo.comboTime)) {
                return;
            }
            // DateUtil derives the new end date from the current expiration time and the package
            // duration. It is shown as a range starting at startTime, the formatted current
            // expiration set in initData.
            newExpirationTime = DateUtil.millisecond2ExpirationTime(deviceInfo.expirationTime, deviceCombo.comboTime);

            //设置服务时长
            service_period_tv.setText(startTime + "~" + newExpirationTime);//标题-服务时长
        }
        //设置总金额
        total_price_tv.setText(deviceCombo.comboPrice + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_order_bt:
                // -1 means no tile has been clicked since the adapter was created.
                if (mAdapter.getSelectedItemId() == -1) {
                    Toast.makeText(this, getString(R.string.please_select_service_packet), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reads the adapter field directly, which holds the same value getSelectedItemId
                // returned above.
                DeviceComboBean.DeviceCombo combo = mAdapter.getItem(mAdapter.selectedItemId);

                // An empty phone means the personal-info lookup has not succeeded yet, so the user
                // is asked to check the network and no order is sent.
                if (TextUtils.isEmpty(userPhone)) {
                    showShortToast("请检查网络");
                    return;
                } else {
                    //购买套餐
                    createOrder(combo.comboID);
                }
                // The dialog is shown after the request is started and stays up until the order
                // callback dismisses it.
                proDialog = ProgressDialog.show(this, "提交订单", "订单生成中....");

                break;
        }
    }

    /**
     * 提交订单
     */
    private void createOrder(String comboID) {
        mHttpRequest.obtainCreateOrder(userPhone, deviceID, comboID, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                // The dialog is dismissed first so it closes on every outcome, including failures.
                if (proDialog != null) {
                    proDialog.dismiss();
                }
                if (requestSate == HttpRequestSate.SERVER_FINISH) {
                    if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
                        CreateOrderBean createOrderBean = gson.fromJson(jsonContent.toString(), CreateOrderBean.class);
                        // A success state without order content is treated as a failed order, the
                        // same as a non-success state.
                        if (createOrderBean != null && createOrderBean.content != null) {
                            Intent intent = new Intent(ServicePacketActivity_liuliangbanben.this, PayWayActivity.class);
                            Bundle bundle = new Bundle();
                            // The order content travels to the payment screen as the serializable
                            // "order" extra, and finish() removes this screen so Back does not
                            // return to it.
                            bundle.putSerializable("order", createOrderBean.content);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            UIUtils.showShortToast("订单生成失败!!");
                        }
                    } else {
                        UIUtils.showShortToast("订单生成失败!!");
                    }
                } else {
                    if (message != null && !message.equals(""))
                        UIUtils.showShortToast(message);
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void obtainPersonalInfo(String deviceId) {
        // On success the fetched profile is also stored in CacheDataUtil, so the next initData
        // finds the phone in cache and skips this lookup.
        mHttpRequest.obtainPersonalInfo(deviceId, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                if (requestSate == HttpRequestSate.SERVER_FINISH) {
                    if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
                        PersonalInfoBean bean = gson.fromJson(jsonContent.toString(), PersonalInfoBean.class);
                        if (bean != null && bean.content != null) {
                            CacheDataUtil.personalInfo = bean.content;
                            userPhone = bean.content.userPhone;
                        }
                    }
                } else {
                    if (message != null && !message.equals(""))
                        showShortToast(message);
                }
            }
        });
    }

}
