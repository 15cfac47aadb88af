/*
 * Base for main screens, with the same transparent status bar setup and cached view lookup as the
 * other base screen. The title bar is green with white text and no loading dialog is created.
 * Subclasses must implement initView and initData, which run in that order before the screen is
 * registered with ActivityStack. Clicks from views passed to setOnClick reach processClick, and
 * the font scale is held at the default.
 */
package com.gartador.doctor.common;

import aio.yftx.library.manager.ActivityStack;
import aio.yftx.library.util.StatusBarUtils;
import aio.yftx.library.view.TitleBar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gartador.doctor.R;
import com.gartador.doctor.util.ViewUtil;

/**
 * description：基本主活动(有沉浸式控件)
 */
public abstract class BaseMainActivity extends AppCompatActivity implements View.OnClickListener {

    // Field
    //<editor-fold defaultstate="collapsed">

    /**
     * ViewCache
     */
    private SparseArray<View> viewCache;

    /**
     * Context
     */
    protected Context context;

    protected TitleBar titleBar;

    //</editor-fold>

    /**
     * #View
     */
    //<editor-fold defaultstate="collapsed">
    @Override
    public void onClick(View v) {
        processClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //设置布局
        setContentView(getLayoutId());
        //状态栏处理
        boolean isImmersive = false;
        // Android 4.4 uses the translucent status flag. Lollipop and later draw content under a
        // transparent status bar instead. In both cases isImmersive becomes true for the title
        // bar; earlier versions keep it false.
        if (ViewUtil.isKitKatOrLater() && !ViewUtil.isLollipopOrLater()) {
            // Android 4.4：透明化状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            isImmersive = true;
        } else if (ViewUtil.isLollipopOrLater()) {
            isImmersive = true;
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        StatusBarUtils.setLightStatusBar(this);
        //初始化ViewCache
        this.viewCache = new SparseArray<>();
        //找到所需的控件
        titleBar = findView(R.id.title_bar);
        // Styled only when the layout has R.id.title_bar. The back arrow closes this screen.
        if (titleBar != null) {
            titleBar.setImmersive(isImmersive);
            titleBar.setBackgroundResource(R.color.tab_green);
            titleBar.setTitleColor(Color.WHITE);
            titleBar.setLeftImageResource(R.mipmap.capture_back);
            titleBar.setTitleSize(18);
            titleBar.setActionTextColor(Color.WHITE);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // initData runs after initView, so it can rely on views found there. Registration with
        // ActivityStack comes last.
        initView();
        initData();
        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * 为控件添加OnClick监听
     *
     * @param view 视图
     */
    public <E extends View> void setOnClick(E view) {
        // All registered views share this listener, so processClick must tell them apart by the
        // view passed in.
        view.setOnClickListener(this);
    }

    /**
     * FindViewById
     *
     * @param id 控件ID
     * @return View
     */
    @SuppressWarnings("unchecked")
    public <E extends View> E findView(@IdRes int id) {
        // A null result is cached too, but get cannot tell it from absent, so such ids are looked
        // up again. A wrongly typed target throws ClassCastException at the caller.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return (E) view;
    }
    //</editor-fold>

    /**
     * Abstract
     */
    //<editor-fold defaultstate="collapsed">

    /**
     * 绑定布局资源
     *
     * @return 布局资源ID
     */
    public abstract
    @LayoutRes
    int getLayoutId();

    /**
     * 初始化View
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 处理点击事件
     *
     * @param v 被点击的View
     */
    public abstract void processClick(View v);

    //</editor-fold>

    /**
     * 字体缩放改变时恢复默认配置
     *
     * @param newConfig Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the default scale through getResources before passing the change on.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resource Configuration
     *
     * @return Resources
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Resets only when the current scale differs from 1. A system scale of 1.15 is replaced by
        // defaults, while 1.0 returns the resources untouched, so repeated calls do nothing once
        // the scale is reset.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
