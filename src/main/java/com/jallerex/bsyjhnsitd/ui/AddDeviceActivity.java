/*
 * Shows a single button that opens the scanner screen. A static field points at the live instance,
 * so code elsewhere can reach this screen while it is open.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.os.Bundle;
import android.view.View;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.zxing.CaptureActivity;

/**
 * 添加设备: opens the scanner; stays open until MyInfoActivity closes the add flow.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the most recently created instance, and is null once that instance is destroyed.
     */
    public static AddDeviceActivity mAddDeviceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device);
        super.onCreate(savedInstanceState);
        mAddDeviceActivity = this;
        initView();
        initListener();
    }

    private void initView() {
        setTitleResId(R.string.add_device);
    }

    private void initListener() {
        findViewById(R.id.bt_add_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openActivity(CaptureActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points at this instance, so an older screen being destroyed
        // does not wipe the reference to a newer one.
        if (mAddDeviceActivity == this) {
            mAddDeviceActivity = null;
        }
        super.onDestroy();
    }
}
