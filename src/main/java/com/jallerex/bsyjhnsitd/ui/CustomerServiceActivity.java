/*
 * Offers two support entries: one opens OneKeyServiceActivity through openActivity, the other
 * opens the phone dialer with a fixed number already filled in. Both rows share this activity as
 * click listener and are told apart by view id in onClick.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;

/**
 * 客户服务
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer_service);
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	private void initView() {
		setTitleResId(R.string.customer_service);
	}

	private void initListener() {
		findViewById(R.id.rl_service_phone).setOnClickListener(this);
		findViewById(R.id.rl_service_onkey).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_service_onkey:
			openActivity(OneKeyServiceActivity.class);
			break;
		case R.id.rl_service_phone:
			// ACTION_DIAL only fills in the dialer and the user still places the call, so no call
			// permission is needed.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
