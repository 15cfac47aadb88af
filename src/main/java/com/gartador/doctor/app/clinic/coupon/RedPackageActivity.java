/*
 * Shows a pop-up red packet for the coupons whose ids and total amount arrive as intent extras,
 * and claims them when tapped. initView sizes the packet to the screen and formats the amount. A
 * tap calls drawCoupons, and the activity closes once the reply code is "000". The getResources
 * override keeps the font scale at the default so the text size ignores the system setting.
 */
package com.gartador.doctor.app.clinic.coupon;

import aio.yftx.library.http.HttpResult;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.math.BigDecimal;

public class RedPackageActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout packageLayout;
    private TextView packageNumView;
    private String couponIds;
    /**
     * initView replaces this with the offerAmount extra, which must be present and numeric or the
     * BigDecimal below throws.
     */
    private String offerAmount = "0.0";
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package);
        setFinishOnTouchOutside(true);
        initView();
    }

    private void initView() {
        couponIds = getIntent().getStringExtra("couponIds");
        offerAmount = getIntent().getStringExtra("offerAmount");
        packageLayout = (LinearLayout) findViewById(R.id.red_package_layout);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        ViewGroup.LayoutParams layoutParams = packageLayout.getLayoutParams();
        // Width is three fifths of the screen and height four thirds of that: on a 1080-pixel-wide
        // screen the packet is 648 by 864 pixels.
        layoutParams.width = outMetrics.widthPixels * 3 / 5;
        layoutParams.height = layoutParams.width * 4 / 3;
        packageLayout.setLayoutParams(layoutParams);
        packageNumView = (TextView) findViewById(R.id.tvPackageNum);
        // Same rule as CouponAdapter.formatPrice: integer-like amounts go through intValue, and
        // others go through doubleValue, so "12.50" shows as "12.5".
        BigDecimal decimal = new BigDecimal(offerAmount);
        if (!TextFormatUtil.isIntegerValue(offerAmount)){
            offerAmount = String.valueOf(decimal.doubleValue());
        }else{
            offerAmount = String.valueOf(decimal.intValue());
        }
        packageNumView.setText(offerAmount);
        // Six or more characters, such as "1234.5", switch to a fixed size of 36, in sp as
        // setTextSize takes it.
        if (offerAmount.length() >= 6){
            packageNumView.setTextSize(36);
        }
        packageLayout.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, "优惠券领取中...");
    }

    @Override
    public void onClick(View v) {
        receiveCoupons();
    }

    private void receiveCoupons() {
        ApiRequest.drawCoupons(1, couponIds, new HttpSubscriber() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                loadingDialog.dismiss();
                // Other codes only close the loading dialog, leaving the packet open for another
                // tap.
                if (result.code.equals("000")){
                    ToastUtil.showShortToast("领取成功");
                    finish();
                }
            }
        });
    }
    /**
     * 修改字体大小之后页面字体不会随着改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies the default configuration again when the system font
        // scale changes while the page is open.
        if (newConfig.fontScale != 1){
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A default Configuration has fontScale 1, so once updateConfiguration applies it this
        // check no longer fires.
        if (resources.getConfiguration().fontScale != 1){
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }
}
