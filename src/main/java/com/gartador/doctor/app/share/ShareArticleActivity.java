/*
 * Shares an article, topic or video page link to WeChat friends, WeChat Moments or QQ, or copies
 * it to the clipboard. initView2 builds shareUrl once from the "article" Intent extra and from the
 * doctorId and instituteId in shared preferences, and every share path uses that URL. WeChat
 * shares first record the share with the server and post only after that. On success the article's
 * share count goes up, and the new count returns to the caller in the "count" extra. QQ, copy and
 * cancel close the screen at once; the WeChat path closes after a recorded share.
 */
package com.gartador.doctor.app.share;

import aio.yftx.library.http.HttpResult;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;

import java.util.HashMap;

import rx.Subscriber;

/**
 * 分享文章
 */
public class ShareArticleActivity extends BaseActivity {
    private TextView cancelView;//取消按钮
    private LinearLayout wechatLayout;//微信好友
    private LinearLayout momentsLayout;//朋友圈
    private LinearLayout qqLayout;//QQ
    private ArticleInfo.ArticleBean article;
    private LinearLayout copyLinkLayout;
    /**
     * Filled in initView2 before any click can read it.
     */
    private String shareUrl = "";
    /**
     * Each of these templates takes the article id, doctor id and institute id, in that order.
     */
    private String articleUrlTemplate = "https://portal.doctorapp.example/app/page/common/shareArticle.html?id=%s&doctorId=%s&instituteId=%s";
    private String topicUrlTemplate = "https://portal.doctorapp.example/app/page/common/shareTopic.html?id=%s&doctorId=%s&instituteId=%s";
    /**
     * This template has one placeholder, and String.format ignores surplus arguments, so only the
     * article id reaches this URL.
     */
    private String operationStepsUrlTemplate = "https://portal.doctorapp.example/app/page/common/operationSteps.html?id=%s";

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_article;
    }

    @Override
    public void initView2() {
        cancelView = (TextView) findView(R.id.share_cancel);
        momentsLayout = (LinearLayout) findView(R.id.share_moments);
        wechatLayout = (LinearLayout) findView(R.id.share_wx);
        qqLayout = (LinearLayout) findView(R.id.share_qq);
        copyLinkLayout = findView(R.id.copyLink);
        article = (ArticleInfo.ArticleBean) getIntent().getSerializableExtra("article");
        // Article type 5 is shared through the topic page; every other type uses the article page.
        if (article.getArticleType() == 5) {
            // doctorId and instituteId default to -1 when unset, and the URL then carries "-1" for
            // them.
            shareUrl = String.format(topicUrlTemplate, article.getArticleId() + "",
                    SharedPrefsUtils.getSharedValue(context, "doctorId", -1) + "",
                    SharedPrefsUtils.getSharedValue(context, "instituteId", -1) + "");
        } else {
            shareUrl = String.format(articleUrlTemplate, article.getArticleId() + "",
                    SharedPrefsUtils.getSharedValue(context, "doctorId", -1) + "",
                    SharedPrefsUtils.getSharedValue(context, "instituteId", -1) + "");
        }
        // A "video" extra overrides the choice above, whatever the article type.
        if (getIntent().hasExtra("video")) {
            shareUrl = String.format(operationStepsUrlTemplate, String.valueOf(article.getArticleId()),
                    SharedPrefsUtils.getSharedValue(context, "doctorId", -1) + "",
                    SharedPrefsUtils.getSharedValue(context, "instituteId", -1) + "");
        }
    }

    @Override
    public void initData() {
        setOnClick(cancelView);
        setOnClick(wechatLayout);
        setOnClick(momentsLayout);
        setOnClick(qqLayout);
        setOnClick(copyLinkLayout);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx:
                shareToPlatform(Wechat.NAME);
                break;
            case R.id.share_moments:
                shareToPlatform(WechatMoments.NAME);
                break;
            case R.id.share_qq:
                shareToQq();
                break;
            case R.id.share_cancel:
                finish();
                break;
            case R.id.copyLink:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The URL is stored as a raw URI clip with the label "Label", so pasting gives the
                // share URL.
                ClipData uri = ClipData.newRawUri("Label", Uri.parse(shareUrl));
                clipboardManager.setPrimaryClip(uri);
                ToastUtil.showShortToast("链接复制成功");
                finish();
                break;
        }
    }

    /**
     * Any RESULT_OK from a started screen is passed straight up with its data, and this screen
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 微信分享
     *
     * @param platformName 微信或微信朋友圈
     */
    private void shareToPlatform(String platformName) {
        // WeChat friends and Moments share through the same record-then-share path; only the
        // platform name differs.
        recordShareAndShare(platformName, shareUrl);
    }

    /**
     * QQ分享
     */
    private void shareToQq() {
        // The QQ share posts directly, with no server record and no change to the share count.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(article.getArticleTitle());
        sp.setText(article.getContent());
        sp.setTitleUrl(shareUrl);
        if (!TextUtils.isEmpty(this.article.getCoverImg()))
            sp.setImageUrl(this.article.getCoverImg());
        else
            sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));

        // QQ
        Platform qzone = ShareSDK.getPlatform(QQ.NAME);
        qzone.setPlatformActionListener(new PlatformActionListener() {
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
        // finish is called right after share() starts, without waiting for the listener callbacks.
        qzone.share(sp);
        finish();
    }

    private void recordShareAndShare(final String platformName, final String shareUrl) {
        // The platform post happens only if this record call returns "000". On error a retry toast
        // shows and nothing is shared; other codes do nothing.
        ApiRequest.ArticleShare(article.getArticleId(), 2, "", "", shareUrl, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showShortToast("分享失败，请稍后重试");
            }

            @Override
            public void onNext(Object o) {
                HttpResult result = (HttpResult) o;
                if (result.code.equals("000")) {
                    Intent intent = new Intent();
                    // The local article's count goes up by one, so 9 becomes 10, and that value is
                    // returned in the "count" extra.
                    article.setShareNum(article.getShareNum() + 1);
                    intent.putExtra("count", article.getShareNum());
                    // setResult comes before finish so the caller receives the new count.
                    setResult(RESULT_OK, intent);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setTitle(article.getArticleTitle());
                    sp.setText(article.getContent());
                    sp.setUrl(shareUrl);
                    // The cover image is preferred; without one, the bundled logo bitmap is sent
                    // instead.
                    if (!TextUtils.isEmpty(article.getCoverImg()))
                        sp.setImageUrl(article.getCoverImg());
                    else
                        sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    // 微信
                    Platform wechat = ShareSDK.getPlatform(platformName);
                    wechat.setPlatformActionListener(new PlatformActionListener() {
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
                    wechat.share(sp);
                    // The screen closes once the share has been handed to ShareSDK.
                    finish();
                }
            }
        });

    }
}
