/*
 * Lets the user choose which kind of service statistics to view. Each of the two layouts opens the
 * statistics detail screen with type 1 or 2, and that screen uses the type for its title and pager
 * content.
 */
package com.gartador.doctor.app.home.servicemanager;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

/**
 * des:服务统计
 */

public class ServiceStatisticsTypeActivity extends BaseActivity {
    private LinearLayout typeOneLayout;
    private LinearLayout typeTwoLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_statistics_type;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("服务统计");
        typeOneLayout = (LinearLayout) findView(R.id.service_statistics_type_one);
        typeTwoLayout = (LinearLayout) findView(R.id.service_statistics_type_two);
    }

    @Override
    public void initData() {
        setOnClick(typeOneLayout);
        setOnClick(typeTwoLayout);
    }

    @Override
    public void processClick(View view) {
        // The two branches differ only in the type extra. A new branch also needs its view
        // registered with setOnClick in initData, or clicks never reach this method.
        switch (view.getId()) {
            case R.id.service_statistics_type_one://家医
                Intent intent = new Intent(context, ServiceStatisticsDetailActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.service_statistics_type_two://医服
                Intent intent1 = new Intent(context, ServiceStatisticsDetailActivity.class);
                intent1.putExtra("type", 2);
                startActivity(intent1);
                break;
        }
    }
}
