package com.gartador.doctor.common.mvp;

/**
 * The base presenter of mvp pattern.
 *
 * @param <T> view must implement MVPView.
 */
public abstract class BasePresenter<T extends MVPView> {

    protected T view;

    public BasePresenter(T view) {
        this.view = view;
    }

    /**
     * release the activity or the fragment resource.
     */
    public void detachView() {
        this.view = null;
    }
}
