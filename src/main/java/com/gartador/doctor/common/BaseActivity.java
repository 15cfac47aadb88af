/*
 * Base screen that inflates the subclass layout, makes the status bar transparent so content can
 * draw beneath it, styles an optional title bar whose back arrow finishes the screen, and then
 * calls the init hooks in a fixed order. Views are looked up through findView, which caches them
 * by id. Clicks on views registered with setOnClick are routed to processClick. getResources is
 * overridden so text keeps the default font scale whatever the system setting is.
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
import com.gartador.doctor.view.LoadingDialog;

/**
 * description：基本活动类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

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

    /**
     * Created in onCreate before any hook runs, so subclasses can show it from initView onward.
     */
    public LoadingDialog loadingDialog;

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
        loadingDialog = new LoadingDialog(context, "正在加载中...");
        //设置布局
        setContentView(getLayoutId());
        //状态栏处理
        boolean isImmersive = false;
        // Android 4.4 only gets the translucent status flag. Lollipop and later clear it and
        // instead lay content out full screen with a transparent status bar colour. Both paths set
        // isImmersive, which is handed to the title bar; older versions leave it false.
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
        // Only layouts containing R.id.title_bar are styled. findView needs viewCache to be
        // created first, and setContentView must run before it or the lookup finds nothing.
        if (titleBar != null) {
            titleBar.setImmersive(isImmersive);
            titleBar.setBackgroundResource(R.color.white);
            titleBar.setTitleColor(getResources().getColor(R.color.color_title));
            titleBar.setLeftImageResource(R.mipmap.register_back);
            titleBar.setTitleSize(17);
            titleBar.setActionTextColor(Color.BLACK);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Hooks run in this order: initView, initViews, initView2, initListener, initData. The
        // screen is then registered with ActivityStack.
        initView();
        initViews();
        initView2();
        initListener();
        initData();
        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * 为控件添加OnClick监听
     *
     * @param view 视图
     */
    public <E extends View> void setOnClick(E view) {
        // Every registered view shares this activity as its listener, so processClick must tell
        // the views apart, usually by id.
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
        // Missing ids are stored as null, which SparseArray.get cannot tell apart from absent, so
        // they are searched again on each call. The cast is unchecked: asking for the wrong type
        // fails with a ClassCastException where the result is assigned.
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
     * 初始化View(initView、initViews、initView2 依次调用，子类按需实现)
     */
    public void initView() {
    }

    public void initViews() {
    }

    public void initView2() {
    }

    /**
     * 设置监听(在 initData 之前调用)
     */
    public void initListener() {
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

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
        // Calling getResources here reapplies the default configuration before the superclass
        // handles the change, so a new fontScale of 1.3 is reset to 1.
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
        // Runs on every call, not only when the scale differs, and resets the Resources
        // configuration to defaults (fontScale 1) before returning it.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
