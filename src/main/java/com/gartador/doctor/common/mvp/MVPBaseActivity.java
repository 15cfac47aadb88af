/*
 * Activity base that builds its presenter during creation and drives the inherited loadingDialog
 * for the MVPView loading calls. On destruction it detaches the presenter, so the presenter no
 * longer holds the Activity.
 */
package com.gartador.doctor.common.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gartador.doctor.common.BaseActivity;

/**
 * The base activity of mvp pattern.Integrated with {@link BasePresenter}.
 * use {@link #createPresenter()} can instantiate a presenter {@link BasePresenter}.
 *
 * @param <T> presenter must extend BasePresenter.
 */
public abstract class MVPBaseActivity<T extends BasePresenter> extends BaseActivity implements MVPView<T> {

    protected T presenter;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate, so the presenter already exists while the base class's
        // onCreate runs.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showLoading() {
        // Does nothing when the base class has no dialog or the dialog is already visible.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void showLoading(String text) {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                // The text is applied only when the dialog is not yet showing, so a dialog that is
                // already visible keeps its old text.
                loadingDialog.setLoadingText(text);
                loadingDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown: the presenter's view reference is cleared first, then the
        // presenter itself is dropped.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    /**
     * create presenter.
     *
     * @return presenter extends {@link BasePresenter}
     */
    protected abstract T createPresenter();

}
