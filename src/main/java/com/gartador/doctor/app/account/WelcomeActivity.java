/*
 * Launch screen that decides where the app goes first. On first run it hands over to
 * GuideActivity. Otherwise it reads a cached advert; without one it waits one second and then
 * opens the main or login screen based on the stored login flag. With an advert it sizes the
 * banner to four fifths of the screen height, runs a six-second countdown on the skip label, and
 * leaves on skip, on countdown end, or on return from an advert target. onDestroy cancels both the
 * countdown and any pending delayed navigation.
 */
package com.gartador.doctor.app.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gartador.doctor.R;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.DataCache;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.AdvertEntity;

public class WelcomeActivity extends BaseActivity {
    private TextView skipView;
    private ImageView topImage;
    private LinearLayout bottomLayout;

    /**
     * The defaults here are replaced from shared preferences in initView2. There has_guide
     * defaults to true, so a device with no stored value is treated as a first run.
     */
    private boolean isLogin = false;
    private boolean hasGuide = true;
    /**
     * Built while the activity is constructed on the main thread, so the delayed runnable runs on
     * that thread.
     */
    private final Handler delayHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task it closes at once, so it only acts as the
        // first screen of a task.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView2() {
        isLogin = (boolean) SharedPrefsUtils.getSharedValue(context, "is_login", false);
        hasGuide = (boolean) SharedPrefsUtils.getSharedValue(context, "has_guide", true);

        skipView = (TextView) findView(R.id.tvSkip);
        topImage = (ImageView) findView(R.id.imageTop);
        bottomLayout = (LinearLayout) findView(R.id.layoutBottom);

        // The guide comes first; this screen finishes without showing the advert or starting any
        // timer.
        if (hasGuide) {//第一次进入
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            // The advert cached under "advertising"; null means there is none to show.
            final AdvertEntity advert = (AdvertEntity) DataCache.get(this).getObject("advertising");
            if (advert == null) {
                skipView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                navigateAfterDelay();
            } else {
                skipView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = metrics.heightPixels;

                ViewGroup.LayoutParams params = topImage.getLayoutParams();
                // Example: a 1920-pixel-tall screen gives the image 1920*4/5 = 1536 and the bottom
                // bar 1920/5 = 384. With 1921 pixels the integer division still gives 1536 + 384 =
                // 1920, leaving one pixel unassigned.
                params.height = height * 4 / 5;

                topImage.setLayoutParams(params);

                LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                bottomParams.height = height / 5;

                bottomLayout.setLayoutParams(bottomParams);

                // DiskCacheStrategy.RESOURCE caches the decoded, transformed image on disk rather
                // than the original download.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.welcome_bg)//加载成功之前占位图
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(this)
                        .load(advert.getBannerImg())
                        .apply(options)
                        .into(topImage);

                topImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing unless the advert has a target and the user is logged
                        // in.
                        if (TextUtils.isEmpty(advert.getBannerUrl()) || !isLogin) return;

                        // An http or https target opens in a web view for any push type other than
                        // 0.
                        if ((advert.getBannerUrl().startsWith("http://") || advert.getBannerUrl().startsWith("https://"))
                                && advert.getPushType() != 0) {
                            Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                            intent.putExtra("url", advert.getBannerUrl());
                            startActivityForResult(intent, 1);
                            // Cancelling the countdown stops onFinish from navigating while the
                            // advert target is open. Navigation resumes in onActivityResult under
                            // request code 1.
                            countDownTimer.cancel();
                        }

                        //商品详情
                        if (advert.getPushType() == 2) {
                            Intent intent = new Intent(WelcomeActivity.this, GoodsDetailsActivity.class);
                            // For push type 2 the banner url field holds a product id rather than
                            // a link.
                            intent.putExtra("productId", advert.getBannerUrl());
                            startActivityForResult(intent, 1);
                            countDownTimer.cancel();
                        }

                        //广告优惠券
                        if (advert.getPushType() == 4) {
                            Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                            // For push type 4 the banner url is appended as the coupon id to a
                            // fixed page address.
                            intent.putExtra("url", "https://portal.vendor.example/app/page/common/receiveCoupon.html?id=" + advert.getBannerUrl());
                            startActivityForResult(intent, 1);
                            countDownTimer.cancel();
                        }

                    }
                });

                // Skip navigates immediately. finish leads to onDestroy, which cancels the
                // countdown, so onFinish does not navigate a second time.
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLogin) {
                            startActivity(new Intent(context, MainActivity.class));
                        } else {
                            startActivity(new Intent(context, LoginActivity.class));
                        }

                        finish();
                    }
                });

                // The countdown runs only when an advert exists; without one the one-second
                // handler delay is used instead.
                countDownTimer.start();
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void processClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so any return under request code 1, including back or
        // cancel, moves on to the main or login screen.
        if (requestCode == 1) {
            if (isLogin) {
                startActivity(new Intent(context, MainActivity.class));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
            finish();
        }
    }

    private void navigateAfterDelay() {
        // After one second the runnable opens the next screen. onDestroy removes it, so leaving
        // earlier does not open a second screen.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLogin) {
                    startActivity(new Intent(context, MainActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                finish();
            }
        }, 1000);
    }

    /**
     * Created as a field initializer, before onCreate runs, and started only in the advert branch.
     * Its callbacks read skipView and isLogin as they stand when they fire: 6000 ms in total, with
     * a tick about every 1000 ms.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4300 ms left shows as "4s".
            skipView.setText("跳过 " + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            if (isLogin) {
                startActivity(new Intent(context, MainActivity.class));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling is harmless when the timer never started. removeCallbacksAndMessages with
        // null clears every pending callback on this handler, so neither path can start a screen
        // after this one is gone.
        countDownTimer.cancel();
        delayHandler.removeCallbacksAndMessages(null);
    }
}
