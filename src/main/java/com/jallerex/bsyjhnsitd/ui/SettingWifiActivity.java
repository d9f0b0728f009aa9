/*
 * Configures a device's Wi-Fi: it reads the network name and password, sends them to the device
 * through one of two provisioning libraries, then asks the server whether the device is online
 * before moving on. initData derives wifi_device_type from the device id, and that type decides
 * which library connectWifi starts and which one stopLinker stops. The EsptouchTask worker thread,
 * the SnifferSmartLinker callbacks and the polling Timer never touch views themselves; they post
 * codes to the Handler, which updates the UI on the main thread. The isStartAndStop and
 * mIsConncting flags block a second start while a run is active. stopLinker, the error and timeout
 * cases and settingSuccess reset them and enable the button again.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.util.EspWifiAdminSimple;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置WiFi页面
 */
public class SettingWifiActivity extends BaseActivity implements View.OnClickListener, OnSmartLinkListener {

    /**
     * "resetWIFI" means an owned device is being reconfigured: its id comes from preferences, no
     * skip button is shown, and success returns to MainActivity.
     */
    private String type;//页面类型
    private EditText et_wifi_name;
    private EditText et_password;
    private CheckBox cb_show_password;
    private Button bt_next_step;
    private RelativeLayout rtLoad;
    private TextView tv_loading;

    private EspWifiAdminSimple mWifiAdmin;
    private EsptouchTask mEsptouchTask;

    /**
     * true means no run is active and the next tap may start one. onClick sets it to false, and
     * the reset paths set it back to true.
     */
    private boolean isStartAndStop = false;//是否开始或停止配置

    /**
     * Stays 0 unless the device id is longer than 8 characters. Both connectWifi and stopLinker
     * branch on this value.
     */
    private int wifi_device_type = 0;//Device Type:0,无效,1,HiFly,2,ESP
    private String deviceId;//设备id

    private TimerTask timerTask;//定时
    private Timer mTimer;//定时
    /**
     * Counts timer ticks since startTimer; obtainDeviceStatus compares it against 5.
     */
    private int queryCount;//查询次数。

    private String wifiName;// WIFI name
    private String wifiPassword;//WIFI password
    private String wifiSsid;

    private boolean mIsConncting;//连接中...
    private SnifferSmartLinker mSnifferSmartLinker;
    private HttpRequest mHttpRequest;

