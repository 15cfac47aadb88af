package com.gartador.doctor.common.mvp;

public interface MVPView<T extends BasePresenter> {

    /**
     * show default loading.
     */
    void showLoading();

    /**
     * show loading with text.
     *
     * @param text loading
     */
    void showLoading(String text);

    /**
     * hide loading.
     */
    void hideLoading();

}
