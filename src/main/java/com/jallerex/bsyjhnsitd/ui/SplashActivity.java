/*
 * Fades the root layout in over two seconds, then sends the user on. It opens
 * AndyViewPagerActivity on a first start or after a version change, AddDeviceActivity when no
 * device id is stored, and otherwise MainActivity once a personal-info request returns. The fade's
 * end and the skip button both call jumpNextPage, and this activity is also the callback for that
 * request. finished caches the personal info only on an exact success state, and opens
 * MainActivity in every case.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.PackageUtils;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener, HttpRequestWrap.IHttpRequestWrapCallback {
	private RelativeLayout rl_root;
	private AlphaAnimation mAlphaAnimation;
	private HttpRequest mHttpRequest;
	private Gson gson;
	/**
	 * Set by the first jumpNextPage call; every later call returns at once.
	 */
	private boolean isJumped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		gson = new Gson();
		mHttpRequest = new HttpRequest();
		initView();
		startAnimation();
		initListener();
	}

	private void initListener() {
		findViewById(R.id.btn_jump).setOnClickListener(this);
	}

	private void initView() {
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
	}

	private void startAnimation() {
		mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnimation.setDuration(2000);
		// Keeps the layout fully opaque after the fade instead of going back to the starting
		// alpha.
		mAlphaAnimation.setFillAfter(true);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jumpNextPage();
			}
		});
		rl_root.startAnimation(mAlphaAnimation);
	}

	private void jumpNextPage() {
		// The fade's end and the skip button both come here, and the next page opens only once.
		if (isJumped) {
			return;
		}
		isJumped = true;
		if (isFristStart()) {
			// 展示新特性
			Intent intent = new Intent(this, AndyViewPagerActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 不是第一次进入：没有设备ID则进入添加设备页面，否则获取个人信息后进入首页
			String deviceId = PrefUtils.getString("ownDeviceId", "");
			if(TextUtils.isEmpty(deviceId)){
				startActivity(new Intent(this, AddDeviceActivity.class));
				finish();
			}else{
				// The splash stays open here; finished() starts MainActivity and closes this
				// screen when the request returns.
				mHttpRequest.obtainPersonalInfo(deviceId, this);
			}
		}
	}

	/** 是否首次启动或版本已更新 */
	private boolean isFristStart() {
		// True when no version is stored or the stored one differs from the installed version;
		// this method only reads the pref and never writes it.
		String spVersion = PrefUtils.getString("version", null);
		String version = PackageUtils.getVersion(this);
		return TextUtils.isEmpty(spVersion) || !TextUtils.equals(spVersion, version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_jump:
			// 停止播放动画
			if (rl_root != null) {
				// If the fade also reaches its end after this click, the isJumped guard turns that
				// second call into a no-op.
				rl_root.clearAnimation();
			}
			// 跳转到某一个页面
			jumpNextPage();
			break;
		default:
			break;
		}
	}


	@Override
	public void finished(HttpRequestSate httpRequestSate, String httpStateContent, String callbackDesc, JSONObject jsonObject, JSONArray jsonArray) {
		if (httpRequestSate == HttpRequestSate.SERVER_FINISH) {
			// Only an exact match with HttpStateSuccess counts; any other state leaves
			// CacheDataUtil.personalInfo as it was.
			if (httpStateContent.equals(CommonAttribute.HttpStateSuccess)) {
				PersonalInfoBean bean = gson.fromJson(jsonObject.toString(), PersonalInfoBean.class);
				if (bean != null && bean.content != null) {
					CacheDataUtil.personalInfo = bean.content;
				}
			}
		}
		// 无论服务器返回成功还是失败，都进入首页
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
