/*
 * Base TextWatcher with empty before-change and after-change callbacks, so a subclass implements
 * only onTextChanged.
 */
package com.gartador.doctor.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只需实现 onTextChanged 的 TextWatcher
 */
public abstract class SimpleTextWatcher2 implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
