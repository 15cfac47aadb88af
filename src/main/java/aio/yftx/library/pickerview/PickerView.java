/*
 * Single-column variant of the same base. setPicker passes one list with null second and third
 * levels, and show(v) goes through showFor. onSelect forwards the indexes and v to the listener
 * given to the Builder, which is the only way to create one because the constructor is private.
 */
package aio.yftx.library.pickerview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 单列选择器，由 {@link Builder} 建出。
 */
public class PickerView extends BaseOptionsPickerView {

    private final OnOptionsSelectListener listener;

    private PickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<?> items) {
        setOptions(items, null, null);
    }

    /** v 在选中时交回给监听者 */
    public void show(View v) {
        showFor(v);
    }

    @Override
    void onSelect(int options1, int options2, int options3, View v) {
        // The second and third indexes from the base are passed on unchanged, even though only one
        // list is ever set.
        listener.onOptionsSelect(options1, options2, options3, v);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder extends BaseOptionsPickerView.Builder<Builder, PickerView> {

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(new PickerView(context, listener));
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            picker.outSideCancelable = cancelable;
            return this;
        }
    }
}
