/*
 * Builds a share card for one clinic service package from the "service" intent extra and sends it
 * through ShareSDK to WeChat friends, WeChat Moments or QQ. initView2 reads the extra and picks a
 * link template from the product type. initData wires the buttons to processClick, which calls
 * shareToPlatform for the two WeChat targets and shareToQQ for QQ. Both share methods fill the
 * template from shared preferences and the service, pick a remote or bundled image, start the
 * share and close the activity without waiting for the result.
 */
package com.gartador.doctor.app.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.ClinicPackageServiceInfo;

import java.util.HashMap;

public class ShareServiceActivity extends BaseActivity {

    private TextView cancelView;
    private LinearLayout momentsView;
    private LinearLayout wxView, qqView;
    private LinearLayout patientView;

    /**
     * Each template takes three %s values in this order: doctor id, service id, institution id.
     * The two templates differ only in page path and in the type parameter, 5 or 1.
     */
    private String payTestUrlFormat = "https://portal.example/clinic/page/serviceTag/payTest.html?doctorId=%s&id=%s&type=5&institutionId=%s";
    private String hardDetailUrlFormat="https://portal.example/clinic/page/shop/hardDetail.html?doctorId=%s&id=%s&type=1&institutionId=%s";
    /**
     * Holds one of the two templates, not a finished URL. It is chosen once in initView2 and
     * filled again for each share.
     */
    private String shareUrl;
    private ClinicPackageServiceInfo serviceInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_service;
    }

    @Override
    public void initView2() {
        cancelView = (TextView) findView(R.id.share_cancel);
        patientView = (LinearLayout) findView(R.id.share_patient);
        momentsView = (LinearLayout) findView(R.id.share_moments);
        wxView = (LinearLayout) findView(R.id.share_wx);
        qqView = (LinearLayout) findView(R.id.share_qq);
        serviceInfo = (ClinicPackageServiceInfo) getIntent().getSerializableExtra("service");
        // Product type 5 selects the payTest template, and any other type, such as 1, selects the
        // hardDetail template. The extra must be present, because getProductType is called on it
        // directly.
        shareUrl=serviceInfo.getProductType()==5?payTestUrlFormat:hardDetailUrlFormat;
    }

    @Override
    public void initData() {
        setOnClick(cancelView);
        setOnClick(patientView);
        setOnClick(wxView);
        setOnClick(momentsView);
        setOnClick(qqView);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.share_wx:
                //微信好友
                shareToPlatform(Wechat.NAME);
                break;
            case R.id.share_moments:
                shareToPlatform(WechatMoments.NAME);
                break;
            case R.id.share_qq:
                shareToQQ();
                break;
            case R.id.share_cancel:
                finish();
                break;

        }
    }

    private void shareToPlatform(String platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(serviceInfo.getName());
        sp.setText("点击查看详情");
        // Missing preferences fall back to -1 for the doctor id and 0 for the institution id. For
        // example, a stored doctor id of 12 with no stored institution gives doctorId=12 and
        // institutionId=0 in the link.
        sp.setUrl(String.format(shareUrl
                , "" + SharedPrefsUtils.getSharedValue(context, "doctorId", -1)
                , "" + serviceInfo.getServiceId()
                , "" + SharedPrefsUtils.getSharedValue(context, "instituteId", 0)));
        // A non-empty image URL is passed on for the platform to fetch. Otherwise the app's logo
        // resource is decoded into a bitmap and sent as image data.
        if (!TextUtils.isEmpty(serviceInfo.getImgUrl())) {
            sp.setImageUrl(serviceInfo.getImgUrl());
        } else {
            sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
        }
        // The webpage share type sends a link card that opens the filled URL, rather than plain
        // text.
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform wx = ShareSDK.getPlatform(platform);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
// 执行分享
        wx.share(sp);
        // The activity closes as soon as share is called, and the listener above only logs errors.
        finish();
    }

    private void shareToQQ() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(serviceInfo.getName());
        // QQ shows the product description as the body text and falls back to the same default
        // text when the description is empty.
        sp.setText(TextUtils.isEmpty(serviceInfo.getProductDesc()) ? "点击查看详情" : serviceInfo.getProductDesc());
        // The QQ share carries the link through setTitleUrl instead of setUrl, and no share type
        // is set here.
        sp.setTitleUrl(String.format(shareUrl
                , "" + SharedPrefsUtils.getSharedValue(context, "doctorId", -1), "" + serviceInfo.getServiceId()
                , "" + SharedPrefsUtils.getSharedValue(context, "instituteId", 0)));
        if (!TextUtils.isEmpty(serviceInfo.getImgUrl())) {
            sp.setImageUrl(serviceInfo.getImgUrl());
        } else {
            sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
        }
        Platform wx = ShareSDK.getPlatform(QQ.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                loadingDialog.dismiss();
            }
        });
//         执行分享
        wx.share(sp);
        finish();
    }
}
