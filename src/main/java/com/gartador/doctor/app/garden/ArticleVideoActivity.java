/*
 * Shows an article's video page in a WebView and lets the page's HTML5 player go fullscreen by
 * moving the player view into a black overlay on the window's decor view. initView2 reads the
 * "article" extra, builds the page address from its id, configures the WebView and loads the page,
 * while initData wires the title bar's back and share actions. customView, fullscreenContainer and
 * customViewCallback are set together by showCustomView and cleared together by exitFullscreen.
 * Both the title-bar back button and the hardware back key check customView first, so back leaves
 * fullscreen before it steps through web history and only then closes the screen.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.view.TitleBar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.app.share.ShareArticleActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ArticleInfo;

import java.lang.reflect.Method;

public class ArticleVideoActivity extends BaseActivity {
    /**
     * Template whose %s receives the article id; initView2 overwrites this field with the
     * formatted address, so it holds the template only until then.
     */
    private String url = "https://portal.clinic.example/app/page/common/operationSteps.html?id=%s";
    private WebView webView;
    private ArticleInfo.ArticleBean article;

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_video;
    }

    @Override
    public void initView2() {
        // The screen needs a Serializable ArticleBean under "article", because the next line
        // dereferences it straight away.
        article = (ArticleInfo.ArticleBean) getIntent().getSerializableExtra("article");
        // Appending "" turns the id into a string for %s, so an id of 42 yields
        // "...operationSteps.html?id=42".
        url = String.format(url, article.getArticleId() + "");

        webView = (WebView) findView(R.id.webview);
        // Settings and both clients are installed before loadUrl so that the first page load
        // already uses them.
        initWebSettings();
        webView.loadUrl(url);
    }

    @Override
    public void initData() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same precedence as the hardware back key in onKeyUp: leave fullscreen first,
                // then go back in web history, and finish only when there is no history left.
                if (customView != null) {
                    exitFullscreen();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });


        // Share hands the same article, flagged with video=true, to ShareArticleActivity under
        // request code 100.
        titleBar.addAction(new TitleBar.ImageAction(R.mipmap.nav_share_icon) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(ArticleVideoActivity.this, ShareArticleActivity.class);
                intent.putExtra("article", article);
                intent.putExtra("video", true);
                startActivityForResult(intent, 100);
            }
        });

    }

    @Override
    public void processClick(View v) {

    }

    private void initWebSettings() {

        WebSettings settings = webView.getSettings();

        //使用宽视口
        settings.setUseWideViewPort(true);

        //设置可以访问文件
        settings.setAllowFileAccess(true);

        //支持缩放
        settings.setSupportZoom(true);

        //自适应屏幕
        settings.setLoadWithOverviewMode(true);

        //支持javascript
        settings.setJavaScriptEnabled(true);

        //单列布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //支持Dom storage API
        settings.setDomStorageEnabled(true);

        //启用database
        settings.setDatabaseEnabled(true);

        //支持Application Caches API
        settings.setAppCacheMaxSize(8388608);//设置缓冲大小为8M
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        //兼容模式：https页面可加载http图片和视频，不加载http脚本
        if (Build.VERSION.SDK_INT >= 21) {
            // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21, hence the guard.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Routes the page's video fullscreen requests to showCustomView and exitFullscreen;
        // getVideoLoadingProgressView returns an empty view that fills the parent and is shown
        // while the video loads.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(ArticleVideoActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                exitFullscreen();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

    }

    /**
     * Set only after onPause has paused the WebView, so onResume resumes it only in that case and
     * then resets the flag.
     */
    boolean webPaused;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Finds the public no-argument onPause by name and invokes it; if the lookup or
                // the call throws, the trace is printed and webPaused stays false.
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView, (Object[]) null);
                webPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webPaused) {
                if (webView != null) {
                    // Mirrors the reflective onPause call; the flag is cleared even if webView has
                    // since become null.
                    Method method = webView.getClass().getMethod("onResume");
                    method.invoke(webView, (Object[]) null);
                }
                webPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading blank content and clearing history first stops any playing media. The view is
        // then detached from its parent so that destroy() acts on a WebView that is no longer in
        // the layout.
        if (webView != null) {
            //加载空内容
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        webPaused = false;
    }

    // 全屏容器界面
    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    // webview全屏时的布局，用来存放全屏时的视频组件
    private FrameLayout fullscreenContainer;
    // 存放webview全屏时视频组件的界面，用于在退出全屏时移除这个view
    private View customView;
    // 退出全屏时的自定义接口
    private WebChromeClient.CustomViewCallback customViewCallback;
    // 全屏时的自定义FrameLayout参数,可以覆盖到Activity上面
    protected static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Called by the chrome client when the page asks for fullscreen video; the view and callback
     * come from WebView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second request while one is already showing is hidden at once through its own
            // callback, so only one custom view is ever shown.
            callback.onCustomViewHidden();
            return;
        }

        // 1.设置全屏并切换为横屏
        setFullscreenFlag(false);
        // Landscape is requested together with the fullscreen window flag, and exitFullscreen
        // reverses both.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // 2.隐藏原始主页面的内容
        webView.setVisibility(View.INVISIBLE);

        // 3.获得主界面的根DecorView
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        // A new container is created for every entry and added to the decor view with match-parent
        // params, so it covers the whole window, title bar included.
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, FULLSCREEN_PARAMS);
        decorView.addView(fullscreenContainer, FULLSCREEN_PARAMS); //添加自定义的全屏容器

        // 4.保存当前的视频view和回调
        customView = view;
        // Both values are stored last; their being non-null is what the back handlers check, and
        // what exitFullscreen later uses.
        customViewCallback = callback;
    }

    // 退出全屏
    private void exitFullscreen() {
        // Does nothing unless a custom view is showing, so both back handlers can call it without
        // checking first. The overlay is removed and the fields are cleared before WebView is
        // notified, and the page becomes visible again at the end.
        if (customView != null) {
            // 1.取消全屏标志并切换为竖屏
            setFullscreenFlag(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // 2.得到主界面的根DecorView
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();

            // 3.移除之前添加的内容
            decorView.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;

            // 4.通知WebChromeClient自定义界面已经被隐藏
            customViewCallback.onCustomViewHidden();

            // 5.显示原始主界面上的内容
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setFlags changes only the FLAG_FULLSCREEN bit given as the mask: disable=true writes 0 and
     * clears it, while false sets it. Callers therefore pass false to enter fullscreen and true to
     * leave it.
     */
    private void setFullscreenFlag(boolean disable) {
        int flags = disable ? 0 :
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Back is handled on key release and always consumed by returning true; every other key goes
     * to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    exitFullscreen();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack(); // 返回上一页面
                    } else {
                        finish();
                    }
                }
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;
    }
}
