package aio.yftx.library.pickerview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 条件选择器，由 {@link a_3} 建出：a(List) 放入选项，a(View) 弹出。
 */
public class a_2 extends BaseOptionsPickerView {

    private final b listener;

    private a_2(Context context, b listener) {
        super(context);
        this.listener = listener;
    }

    public void a(List<String> items) {
        setOptions(items, null, null);
    }

    /** v 在选中时交回给监听者 */
    public void a(View v) {
        showFor(v);
    }

    @Override
    void onSelect(int options1, int options2, int options3, View v) {
        listener.a(options1, options2, options3, v);
    }

    /** 选中监听 */
    public interface b {
        void a(int options1, int option2, int options3, View v);
    }

    /** 构建器 */
    public static class a_3 {

        private final a_2 picker;

        public a_3(Context context, b listener) {
            picker = new a_2(context, listener);
        }

        /** 确定按钮文字 */
        public a_3 a(String text) {
            picker.submitText = text;
            return this;
        }

        /** 取消按钮文字 */
        public a_3 b(String text) {
            picker.cancelText = text;
            return this;
        }

        /** 标题 */
        public a_3 c(String text) {
            picker.titleText = text;
            return this;
        }

        /** 标题文字大小 */
        public a_3 c(int sp) {
            picker.titleSize = sp;
            return this;
        }

        /** 标题文字颜色 */
        public a_3 d(int color) {
            picker.titleColor = color;
            return this;
        }

        /** 先选中的位置 */
        public a_3 a(int option1, int option2) {
            picker.option1 = option1;
            picker.option2 = option2;
            return this;
        }

        /** 取消按钮文字颜色 */
        public a_3 b(int color) {
            picker.cancelColor = color;
            return this;
        }

        /** 确定按钮文字颜色 */
        public a_3 a(int color) {
            picker.submitColor = color;
            return this;
        }

        /** 是否联动 */
        public a_3 a(boolean linkage) {
            picker.linkage = linkage;
            return this;
        }

        public a_2 a() {
            return picker;
        }
    }
}
