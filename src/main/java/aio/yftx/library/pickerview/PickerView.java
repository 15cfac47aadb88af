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
        listener.onOptionsSelect(options1, options2, options3, v);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {

        private final PickerView picker;

        public Builder(Context context, OnOptionsSelectListener listener) {
            picker = new PickerView(context, listener);
        }

        public Builder setSubmitText(String text) {
            picker.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            picker.cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            picker.titleText = text;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            picker.contentSize = sp;
            return this;
        }

        public Builder setDividerColor(int color) {
            picker.dividerColor = color;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            picker.option1 = option1;
            picker.option2 = option2;
            return this;
        }

        public Builder setCancelColor(int color) {
            picker.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            picker.submitColor = color;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            picker.outSideCancelable = cancelable;
            return this;
        }

        public PickerView build() {
            return picker;
        }
    }
}
