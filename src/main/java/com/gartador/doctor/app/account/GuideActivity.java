/*
 * Shows a three-page text pager and, on the last page only, a start button. The button stores
 * false under "has_guide" in shared preferences, opens LoginActivity and finishes. The PAGES array
 * drives both the page count and which position counts as last.
 */
package com.gartador.doctor.app.account;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;

/**
 * First-run guide: a few pages about the app. The button on the last page marks the guide as seen
 * and opens the login screen.
 */
public class GuideActivity extends BaseActivity {

    /**
     * Each entry is one page; a blank line separates heading and body.
     */
    private static final String[] PAGES = {
            "家庭医生签约\n\n为居民签约服务包，随时掌握履约进度",
            "居民健康管理\n\n查看检测报告，及时给出健康建议",
            "门诊商城\n\n药品器械一站采购，送货上门"
    };

    private ViewPager viewPager;
    private Button startButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView2() {
        viewPager = findView(R.id.guide_pager);
        startButton = findView(R.id.guide_start);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new TextView added to the container and returned as its own key,
                // which is why isViewFromObject compares by identity and destroyItem removes that
                // same object.
                TextView page = new TextView(context);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                page.setTextColor(Color.parseColor("#333333"));
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages the button shows only at position 2 and hides again when the
                // user swipes back.
                startButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        // Hidden at start because the first page is not the last, and onPageSelected fires only on
        // a page change.
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        setOnClick(startButton);
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == R.id.guide_start) {
            // The flag is written before the login screen opens and this activity finishes.
            SharedPrefsUtils.putSharedValue(context, "has_guide", false);
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }
}
