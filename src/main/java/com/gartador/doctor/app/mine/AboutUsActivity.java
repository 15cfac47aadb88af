/*
 * Shows the about screen with its title and the app version read from the package manager.
 * initData and processClick do nothing.
 */
package com.gartador.doctor.app.mine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    private TextView versionView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(R.string.about_us);
        versionView = (TextView) findView(R.id.about_version);
        versionView.setText("当前版本v" + getAppVersion(context));
    }

    @Override
    public void initData() {

    }

    @Override
    public void processClick(View v) {
    }


    /**
     * Returns versionName with "_release" appended, so "1.2.0" becomes "1.2.0_release". A null or
     * empty versionName returns "" early. After an exception, result is still "", so only
     * "_release" is returned.
     */
    private static String getAppVersion(Context context) {
        String result = "";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (result == null || result.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        result += "_release";
        return result;
    }
}
