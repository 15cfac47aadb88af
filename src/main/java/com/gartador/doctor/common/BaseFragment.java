package com.gartador.doctor.common;

import aio.yftx.library.view.TitleBar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartador.doctor.R;
import com.gartador.doctor.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * description：基本 Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    // Field
    //<editor-fold defaultstate="collapsed">

    /**
     * RootView
     */
    public View rootView;

    public LoadingDialog loadingDialog;

    /**
     * ViewCache
     */
    private SparseArray<View> viewCache;

    /**
     * 是否具有用户可见性
     */
    private boolean visibleToUser = false;

    protected TitleBar titleBar;

    /**
     * Context
     */
    protected Context context;

    /**
     * lazyLoad runs at most once per fragment instance.
     */
    private boolean firstLoad = true;

    //</editor-fold>

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * This can be called before onCreateView; lazyLoad then waits until rootView and titleBar
     * exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            onMoreClick();
        } else {
            visibleToUser = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page timing uses the simple class name. Each onResume start is paired with this end.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Create View
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化视图缓存
        viewCache = new SparseArray<>();
        // viewCache must exist before rootView is set. findView returns null for every id while
        // rootView is null.
        rootView = inflater.inflate(getLayoutId(), container, false);
        titleBar = findView(R.id.title_bar);
        // Uses the context stored in onAttach.
        loadingDialog = new LoadingDialog(context, "正在加载中...");
        if (titleBar != null) {
            titleBar.setBackgroundResource(R.color.white);
            titleBar.setTitleColor(Color.BLACK);
            // 0 removes the left image, so fragments show no back button.
            titleBar.setLeftImageResource(0);
            titleBar.setImmersive(true);
            titleBar.setTitleSize(18);
        }
        //初始化视图
        initView();
        initListener();
        //初始化数据
        initData();
        // The title size is applied again, so a size set in initView or initData is overridden
        // with 18.
        if (titleBar != null) {
            titleBar.setTitleSize(18);
        }
        onMoreClick();
        return rootView;
    }

    /**
     * 首次对用户可见时执行懒加载
     */
    private void onMoreClick() {
        // Runs only when all conditions hold. firstLoad is cleared only after lazyLoad returns.
        if (firstLoad && visibleToUser && rootView != null) {//首次加载
            lazyLoad();
            firstLoad = false;
        }
    }

    /**
     * 找控件
     *
     * @param id 控件ID
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    public <E extends View> E findView(int id) {
        // Returns null before onCreateView, or when the id is not in the layout. A null entry is
        // looked up again on the next call.
        View v = null;
        if (rootView != null) {
            v = viewCache.get(id);
            if (v == null) {
                v = rootView.findViewById(id);
                viewCache.put(id, v);
            }
        }
        return (E) v;
    }

    /**
     * 设置OnClickListener
     *
     * @param view 视图
     */
    public <E extends View> void setOnClick(E view) {
        view.setOnClickListener(this);
    }

    /**
     * #Abstract
     */
    //<editor-fold defaultstate="collapsed">

    /**
     * 返回布局资源ID
     *
     * @return 布局资源ID
     */
    public abstract
    @LayoutRes
    int getLayoutId();

    /**
     * View Click
     *
     * @param view View
     */
    public abstract void onViewClick(View view);

    /**
     * 初始化视图
     */
    public abstract void initView();

    /**
     * 设置监听(在 initView 之后、initData 之前调用，子类按需实现)
     */
    public void initListener() {
    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 懒加载(子类按需实现)
     */
    public void lazyLoad() {
    }
    //</editor-fold>
}
