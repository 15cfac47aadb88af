/*
 * Shared logic for option pickers with one to three linked wheels, where each lower level's list
 * is looked up by the positions chosen above it. setOptions stores the lists, seeds the selection
 * from option1 and option2, hooks each visible wheel and refreshes every level from the top. A
 * wheel change records the new position and, when linkage is on, refreshes only the levels below
 * it. submit, reached through the confirm button, hands the three positions to the subclass's
 * onSelect. The Builder writes into the picker directly, and most texts, colours and sizes are
 * read when setOptions first builds the dialog, so configure before setting options.
 */
package aio.yftx.library.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 一到三级的条件选择：第二级取第一级选中项下的列表，第三级取前两级选中项下的列表。
 */
abstract class BaseOptionsPickerView extends BasePickerView {

    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;
    boolean linkage = true;
    /** 每次 setPicker 后先选中的位置 */
    int option1, option2;
    /**
     * Current position per level; index 2 stays 0 when there is no third level.
     */
    private final int[] selected = new int[3];

    BaseOptionsPickerView(Context context) {
        super(context);
    }

    /** 回报三级的选中位置 */
    abstract void onSelect(int options1, int options2, int options3, View v);

    void setOptions(List<?> o1, List<? extends List<?>> o2, List<? extends List<? extends List<?>>> o3) {
        options1 = o1;
        options2 = o2;
        options3 = o3;
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = 0;
        // The number of wheels follows from which lists are given: a null o3 with a non-null o2
        // gives two. Listeners are set again on each call, replacing earlier ones.
        int levels = o3 != null ? 3 : o2 != null ? 2 : 1;
        for (int i = 0; i < levels; i++) {
            final int level = i;
            wheel(i).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected[level] = newVal;
                    // Without linkage the lower wheels keep the lists they were filled with.
                    if (linkage) {
                        refresh(level + 1);
                    }
                }
            });
        }
        showWheels(levels);
        // Fills all three levels from the top; a level whose list is null gets position 0 and its
        // wheel is not touched.
        refresh(0);
    }

    /** 从第 from 级起按上级的选中重填各级，原来的位置超出新列表时选最后一项 */
    private void refresh(int from) {
        for (int level = from; level < 3; level++) {
            // Level 1 looks up options2 at the first position; level 2 looks up options3 at the
            // first and then the second position.
            List<?> items = level == 0 ? options1
                    : level == 1 ? pick(options2, selected[0])
                    : pick(pick(options3, selected[0]), selected[1]);
            if (items == null) {
                selected[level] = 0;
                continue;
            }
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(items.get(i));
            }
            NumberPicker p = wheel(level);
            fill(p, labels, selected[level]);
            // Reads back the position after fill clamped it, so the next level looks up with a
            // valid index.
            selected[level] = p.getValue();
        }
    }

    private static <T> T pick(List<? extends T> list, int index) {
        // An index past the end picks the last entry (index 5 in a list of 3 picks entry 2); a
        // null or empty list gives null.
        return list == null || list.isEmpty() ? null : list.get(Math.min(index, list.size() - 1));
    }

    @Override
    void submit(View v) {
        onSelect(selected[0], selected[1], selected[2], v);
    }

    /** 两种选择器共用的设置；B 是具体的 Builder，P 是它建出的选择器 */
    @SuppressWarnings("unchecked")
    static class Builder<B extends Builder<B, P>, P extends BaseOptionsPickerView> {

        /**
         * The picker under construction; build returns this same object, so builder calls made
         * after build still change it.
         */
        final P picker;

        Builder(P picker) {
            this.picker = picker;
        }

        public B setSubmitText(String text) {
            picker.submitText = text;
            return (B) this;
        }

        public B setCancelText(String text) {
            picker.cancelText = text;
            return (B) this;
        }

        public B setTitleText(String text) {
            picker.titleText = text;
            return (B) this;
        }

        public B setSubmitColor(int color) {
            picker.submitColor = color;
            return (B) this;
        }

        public B setCancelColor(int color) {
            picker.cancelColor = color;
            return (B) this;
        }

        /**
         * Only read at the next setOptions call, so it must be set before setPicker.
         */
        public B setSelectOptions(int option1, int option2) {
            picker.option1 = option1;
            picker.option2 = option2;
            return (B) this;
        }

        public B setDividerColor(int color) {
            picker.dividerColor = color;
            return (B) this;
        }

        public B setContentTextSize(int sp) {
            picker.contentSize = sp;
            return (B) this;
        }

        public P build() {
            return picker;
        }
    }
}
