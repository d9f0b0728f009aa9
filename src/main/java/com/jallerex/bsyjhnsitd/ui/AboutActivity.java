/*
 * Shows the app version on an about screen and, as soon as the screen is created, asks the Umeng
 * update agent for a new release. onCreate runs view lookup, version display and the update check
 * in that order. The listener reports the result with a dialog or a toast and records whether an
 * update exists under the "hasUpdate" preference.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.PackageUtils;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        initView();
        initData();
        update();
    }

    private void initView() {
        tvVersion = (TextView) findViewById(R.id.tv_version);
    }

    private void initData() {
        setTitleResId(R.string.about_us);

        String version = PackageUtils.getVersion(this);
        // The label is a fixed prefix followed by the version string read from PackageUtils.
        tvVersion.setText("蓝湾 " + version);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 检测升级
     */
    public void update() {
        // Auto popup is off, so the listener below alone decides whether the update dialog is
        // shown.
        UmengUpdateAgent.setUpdateAutoPopup(false);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Only codes 0 and 1 write "hasUpdate", so after a no-Wi-Fi or timeout result the
                // previously stored value stays; any code outside 0 to 3 does nothing.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                        PrefUtils.setBoolean("hasUpdate", true);
                        break;
                    case 1: // has no update
                        Toast.makeText(AboutActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
                        PrefUtils.setBoolean("hasUpdate", false);
                        break;
                    case 2: // none wifi
                        Toast.makeText(AboutActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(AboutActivity.this, "超时", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        // The check starts on every creation of this screen, so each visit sends a new request.
        UmengUpdateAgent.forceUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