    /**
     * Message codes for the Handler. Several codes reach the same handling, for example
     * showSettingInfo falls through to settingSuccess.
     */
    private final int ConnetTimerOut = 1;
    private final int ConnetSucees = 2;
    private final int ConnectCancle = 3;
    private final int connectEerr = 4;
    private final int progressFlag = 5;
    private final int ConnetTimerOutAndFail = 6;
    private final int settingSuccess = 7;
    private final int showSettingInfo = 8;
    private final int obtainData = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_wifi);

        super.onCreate(savedInstanceState);

        initView();
        initListener();
        // initData runs here and again in onResume, so on first launch it runs twice, and each
        // resume resets isStartAndStop and re-reads the device id.
        initData();
    }

    /**
     * 初始化view
     */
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

        // The skip button leads to the owner-info screen only outside reset mode, which matches
        // initData showing the button only in that mode.
        if (!TextUtils.equals(type, "resetWIFI")) {

            Intent intent = new Intent(this, MyInfoActivity.class);
            intent.putExtra("my_info_activity_type", "deviceOwner");//Device  Owner
            intent.putExtra("ownDeviceId", deviceId);
            startActivity(intent);
        }

    }

    /**
     * 初始化事件
     */
    private void initListener() {
        //显示、隐藏密码
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        bt_next_step.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        mWifiAdmin = new EspWifiAdminSimple(this);

        isStartAndStop = true;

        mHttpRequest = new HttpRequest();

        type = getIntent().getStringExtra("setting_wifi_activity_type");
        if (TextUtils.equals(type, "resetWIFI")) {
            // In reset mode the id comes from the preferences key "ownDeviceId"; otherwise it
            // comes from the intent extra.
            deviceId = PrefUtils.getString("ownDeviceId", null);
        } else {
            deviceId = getIntent().getStringExtra(CommonAttribute.DeviceIdAttr);
            setRightTitleRes(R.string.skip);
            setRightVisibility(View.VISIBLE);
        }

        // The length check guarantees that charAt(7) exists in isEspressifDevice. An empty or
        // short id leaves wifi_device_type unchanged (0 at first). With 0, connectWifi
        // starts nothing and reports an error, and stopLinker stops nothing.
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() > 8) {


            if (isEspressifDevice(deviceId)) {

                wifi_device_type = 2;

            } else {
                wifi_device_type = 1;

            }
        }

        // The field is filled from the currently connected network. The user may edit it, but the
        // EsptouchTask path still uses this wifiSsid, not the edited text.
        wifiSsid = mWifiAdmin.getWifiConnectedSsid();
        if (wifiSsid != null) {
            et_wifi_name.setText(wifiSsid);
        }

    }


    /***
     * 是否为乐鑫设备
     * @param deviceId 设备id
     * @return true：乐鑫 false：非乐鑫
     */
    private boolean isEspressifDevice(String deviceId) {

        // && binds tighter than ||: the id qualifies if it starts with "322" or "319" and has '2'
        // at index 7, or if it starts with "324" whatever index 7 holds. For example, "319000025"
        // has '2' at index 7 and qualifies, while "319000015" does not.
        String hardwareVersion = "" + deviceId.charAt(7);//硬件版本
        return (deviceId.startsWith("322") || deviceId.startsWith("319")) && TextUtils.equals(hardwareVersion, "2") || deviceId.startsWith("324");
    }

    @Override
    protected void leftClick() {
        CommonAttriMethod.hideInput(this);
        super.leftClick();
        // Outside reset mode, back returns to AddDeviceActivity.
        if (!TextUtils.equals(type, "resetWIFI")) {
            openActivity(AddDeviceActivity.class);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_next_step:
                // checkInput stores wifiName and wifiPassword in fields as a side effect, and the
                // connect methods read them from there.
                if (checkInput()) {
                    CommonAttriMethod.hideInput(this);
                    // The gate is closed and the button disabled even if mIsConncting was already
                    // true, so repeated taps start nothing until a reset path runs.
                    if (isStartAndStop) {

                        rtLoad.setVisibility(View.VISIBLE);

                        if (!mIsConncting) {
                            mIsConncting = true;
                            connectWifi();
                        }

                        isStartAndStop = false;
                        bt_next_step.setEnabled(false);

                    }

                }
                break;
        }
    }


    //连接 WiFi.
    private void connectWifi() {

        if (wifi_device_type == 2) {

            connectEspressifWifi();

        } else if (wifi_device_type == 1) {

            connectHiflyingWifi();
        } else {
            // An unknown device type reaches the error case, which hides the spinner and enables
            // the button again.
            handler.sendEmptyMessage(connectEerr);
        }

    }

    /**
     * 连接乐鑫
     */
    private void connectEspressifWifi() {
        try {
            String apSsid = wifiSsid;
            // The BSSID of the network the phone is connected to is passed along with the SSID.
            String apBssid = mWifiAdmin.getWifiConnectedBssid();
            String apPassword = wifiPassword;
            boolean isSsidHidden = false;
            // Created here, before the thread, so a pause right after the tap can interrupt it.
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, SettingWifiActivity.this);
            final EsptouchTask esptouchTask = mEsptouchTask;
            new Thread() {

                @Override
                public void run() {
                    super.run();

                    // executeForResult blocks, which is why it runs on a separate thread. A
                    // cancelled result, as after interrupt() from stopEspressifWifi, posts
                    // nothing.
                    IEsptouchResult result = esptouchTask.executeForResult();

                    if (!result.isCancelled()) {
                        if (result.isSuc()) {
                            handler.sendEmptyMessage(ConnetSucees);
                        } else {
                            // A failed, uncancelled result is treated like a timeout: the Handler
                            // then asks the server whether the device came online anyway.
                            handler.sendEmptyMessage(ConnetTimerOut);
                        }
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectHiflyingWifi() {
        try {

            if (mSnifferSmartLinker == null) {
                // The singleton is fetched once and kept, so a later stop acts on the same
                // instance.
                mSnifferSmartLinker = SnifferSmartLinker.getInstence();
            }

            mSnifferSmartLinker.setOnSmartLinkListener(this);
            // This library gets the typed wifiName and the password. Its outcome arrives later
            // through onCompleted or onTimeOut.
            mSnifferSmartLinker.start(getApplicationContext(), wifiPassword, wifiName);
            mIsConncting = true;

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(connectEerr);
        }
    }


    //停止连接乐鑫
    private void stopEspressifWifi() {
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }

    }

    //停止连接
    private void stopHiflyingWifi() {
        if (mSnifferSmartLinker != null) {
            // The listener is detached before stop, so a late callback cannot post into this
            // activity.
            mSnifferSmartLinker.setOnSmartLinkListener(null);
            mSnifferSmartLinker.stop();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // A run is active when the screen loses focus, so the user is told it was cancelled.
        // stopLinker then ends it either way.
        if (!isStartAndStop) {
            showShortToast("操作已取消");
        }
        stopLinker();
    }

    /**
     * 停止连接模块
     */
    private void stopLinker() {

        // stopLinker is the common reset: hide the spinner, enable the button, stop whichever
        // library matches wifi_device_type, and open the gate again.
        if (rtLoad != null) {
            rtLoad.setVisibility(View.GONE);
        }
        bt_next_step.setEnabled(true);
        if (wifi_device_type == 2) {
            stopEspressifWifi();
        } else if (wifi_device_type == 1) {
            stopHiflyingWifi();
        }
        mIsConncting = false;
        isStartAndStop = true;
    }

    /**
     * 验证输入信息
     *
     * @return true：信息无误 false：信息有误
     */
    private boolean checkInput() {
        wifiName = et_wifi_name.getText().toString();
        wifiPassword = et_password.getText().toString();

        boolean result = true;
        // Only the name is required; an empty password is accepted.
        if (TextUtils.isEmpty(wifiName)) {
            result = false;
            showShortToast(R.string.wifi_name_hint);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is called and the key is still passed to super, which handles back as well.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        CommonAttriMethod.hideInput(this);
        // Stopping the linker and the timer here keeps the worker thread and timer ticks from
        // posting into a destroyed screen.
        stopLinker();
        stopTimer();
        super.onDestroy();
    }

    /**
     * 查询设备状态
     *
     * @param deviceId 设备id
     * @param what 消息类型
     * @param isStart 是否开启查询
     */
    private void obtainDeviceStatus(String deviceId, final int what, final boolean isStart) {
        mHttpRequest.obtainDeviceStatus(deviceId, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                boolean flag = false;
                // The device counts as online only when the request finished at the server, the
                // result state ends with the success constant and content.wifi equals WifiOnline.
                if (requestSate == HttpRequestSate.SERVER_FINISH && ((null != resultSate) && resultSate.endsWith(CommonAttribute.HttpStateSuccess))) {
                    Gson gson = new Gson();
                    DeviceStatusBean deviceStatusBean = gson.fromJson(jsonContent.toString(), DeviceStatusBean.class);

                    if (null != deviceStatusBean && null != deviceStatusBean.content) {
                        if (CommonAttribute.WifiOnline.equals(deviceStatusBean.content.wifi)) {
                            flag = true;
                        }
                    }

                }

                // When polling (isStart true) the timer is stopped on the first reply. Both
                // outcomes end in settingSuccess(), since showSettingInfo falls through in the
                // Handler; only the toast differs. When not polling, an online device leads to
                // success and any other reply to `what`.
                if (flag || (isStart && queryCount < 5)) {
                    if (isStart) {
                        stopTimer();
                    }
                    handler.sendEmptyMessage(settingSuccess);
                } else {
                    if (isStart) {
                        stopTimer();
                    }
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * 开始查询
     */
    private void startTimer() {
        // The counter is reset before scheduling. The task runs on the Timer thread and only posts
        // obtainData, so each query is made from the main thread.
        queryCount = 0;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                queryCount++;
                handler.sendEmptyMessage(obtainData);
            }
        };

        if (mTimer != null) {
            stopTimer();
        }
        mTimer = new Timer();
        // Delay 0 and period 6000 ms: the first query goes out at once, and later ones every 6
        // seconds until stopTimer is called.
        mTimer.schedule(timerTask, 0, 6000);
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        // The field is cleared, so a later stopTimer or startTimer sees no active timer.
        mTimer = null;
    }

    /**
     * 连接成功
     */
    private void connetSucees() {

        // A device reporting a successful link is not trusted alone; success is declared only
        // after the server status query.
        startTimer();

    }

    private void settingSuccess() {
        // The gate is reopened before navigating, so this screen can start a new run if the user
        // comes back.
        isStartAndStop = true;

        rtLoad.setVisibility(View.GONE);

        if (TextUtils.equals(type, "resetWIFI")) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Intent intent = new Intent(this, MyInfoActivity.class);
            intent.putExtra("my_info_activity_type", "deviceOwner");
            intent.putExtra("ownDeviceId", deviceId);
            startActivity(intent);
        }

        bt_next_step.setEnabled(true);
    }


    @Override
    public void onLinked(SmartLinkedModule mModule) {

    }

    //连接成功
    @Override
    public void onCompleted() {
        // Called by SnifferSmartLinker after a successful link; it posts ConnetSucees so that
        // polling starts on the main thread.
        MLogFactory.i(TAG, "onConnectOk===");
        Message msg = new Message();
        mIsConncting = false;
        msg.what = ConnetSucees;
        handler.sendMessage(msg);
    }

    //连接超时
    @Override
    public void onTimeOut() {

        MLogFactory.i(TAG, "onConnectTimeOut===");
        mIsConncting = false;
        // The listener is detached so that no further library callbacks arrive after the timeout.
        mSnifferSmartLinker.setOnSmartLinkListener(null);
        Message msg = new Message();
        msg.what = ConnetTimerOut;
        handler.sendMessage(msg);

    }


    /**
     * Created in a field initializer while the activity is built on the main thread, so the
     * no-argument Handler is bound to the main looper and every case may update views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ConnetSucees: {
                    connetSucees();
                    break;
                }

                case connectEerr:

                    mIsConncting = false;
                    isStartAndStop = true;
                    rtLoad.setVisibility(View.GONE);
                    bt_next_step.setEnabled(true);
                    break;

                case ConnetTimerOut: {
                    // 连接设备超时，判断是否在线，在线成功，不在线失败。
                    obtainDeviceStatus(deviceId, ConnetTimerOutAndFail, false);
                    break;
                }

                case ConnetTimerOutAndFail:

                    mIsConncting = false;
                    isStartAndStop = true;
                    rtLoad.setVisibility(View.GONE);
                    Toast.makeText(SettingWifiActivity.this, "设置超时,请稍后再试...", Toast.LENGTH_SHORT).show();
                    bt_next_step.setEnabled(true);
                    break;

                // No break on purpose: showSettingInfo shows its own toast and falls into
                // settingSuccess. The msg.what check below skips the second toast.
                case showSettingInfo: {
                    Toast.makeText(SettingWifiActivity.this, "设备正在链接中", Toast.LENGTH_SHORT).show();
                }
                case settingSuccess:

                    if (msg.what != showSettingInfo) {
                        Toast.makeText(SettingWifiActivity.this, "设置wifi 成功了...", Toast.LENGTH_SHORT).show();
                    }
                    settingSuccess();
                    break;

                case progressFlag: {

                    String tex = (String) msg.obj;
                    tv_loading.setText(tex);
                    break;
                }

                case obtainData: {
                    // Each timer tick makes one polling query, sending showSettingInfo when the
                    // device is not reported online.
                    obtainDeviceStatus(deviceId, showSettingInfo, true);
                    break;
                }

                default:
                    break;

            }
        }

    };

}
