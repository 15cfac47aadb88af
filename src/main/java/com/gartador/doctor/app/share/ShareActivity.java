/*
 * Shows the doctor's QR code and shares the doctor's page link to WeChat friends, WeChat Moments
 * or QQ through ShareSDK. The DoctorInfo comes from the "indexInfo" Intent extra, and the QR image
 * address comes from shared preferences. Each share shows the loading dialog and builds
 * ShareParams from the doctor's name, share link and portrait. The platform listener dismisses the
 * dialog on complete, error or cancel.
 */
package com.gartador.doctor.app.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.image.loader.ImageLoader;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.LogUtil;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.DoctorInfo;

import java.util.HashMap;

/**
 * 分享首页给患者
 */
public class ShareActivity extends BaseActivity {
    private TextView cancelView;//取消按钮
    private ImageView qrCodeView;//二维码
    private LinearLayout wechatLayout;//微信好友
    private LinearLayout momentsLayout;//朋友圈
    private LinearLayout qqLayout;//QQ
    private DoctorInfo doctor;
    /**
     * One of these two ids is appended as appId to the shared link, chosen by whether the page
     * base address contains "test".
     */
    private String wxAppId = "YOUR_WECHAT_APP_ID";
    private String wxTestAppId = "YOUR_WECHAT_TEST_APP_ID";

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initView2() {
        cancelView = (TextView) findView(R.id.share_cancel);
        momentsLayout = (LinearLayout) findView(R.id.share_moments);
        qrCodeView = (ImageView) findView(R.id.share_code);
        wechatLayout = (LinearLayout) findView(R.id.share_wx);
        qqLayout = (LinearLayout) findView(R.id.share_qq);
        // This extra must be present, because both share methods read the doctor's name and share
        // link from it.
        doctor = (DoctorInfo) getIntent().getSerializableExtra("indexInfo");
        loadQrCode();
    }

    @Override
    public void initData() {
        setOnClick(cancelView);
        setOnClick(wechatLayout);
        setOnClick(momentsLayout);
        setOnClick(qqLayout);

    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx:
                shareToWechat(Wechat.NAME);
                break;
            case R.id.share_moments:
                shareToWechat(WechatMoments.NAME);
                break;
            case R.id.share_qq:
                shareToQq();
                break;
            case R.id.share_cancel:
                finish();
                break;
        }
    }

    /**
     * 加载二维码
     */
    private void loadQrCode() {
        //加载二维码
        String qcodeInfo = (String) SharedPrefsUtils.getSharedValue(this, "qcodeInfo", "");
        LogUtil.log("qcodeInfo:" + qcodeInfo);
        // The address saved under "qcodeInfo" is handed to ImageLoader, which fills qrCodeView
        // with the QR image.
        ImageLoader.with(this).load(qcodeInfo).into(qrCodeView);
    }

    /**
     * 微信分享
     *
     * @param platformName 微信或微信朋友圈
     */
    private void shareToWechat(String platformName) {
        loadingDialog.show();
        Platform.ShareParams sp = new Platform.ShareParams();
        // Friends and Moments get the same title text, but only the friends title is wrapped in 【】
        // brackets; any other platform name leaves the title unset.
        if (platformName.equals(Wechat.NAME))
            sp.setTitle("【我有服务，只缺一个您】");
        else if (platformName.equals(WechatMoments.NAME))
            sp.setTitle("我有服务，只缺一个您");
        // %s is the doctor's name, so the name Li gives "Hi，我是Li医生，...".
        sp.setText(String.format("Hi，我是%s医生，请打开地址关注我的健康服务平台", doctor.getName()));
        // The base address written here contains no "test", so wxAppId is the id appended after
        // "&appId=".
        sp.setUrl(doctor.getShareDoctor() + "&appId=" + ("https://portal.doctorapp.example/app/page/".contains("test") ? wxTestAppId : wxAppId));
        // The portrait address is preferred; without one, the bundled logo bitmap is sent as image
        // data.
        if (!TextUtils.isEmpty(this.doctor.getPortrait()))
            sp.setImageUrl(this.doctor.getPortrait());
        else
            sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
        // The webpage share type makes the post a link card that opens the URL.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // 微信
        Platform wechat = ShareSDK.getPlatform(platformName);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                loadingDialog.dismiss();
            }
        });
        // The loading dialog shown at the start stays up until one of the three listener callbacks
        // runs.
        wechat.share(sp);
    }

    /**
     * QQ分享
     */
    private void shareToQq() {
        loadingDialog.show();
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("我有服务，只缺一个您");
        sp.setText(String.format("Hi，我是%s医生，请打开地址关注我的健康服务平台", doctor.getName()));//内容
        // QQ takes the link through setTitleUrl rather than setUrl; appId is chosen the same way
        // as for WeChat.
        sp.setTitleUrl(doctor.getShareDoctor() + "&appId=" + ("https://portal.doctorapp.example/app/page/".contains("test") ? wxTestAppId : wxAppId));
        // Unlike the WeChat path there is no logo fallback here, so without a portrait no image is
        // set.
        if (!TextUtils.isEmpty(this.doctor.getPortrait()))
            sp.setImageUrl(this.doctor.getPortrait());

        // QQ
        Platform qzone = ShareSDK.getPlatform(QQ.NAME);
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                loadingDialog.dismiss();
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                loadingDialog.dismiss();
            }
        });
        qzone.share(sp);
    }

}
