/*
 * Shows a two-page image guide in a ViewPager, with the way into the app visible only on the last
 * page. The button's click sends the user to adding a device when no device id is stored, and
 * otherwise to the main screen, and then closes the guide.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

/**
 * The feature guide of a first start: its pages, then the app.
 */
public class AndyViewPagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The number of guide pages comes from this array alone: the adapter count and the last-page
     * test both read its length.
     */
    private static final int[] PAGES = {R.drawable.navigation_one, R.drawable.navigation_two};
    private View button;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main);
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        button = findViewById(R.id.button);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initListener() {
        button.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Runs only when the page changes and not for the page first shown, so on opening the
            // button keeps whatever visibility the layout gives it. With two pages it shows on
            // position 1 and hides on position 0.
            @Override
            public void onPageSelected(int position) {
                // The way into the app shows on the last page.
                button.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initData() {
        // Each page is a bare ImageView stretched to fill the pager, built when the pager asks for
        // it and removed when the pager drops it.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so a plain identity
                // test matches a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(AndyViewPagerActivity.this);
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key given here is the ImageView added in instantiateItem, so removing it
                // undoes that add.
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a stored device the app starts by adding one.
        if (TextUtils.isEmpty(PrefUtils.getString("ownDeviceId", ""))) {
            openActivity(AddDeviceActivity.class);
        } else {
            openActivity(MainActivity.class);
        }
        // Finishing here means Back from the next screen does not come back to the guide.
        finish();
    }
}
