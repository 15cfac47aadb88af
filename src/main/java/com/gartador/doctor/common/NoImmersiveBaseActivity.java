/*
 * Base screen that leaves the status bar untouched. It creates the loading dialog, inflates the
 * layout, styles an optional white title bar whose back arrow finishes the screen, runs initView
 * then initData, and registers with AppManager. Views come from a per-id cache, clicks from views
 * passed to setOnClick go to processClick, and getResources keeps the font scale at 1.
 */
package com.gartador.doctor.common;

import aio.yftx.library.manager.AppManager;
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

import com.gartador.doctor.R;
import com.gartador.doctor.view.LoadingDialog;

/**
 * description：基本活动类（无沉浸式状态栏）
 */
public abstract class NoImmersiveBaseActivity extends AppCompatActivity implements View.OnClickListener {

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

    public LoadingDialog loadingDialog;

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
        // Built before the layout and hooks, so initView and initData can already use it.
        loadingDialog = new LoadingDialog(context, "正在加载中...");
        //设置布局
        setContentView(getLayoutId());
        //初始化ViewCache
        this.viewCache = new SparseArray<>();
        //找到所需的控件
        titleBar = findView(R.id.title_bar);
        // Only layouts with R.id.title_bar are styled. findView works here because viewCache was
        // created just above.
        if (titleBar != null) {
            titleBar.setBackgroundResource(R.color.white);
            titleBar.setTitleColor(Color.BLACK);
            titleBar.setLeftImageResource(R.mipmap.register_back);
            titleBar.setTitleSize(18);
            titleBar.setActionTextColor(Color.BLACK);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // initData runs after initView. Registration goes to AppManager rather than ActivityStack.
        initView();
        initData();
        AppManager.getInstance().addActivity(this);
    }

    /**
     * 为控件添加OnClick监听
     *
     * @param view 视图
     */
    public <E extends View> void setOnClick(E view) {
        // Every registered view reports to processClick through this activity.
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
        // Ids not found are cached as null and searched again on each call. The unchecked cast
        // fails at the caller if the type is wrong.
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
        // For any scale other than 1, getResources restores defaults before the superclass runs.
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
        // Resets only when needed: a fontScale of 1.3 becomes the default 1, while 1 skips the
        // update.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
