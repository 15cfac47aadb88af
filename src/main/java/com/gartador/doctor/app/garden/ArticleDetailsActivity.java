/*
 * Shows one article as a web page inside a WebView and surrounds it with a native bar for
 * comments, likes and collecting. initView2 reads the doctor id, institute id and token from
 * shared preferences, builds the article from intent extras or from banner data, picks the page
 * URL and loads it. The page then calls back through JsBridge, registered as "android", to fill
 * the bar, open the comment editor, or show images and products. Like and collect taps call
 * ApiRequest and update both the icons and the cached article fields. Editor results are echoed to
 * the page through listenCommentCallBack, and fullscreen video swaps the WebView for a black
 * container on the decor view.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.util.DateUtils;
import aio.yftx.library.view.TitleBar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.app.share.ShareArticleActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.BannerBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.util.Date;

public class ArticleDetailsActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private ArticleInfo.ArticleBean article;

    private TextView commentCountView;
    private TextView likeCountView;
    private EditText commentEditText;
    private LoadingDialog loadingDialog;
    private ImageView collectIcon;
    private ImageView likeIcon;
    private LinearLayout commentLayout;
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Shared match-parent params, used both for the video view inside FullscreenContainer and for
     * the container inside the decor view.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Set only after the reflective onPause call succeeds, so onResume resumes only a WebView that
     * was paused here.
     */
    boolean webViewPaused;
    /**
     * Defaults of -1 and "" stay in place when preferences hold no value, and -1 then appears
     * literally in the built topic URL.
     */
    private int doctorId = -1;
    private int instituteId = -1;
    private String tokenId = "";
    /**
     * Comes from the "commentId" extra or from the page via setCommentId, and is handed to
     * CommentEditActivity when the edit box is tapped.
     */
    private String commentId = "";
    private String topicUrlFormat = "https://portal.clinic-app.example/app/page/common/topic.html?id=%s&doctorId=%s&instituteId=%s";
    /**
     * Draft text returned by a cancelled CommentEditActivity, passed back on the next open so the
     * typed text is kept.
     */
    private String input = "";
    /**
     * Type last sent by the page's comment() call, echoed back to listenCommentCallBack after a
     * successful edit.
     */
    private String commentType = "1";
    /**
     * The URL first loaded, which getToken uses as the reference origin.
     */
    private String url;
    /**
     * Written in onPageStarted on the UI thread and read in getToken on the JavaScript bridge
     * thread; volatile makes the latest write visible there.
     */
    private volatile String pageUrl;

    /**
     * Request code 101, so like and share results that this activity sets with setResult reach the
     * fragment's onActivityResult.
     */
    public static void start(BaseFragment fragment, ArticleInfo.ArticleBean articleBean) {
        Intent intent = new Intent(fragment.getActivity(), ArticleDetailsActivity.class);
        intent.putExtra("article", articleBean);
        fragment.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_details;
    }


    @Override
    public void initView2() {
        // The casts assume the preferences store these keys as Integer and String.
        doctorId = (Integer) SharedPrefsUtils.getSharedValue(this, "doctorId", -1);
        instituteId = (Integer) SharedPrefsUtils.getSharedValue(this, "instituteId", -1);
        tokenId = (String) SharedPrefsUtils.getSharedValue(this, "tokenId", "");
        Log.i("ArticleDetails", "doctorId=" + doctorId);

        if (getIntent().hasExtra("commentId")) {
            commentId = getIntent().getStringExtra("commentId");
        }
        // A serialized "article" extra wins; otherwise the article is parsed by Gson from the JSON
        // string in "data".
        article = (ArticleInfo.ArticleBean) getIntent().getSerializableExtra("article");
        int type = getIntent().getIntExtra("type", -1);
        if (article == null) {
            String data = getIntent().getStringExtra("data");
            article = new Gson().fromJson(data, ArticleInfo.ArticleBean.class);
        }
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.progress);
        commentEditText = (EditText) findView(R.id.editText);
        commentCountView = (TextView) findView(R.id.commentCount);
        likeCountView = (TextView) findView(R.id.likeCount);
        likeIcon = (ImageView) findView(R.id.iconLike);
        collectIcon = (ImageView) findView(R.id.iconCollect);
        commentLayout = (LinearLayout) findView(R.id.comment_layout);
        // Hidden until the page calls JsBridge.initView, which fills in the counts and shows the
        // bar.
        commentLayout.setVisibility(View.GONE);

        // Type 1 is a banner entry: the URL comes straight from "bannerUrl" and the article is
        // rebuilt from BannerBean. A non-numeric article id is caught, so title, content and cover
        // are still copied.
        if (type == 1) {
            url = getIntent().getStringExtra("bannerUrl");
            BannerBean bannerBean = (BannerBean) getIntent().getSerializableExtra("bannerData");
            article = new ArticleInfo().new ArticleBean();
            try {
                article.setArticleId(Integer.parseInt(bannerBean.getArticleId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            article.setArticleTitle(bannerBean.getArticleTitle());
            article.setContent(bannerBean.getContent());
            article.setCoverImg(bannerBean.getBannerImg());
        } else {
            // Example: article 42, doctor 7 and no institute yield a query of
            // id=42&doctorId=7&instituteId=-1.
            url = String.format(topicUrlFormat, String.valueOf(article.getArticleId()), String.valueOf(doctorId), String.valueOf(instituteId));
        }
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        setupWebView();
        webView.loadUrl(url);
        // Page scripts reach the JsBridge methods as android.<method>().
        webView.addJavascriptInterface(new JsBridge(), "android");
    }

    /**
     * Shows the comment count only when comments are open. Likes of 1000 or more are cut by
     * integer division, so 1500 becomes "1k" and 999 stays "999". A non-empty collection date
     * marks the article as collected.
     */
    private void refreshCounts() {
        titleBar.setTitleSize(15);
        if (article.getIsOpenComment() == 1) {
            commentCountView.setText(String.valueOf(article.getCommentNum()));
        } else {
            commentCountView.setText("");
        }
        if (article.getLikesNum() >= 1000) {
            likeCountView.setText(article.getLikesNum() / 1000 + "k");
        } else {
            likeCountView.setText(String.valueOf(article.getLikesNum()));
        }
        if (article.getIsLike() == 1) {
            likeIcon.setImageResource(R.mipmap.icon_like);
        } else {
            likeIcon.setImageResource(R.mipmap.icon_like_default);
        }
        if (TextUtils.isEmpty(article.getCollectionDate())) {
            collectIcon.setImageResource(R.mipmap.icon_collect_default);
        } else {
            collectIcon.setImageResource(R.mipmap.icon_collect1);
        }
    }

    private void setupWebView() {
        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setAllowFileAccess(true);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);

        // An 8 MB limit (1024 * 1024 * 8 = 8,388,608 bytes), stored in the app's cache directory.
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
        ws.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        ws.setAppCacheEnabled(true);

        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load instead of continuing.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded on every page start, including in-page navigation, so getToken checks
                // the page actually being shown.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(ArticleDetailsActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                enterFullscreen(view, callback);
            }

            @Override
            public void onHideCustomView() {
                exitFullscreen();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and goes straight into the progress bar.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // WebView.onPause is called by reflection; any exception is logged and leaves
                // webViewPaused false.
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                webViewPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webViewPaused) {
                if (webView != null) {
                    webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                }
                webViewPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is blanked and the history cleared, then the view is detached from its parent
        // before destroy; the parent is assumed to be a ViewGroup.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        webViewPaused = false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor may return its draft, which is kept for the next open.
        if (resultCode == RESULT_CANCELED && data != null) {
            input = data.getStringExtra("input");
        }
        if (resultCode == RESULT_OK) {
            // 100 is the share screen, whose result data is passed on to this activity's caller; 1
            // is the comment editor, whose success is reported to the page.
            if (requestCode == 100) {
                setResult(RESULT_OK, data);
            }
            if (requestCode == 1) {
                notifyCommentListener();
            }
        }
    }

    @Override
    public void initData() {
        // The edit box and the two icons route their clicks to processClick.
        commentEditText.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar first steps back through the WebView history and finishes
                // only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        titleBar.addAction(new TitleBar.ImageAction(R.mipmap.nav_share_icon) {
            @Override
            public void performAction(View v) {
                Intent intent = new Intent(ArticleDetailsActivity.this, ShareArticleActivity.class);
                // The share screen gets the same "type" extra and the current article, and answers
                // with request code 100.
                intent.putExtra("type", getIntent().getIntExtra("type", -1));
                intent.putExtra("article", article);
                startActivityForResult(intent, 100);
            }
        });
    }

    public class JsBridge {

        @JavascriptInterface
        public void initView(String title, String topicName, String commentNum, String likeNum, String collectTime, String isLike, String isOpenComment) {
            Log.e("ArticleDetails", "title=" + title + ",commentNum=" + commentNum + ",likeNum=" + likeNum + ",collectTime=" + collectTime + "like=" + isLike);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commentLayout.setVisibility(View.VISIBLE);
                    // Only "0" disables the comment box; any other value enables it.
                    if (isOpenComment.equals("0")) {
                        commentEditText.setHint("该文章暂不支持评论");
                        commentEditText.setEnabled(false);
                    } else {
                        commentEditText.setHint("开启参与评论");
                        commentEditText.setEnabled(true);
                    }
                    // For type 5 the title becomes "#topic#title", and the color span covers
                    // topicName.length() + 2 characters. For topic "Sleep" that is 0..7. toString
                    // keeps only the text, so the stored title is the plain string.
                    if (article.getArticleType() == 5) {
                        SpannableString spannableString = TextFormatUtil.applyColorSpan("#" + topicName + "#" + title, Color.parseColor("#0796FC"),
                                0, topicName.length() + 2);
                        article.setArticleTitle(spannableString.toString());
                    } else {
                        article.setArticleTitle(title);
                    }

                    article.setCommentNum(Integer.valueOf(commentNum));
                    article.setLikesNum(Integer.valueOf(likeNum));
                    article.setCollectionDate(collectTime);
                    article.setIsOpenComment(Integer.valueOf(isOpenComment));
                    article.setIsLike(Integer.valueOf(isLike));
                    refreshCounts();
                }
            });
        }

        @JavascriptInterface
        public void likeArticle(String like) {
            Intent intent = new Intent();
            intent.putExtra("like", like);
            setResult(RESULT_OK, intent);
        }

        @JavascriptInterface
        public String findByDoctorId() {
            return String.valueOf(doctorId);
        }

        @JavascriptInterface
        public String getToken() {
            return isSameOrigin(pageUrl, url) ? tokenId : "";
        }

        @JavascriptInterface
        public String getCommentId() {
            return commentId;
        }

        @JavascriptInterface
        public void setCommentId(String id) {
            commentId = id;
        }

        @JavascriptInterface
        public void comment(String type, String id, String personName) {
            Log.i("ArticleDetails", "type=" + type + ",commentId=" + id + ",personName=" + personName);
            commentType = type;
            Intent intent = new Intent(ArticleDetailsActivity.this, CommentEditActivity.class);
            intent.putExtra("articleId", article.getArticleId());
            intent.putExtra("commentId", id);
            intent.putExtra("personName", personName);
            startActivityForResult(intent, 1);
        }

        @JavascriptInterface
        public void goodsDetails(String productId) {
            Intent intent = new Intent(ArticleDetailsActivity.this, GoodsDetailsActivity.class);
            // Started with FLAG_ACTIVITY_NEW_TASK, and without waiting for a result.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("productId", productId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showBigImage(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BigImageDialog dialog = new BigImageDialog(ArticleDetailsActivity.this);
                    dialog.show();
                    // The URL is passed as a one-element array after the dialog is shown.
                    dialog.showUrls(new String[]{url});
                }
            });
        }
    }


    /**
     * Like and collect are toggles. When isLike is 1, changeLike(1) is sent, otherwise
     * changeLike(0). An empty collection date calls collectArticle, otherwise cancelCollect. The
     * edit box opens the editor with the current commentId and saved draft.
     */
    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.editText:
                Intent intent = new Intent(this, CommentEditActivity.class);
                intent.putExtra("articleId", article.getArticleId());
                intent.putExtra("commentId", commentId);
                intent.putExtra("input", input);
                startActivityForResult(intent, 1);
                break;

            case R.id.iconLike:
                if (article != null) {
                    if (article.getIsLike() == 1) {
                        changeLike(1);
                    } else {
                        changeLike(0);
                    }
                }
                break;

            case R.id.iconCollect:
                if (article != null) {
                    if (TextUtils.isEmpty(article.getCollectionDate())) {
                        collectArticle();
                    } else {
                        cancelCollect();
                    }
                }
                break;


        }
    }

    /**
     * Calls the page function with commentType quoted as a JavaScript string, e.g.
     * listenCommentCallBack('1'); the returned value is only logged.
     */
    private void notifyCommentListener() {
        webView.evaluateJavascript("javascript:listenCommentCallBack('" + commentType + "')", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                logValue((String) value);
            }

            public void logValue(String value) {
                Log.i("ArticleDetails", "value=" + value);
            }
        });
    }

    /**
     * When a custom view is already showing, the new one is dismissed at once through its own
     * callback. Otherwise it hides the status bar, forces landscape, and hides the WebView. The
     * video is then wrapped in a black container on the decor view, and the view and callback are
     * kept for exitFullscreen.
     */
    private void enterFullscreen(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        if (customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }

        setFullscreenFlag(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        webView.setVisibility(View.INVISIBLE);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, FULL_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, FULL_SCREEN_PARAMS);
        customView = view;
        this.customViewCallback = customViewCallback;
    }

    /**
     * Does nothing when no custom view is showing, so both onHideCustomView and the back key can
     * call it. Otherwise it undoes enterFullscreen and then tells the WebView through the stored
     * callback.
     */
    private void exitFullscreen() {
        if (customView != null) {
            setFullscreenFlag(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * false sets FLAG_FULLSCREEN and true clears it; the mask limits the change to that one flag.
     */
    private void setFullscreenFlag(boolean full) {
        int flag = full ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back leaves fullscreen first, then steps back through WebView history, and finishes only
        // after that; it is always reported as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    exitFullscreen();
                } else {
                    //webView 没有Back记录时finish页面
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * The loading dialog is shown on start and dismissed on error or response. Only code "000"
     * sets the icon and stores the current time as the collection date, so the next tap cancels.
     */
    private void collectArticle() {
        ApiRequest.collection(String.valueOf(article.getArticleId()), new HttpSubscriber() {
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
                if (result.code.equals("000")) {
                    ToastUtil.showShortToast("收藏成功");
                    collectIcon.setImageResource(R.mipmap.icon_collect1);
                    article.setCollectionDate(DateUtils.formatTime(new Date(System.currentTimeMillis())));
                }
            }
        });
    }

    /**
     * On "000" the date is reset to "", which TextUtils.isEmpty treats as not collected, so the
     * next tap collects again.
     */
    private void cancelCollect() {
        ApiRequest.cancelCollection(String.valueOf(article.getArticleId()), new HttpSubscriber() {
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
                if (result.code.equals("000")) {
                    ToastUtil.showShortToast("取消成功");
                    collectIcon.setImageResource(R.mipmap.icon_collect_default);
                    article.setCollectionDate("");
                }
            }
        });
    }

    /**
     * op 0 adds a like and op 1 removes one. On "000" the icon, isLike and the count change by one
     * and are shown in the same "k" format, so removing one of 1000 likes shows "999".
     */
    private void changeLike(final int op) {
        ApiRequest.ArticleLike(article.getArticleId(), -1, op, new HttpSubscriber() {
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
                if (result.code.equals("000")) {
                    ToastUtil.showShortToast("操作成功");
                    if (op == 0) {
                        likeIcon.setImageResource(R.mipmap.icon_like);
                        article.setIsLike(1);
                        article.setLikesNum(article.getLikesNum() + 1);
                    } else {
                        likeIcon.setImageResource(R.mipmap.icon_like_default);
                        article.setIsLike(0);
                        article.setLikesNum(article.getLikesNum() - 1);
                    }
                    if (article.getLikesNum() >= 1000) {
                        likeCountView.setText(article.getLikesNum() / 1000 + "k");
                    } else {
                        likeCountView.setText(String.valueOf(article.getLikesNum()));
                    }
                }
            }
        });
    }

}
