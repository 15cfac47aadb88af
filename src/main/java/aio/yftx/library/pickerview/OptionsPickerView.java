/*
 * Wraps the shared option-picker base for one to three linked columns. setPicker hands the item
 * lists to setOptions, and show passes an optional view to showFor. The base's onSelect callback
 * is forwarded, with the chosen indexes and that view, to the listener given at construction. The
 * constructor is private, so instances come only through Builder, whose setters write straight
 * into the created picker's fields and return the builder for chaining.
 */
package aio.yftx.library.pickerview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 条件选择器（一到三级联动），由 {@link Builder} 建出。
 */
public class OptionsPickerView extends BaseOptionsPickerView {

    private final OnOptionsSelectListener listener;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<?> options1Items) {
        // Only one list is given, so the second and third levels are passed as null.
        setOptions(options1Items, null, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        setOptions(options1Items, options2Items, options3Items);
    }

    public void show() {
        // No view is passed here, so the listener receives null for v.
        showFor(null);
    }

    /** v 在选中时交回给监听者 */
    public void show(View v) {
        showFor(v);
    }

    @Override
    void onSelect(int options1, int options2, int options3, View v) {
        listener.onOptionsSelect(options1, options2, options3, v);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder extends BaseOptionsPickerView.Builder<Builder, OptionsPickerView> {

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(new OptionsPickerView(context, listener));
        }

        public Builder setTitleSize(int sp) {
            picker.titleSize = sp;
            return this;
        }

        public Builder setTitleColor(int color) {
            picker.titleColor = color;
            return this;
        }

        public Builder setLinkage(boolean linkage) {
            picker.linkage = linkage;
            return this;
        }

        public Builder setCenterTextColor(int color) {
            picker.textColor = color;
            return this;
        }
    }
}
