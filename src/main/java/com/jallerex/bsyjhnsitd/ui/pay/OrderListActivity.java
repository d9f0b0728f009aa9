/*
 * Shows a paged list of payment orders for the device id stored in preferences, fetching up to
 * five orders per request and using the trade number of the last shown order as the cursor for the
 * next page. Three flags (isStart, isRefresh and isOnload) record which kind of request is
 * pending. The shared callback finished() reads them to decide whether to replace or append rows,
 * and then clears them. The first load, a pull-to-refresh and a return from the detail screen with
 * result 1 all send cursor "0" and replace the list. Load-more and a tap on the footer row append
 * to it.
 */
package com.jallerex.bsyjhnsitd.ui.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.OrderListBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.MLogFactory;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;
import com.jallerex.bsyjhnsitd.utils.UIUtils;
import com.jallerex.bsyjhnsitd.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own row-click listener, HTTP callback, refresh listener and load listener,
 * so every request started here reports back to finished().
 */
public class OrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, HttpRequestWrap.IHttpRequestWrapCallback, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private ListView mListView;
    private RefreshLayout mSwipeLayout;
    private ProgressBar progressBar;
    private TextView textMore, empty_tv;
    private View footerLayout;
    private MyListAdapter mAdapter;
    private String deviceID;
    private Gson gson;

    private HttpRequest mRequest;
    /**
     * Page size, kept as a string for the request; finished() parses it to check whether a
     * response filled a whole page.
     */
    private String orderCount = "5";
    /**
     * Cursor sent with each request: "0" asks for the first page, otherwise it holds the
     * outTradeNo of the last order in the adapter.
     */
    private String lastId = "0";
    /**
     * onRefresh, onLoad and the footer tap only start a request when neither isRefresh nor
     * isOnload is set, so those two requests never overlap.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;
    /**
     * Starts true so the first response replaces the adapter's list; finished() clears it after
     * any response.
     */
    private boolean isStart = true;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_orderlist);
        super.onCreate(savedInstanceState);
        // initView must run first because it creates mListView and mAdapter, which initListener
        // and the response callback use; initData sends the first request, so it comes last.
        initView();
        initListener();
        initData();

    }

    private void initListener() {
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        isRefresh = false;
        isOnload = false;
        isStart = true;

        lastId = "0";
        gson = new Gson();
        // Reads the device id as stored, which may be null if it was never saved; it is passed to
        // the request unchanged.
        deviceID = PrefUtils.getString("ownDeviceId", null);
        mRequest = new HttpRequest();
        obtainOrderList(deviceID, lastId, orderCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The orderNo parameter receives the lastId cursor, meaning an outTradeNo or "0".
     */
    private void obtainOrderList(String deviceID, String orderNo, String orderCount) {
        mRequest.obtainOrderList(deviceID, orderNo, orderCount, this);
    }

    @Override
    protected void leftClick() {
        super.leftClick();
        startActivity(new Intent(this, MainActivity.class));
    }

    private void initView() {
        setLeftTitleRes(R.string.close);
        setTitleResId(R.string.order_list);
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        empty_tv.setVisibility(View.VISIBLE);
        mSwipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        mListView = (ListView) findViewById(R.id.orderlist_lv);
        // Inflated without a parent and not added here; finished() adds it only after a full page
        // arrives.
        footerLayout = getLayoutInflater().inflate(R.layout.listview_footer, null);
        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        mSwipeLayout.setChildView(mListView);
        mAdapter = new MyListAdapter(this);
        mListView.setAdapter(mAdapter);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no header, the footer sits right after the adapter's rows, so its position equals
        // getCount(): with 5 orders, rows use positions 0–4 and the footer is position 5.
        if (position == mAdapter.getCount()) {
            if (!isRefresh && !isOnload) {
                isOnload = true;
                lastId = mAdapter.getLastId();
                obtainOrderList(deviceID, lastId, orderCount);
            }
        } else {
            // getItem returns null for any position past the end, and the null check skips such
            // positions.
            OrderListBean.Order order = mAdapter.getItem(position);
            if (order != null) {
                Intent intent = new Intent(this, PayResultActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("order", order);
                intent.putExtras(mBundle);
                intent.putExtra("pay_result_activity_type", "orderDetail");
                // The reply is handled in onActivityResult, which checks only the result code and
                // not this request code.
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from the detail screen reloads from the first page; setting isStart
        // makes finished() replace the list instead of appending.
        if (resultCode == 1) {
            lastId = "0";
            isStart = true;
            // Reads the stored device id again in case it was empty when the screen was created.
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = PrefUtils.getString("ownDeviceId", null);
            }
            obtainOrderList(deviceID, lastId, orderCount);
        }
    }

    @Override
    public void finished(HttpRequestSate requestSate, String resultSate,
                         String message, JSONObject jsonContent, JSONArray jsonArray) {
        // The footer is removed on every response, so it only shows again when this response fills
        // a page.
        mListView.removeFooterView(footerLayout);
        if (requestSate == HttpRequestSate.SERVER_FINISH) {
            if (resultSate.equals(CommonAttribute.HttpStateSuccess)) {
                // Gson maps the response object onto OrderListBean; the orders are read from
                // content.orderList.
                OrderListBean orderListBean = gson.fromJson(jsonContent.toString(), OrderListBean.class);
                if (orderListBean != null && orderListBean.content.orderList != null && orderListBean.content.orderList.size() > 0) {
                    // A first load or refresh replaces the rows, and a load-more appends them; the
                    // flags decide which happens.
                    if (isRefresh || isStart) {
                        mAdapter.setOrders(orderListBean.content.orderList);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (isOnload) {
                        mAdapter.addOrders(orderListBean.content.orderList);
                        mAdapter.notifyDataSetChanged();
                    }

                    // The success toast appears only for a user pull-to-refresh, not for the first
                    // load or a load-more.
                    if (!isStart && !isOnload && isRefresh) {
                        UIUtils.showShortToast("刷新成功");
                    }

                    StringBuffer sb = new StringBuffer();
                    for (OrderListBean.Order order : orderListBean.content.orderList) {
                        sb.append(order.toString() + ",");
                    }
                    MLogFactory.d(TAG, sb.toString());
                    // A full page suggests more orders may exist: 5 orders returned with
                    // orderCount "5" re-adds the footer, while 3 leave it off because the end is
                    // reached.
                    if (orderListBean.content.orderList.size() == Integer.parseInt(orderCount)) {
                        mListView.addFooterView(footerLayout);
                    }
                } else {
                    mListView.removeFooterView(footerLayout);
                    // Refresh and first load replace the list, so an empty answer empties it.
                    if (isRefresh || isStart) {
                        mAdapter.setOrders(new ArrayList<OrderListBean.Order>());
                        mAdapter.notifyDataSetChanged();
                    }
                    if (orderListBean.content.orderList != null && orderListBean.content.orderList.size() > 0) {
                        UIUtils.showShortToast("刷新失败!暂无数据");
                    } else {
                        UIUtils.showShortToast("暂无数据");
                    }
                }
            }
        } else {
            // Shown only when the request did not finish at the server; a server answer whose
            // result is not success shows no toast.
            if (message != null && !message.equals("")) {
                UIUtils.showShortToast(message);
            }
        }

        // The flags are cleared and the spinners stopped after every response, whatever its
        // outcome, so the guards in onRefresh and onLoad accept the next request.
        if (isStart) {
            isStart = false;
        }

        if (isRefresh) {
            mSwipeLayout.setRefreshing(false);
            isRefresh = false;
        }
        if (isOnload) {
            mSwipeLayout.setLoading(false);
            isOnload = false;
        }
        // The empty-state text follows the adapter's row count after the rows have been updated.
        if (mAdapter.getCount() <= 0) {
            empty_tv.setVisibility(View.VISIBLE);
        } else {
            empty_tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        if (!isRefresh && !isOnload) {
            isRefresh = true;
            // A refresh always restarts from the first page.
            lastId = "0";
            mRequest.obtainOrderList(deviceID, lastId, orderCount, this);
        }
    }

    @Override
    public void onLoad() {
        if (!isRefresh && !isOnload) {
            isOnload = true;
            // Uses the last row's outTradeNo as the cursor; if the list is empty this is "0", so
            // the first page is fetched and appended.
            lastId = mAdapter.getLastId();
            MLogFactory.i(TAG, lastId);
            mRequest.obtainOrderList(deviceID, lastId, orderCount, this);
        }
    }

    @SuppressLint("ResourceAsColor")
    private class MyListAdapter extends BaseAdapter {
        private Context context;
        private List<OrderListBean.Order> orders;

        public MyListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter works before the first response arrives.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public OrderListBean.Order getItem(int position) {
            // Returns null rather than throwing for a position at or past the end, for example the
            // footer position.
            return position < getCount() && orders != null ? orders.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A recycled row reuses the ViewHolder stored in its tag, so the findViewById lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_orderlist_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.pay_result_tv = (TextView) convertView.findViewById(R.id.pay_result_tv);
                viewHolder.order_time_tv = (TextView) convertView.findViewById(R.id.order_time_tv);
                viewHolder.order_no_tv = (TextView) convertView.findViewById(R.id.order_no_tv);
                viewHolder.order_price_tv = (TextView) convertView.findViewById(R.id.order_price_tv);
                viewHolder.pay_mode_tv = (TextView) convertView.findViewById(R.id.pay_mode_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            OrderListBean.Order order = getItem(position);
            if (order != null) {
                String orderDese = order.orderDescribe;
                if (!TextUtils.isEmpty(orderDese) && orderDese.length() > 20) {
                    orderDese = orderDese.substring(0, 20) + "...";
                }
                viewHolder.order_no_tv.setText(order.outTradeNo);
                // The price is shown as the totalFee value with the "元" unit appended.
                viewHolder.order_price_tv.setText(order.totalFee + "元");
                viewHolder.pay_mode_tv.setText(order.payMode == null ? "" : order.payMode);
                setOrderStatus(viewHolder.pay_result_tv, order.orderStatus);
                // When createTime is empty, the time text is cleared, so a recycled row does not
                // keep its previous time.
                if (!TextUtils.isEmpty(order.createTime)) {
                    String orderTime = DateUtil.millisecond2OrderTime(order.createTime);
                    viewHolder.order_time_tv.setText(orderTime);
                } else {
                    viewHolder.order_time_tv.setText("");
                }
            } else {
                convertView = null;
            }

            return convertView;
        }

        public String getLastId() {
            // Returns "0" when the list is empty or the last order has no outTradeNo, which the
            // server receives as the first-page cursor.
            if (getCount() <= 0) {
                return "0";
            } else {
                OrderListBean.Order order = getItem(getCount() - 1);
                return order != null && !TextUtils.isEmpty(order.outTradeNo) ? order.outTradeNo : "0";
            }
        }


        public void setOrders(List<OrderListBean.Order> orders) {
            // Keeps a reference to the given list rather than a copy, so a later addOrders adds to
            // that same list.
            this.orders = orders;
        }

        public void addOrders(List<OrderListBean.Order> orders) {
            if (this.orders == null) {
                this.orders = new ArrayList<OrderListBean.Order>();
            }
            // Appends in place; the caller must then call notifyDataSetChanged for the ListView to
            // show the new rows.
            this.orders.addAll(orders);
        }

        /**
         * Shows the text for the order status: -1 expired, 0 not paid, 1/3 paid, 2 payment failed.
         */
        private void setOrderStatus(TextView pay_result_tv, String orderStatus) {

            if (!TextUtils.isEmpty(orderStatus)) {
                // A non-numeric status throws NumberFormatException; an empty or unlisted status
                // leaves the text unchanged.
                int status = Integer.parseInt(orderStatus);
                switch (status) {
                    case -1:
                        pay_result_tv.setText(R.string.order_status_expire);
                        break;
                    case 0:
                        pay_result_tv.setText(R.string.order_status_pay_nopay);
                        break;
                    case 1:
                    case 3:
                        pay_result_tv.setText(R.string.order_status_pay_success);
                        break;
                    case 2:
                        pay_result_tv.setText(R.string.order_status_pay_fail);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Caches a row's child views in the row's tag so that getView does not search the layout
         * again for recycled rows.
         */
        private class ViewHolder {
            public TextView pay_result_tv;
            public TextView order_time_tv;
            public TextView order_no_tv;
            public TextView order_price_tv;
            public TextView order_describe_tv;
            public TextView pay_mode_tv;
        }
    }
}
