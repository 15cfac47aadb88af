/*
 * Lays out children in rows that wrap, and keeps one RadioButton among them checked at a time. A
 * ChildHierarchyListener, installed as the real hierarchy listener, attaches one shared
 * CheckedChangeHandler to each RadioButton child as it is added and detaches it on removal. That
 * handler unchecks the previous button and records the new id. The ignoreCheckChange flag stops
 * the handler from reacting while the group itself changes a button's state. onMeasure takes the
 * row height from the tallest child and, for wrap_content height, counts the rows; onLayout places
 * children with the same wrapping rule.
 */
package com.gartador.doctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartador.doctor.R;

/**
 * 自定义RadioGroup，监听RadioButton的添加删除动作和选择状态变化，自动为其添加监听器，保证[只有一个RadioButton被选中]的特性
 * 子控件按行排列，一行放不下时自动换行
 */
public class FNRadioGroup extends ViewGroup {

    /**
     * -1 means nothing is checked. It can hold an id read from XML before any child with that id
     * exists.
     */
    private int checkedId = -1;
    private CompoundButton.OnCheckedChangeListener childCheckedListener;
    private ChildHierarchyListener hierarchyListener;
    private OnRadioCheckedChangeListener checkedChangeListener;

    /**
     * Set while the group changes a child's checked state itself, so CheckedChangeHandler does not
     * treat that change as a user selection.
     */
    private boolean ignoreCheckChange = false;

    private int itemMarginStart = 0;
    private int itemMarginEnd = 0;
    private int rowMarginTop = 0;
    private int rowMarginBottom = 0;

    /**
     * The height of the tallest child. onMeasure computes it, and onLayout reuses it as the height
     * of every row.
     */
    private int maxChildHeight;

    public FNRadioGroup(Context context) {
        super(context);
        initListeners();
    }

    public FNRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FNRadioGroup);
        // Attribute 0 is the id of the button checked at start; it is applied in onFinishInflate,
        // once the children exist.
        int value = a.getResourceId(0, -1);
        if (value != -1) {
            checkedId = value;
        }
        // getLayoutDimension can return the negative wrap_content or match_parent constants, so
        // each margin is clamped to 0.
        itemMarginStart = a.getLayoutDimension(1, itemMarginStart);
        if (itemMarginStart < 0) itemMarginStart = 0;
        itemMarginEnd = a.getLayoutDimension(2, itemMarginEnd);
        if (itemMarginEnd < 0) itemMarginEnd = 0;
        rowMarginTop = a.getLayoutDimension(3, rowMarginTop);
        if (rowMarginTop < 0) rowMarginTop = 0;
        rowMarginBottom = a.getLayoutDimension(4, rowMarginBottom);
        if (rowMarginBottom < 0) rowMarginBottom = 0;
        a.recycle();
        initListeners();
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnRadioCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    private void initListeners() {
        childCheckedListener = new CheckedChangeHandler();
        hierarchyListener = new ChildHierarchyListener();
        // Calls super's setter because this class overrides setOnHierarchyChangeListener to only
        // store a delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams params = getLayoutParams();
        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Children are measured first, so their sizes are known for the tallest-child scan and the
        // row count.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int cHeight = getChildAt(i).getMeasuredHeight();
            if (cHeight > maxChildHeight) {
                maxChildHeight = cHeight;
            }
        }

        // Any height other than wrap_content uses the standard View measurement; only wrap_content
        // derives the height from the rows.
        if (params.height != LayoutParams.WRAP_CONTENT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int lineUsed = getPaddingLeft();
            int heightUsed = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                int cWidth = getChildAt(i).getMeasuredWidth();
                // A child that would overflow the content width starts a new row. Example: width
                // 300, no padding, margins 10 + 10, children 120 wide. The first two fit (140,
                // then 280), and the third gives 280 + 140 > 300, so it wraps.
                if (lineUsed + cWidth + itemMarginStart + itemMarginEnd > parentWidth - paddingHorizontal) {
                    lineUsed = getPaddingLeft() + cWidth + itemMarginStart + itemMarginEnd;
                    heightUsed += rowMarginTop + rowMarginBottom + maxChildHeight;
                } else {
                    lineUsed += (cWidth + itemMarginStart + itemMarginEnd);
                }
            }
            // heightUsed counts only the rows above the last one, so the last row and the bottom
            // padding are added here. With two rows, a tallest child of 40, row margins 5 + 5 and
            // no padding: 50 + 40 + 10 = 100.
            int desireHeight = heightUsed + maxChildHeight + rowMarginTop + rowMarginBottom + getPaddingBottom();
            // EXACTLY forces the computed row height, whatever the parent offered.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desireHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineUsed = getPaddingLeft();
        int heightUsed = getPaddingTop();
        // Uses the assigned width, r - l, with the same wrap test as onMeasure, so the rows match
        // the measured height.
        int parentWidth = r - l;
        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            if (lineUsed + cWidth + itemMarginStart + itemMarginEnd > parentWidth - paddingHorizontal) {
                // Each child sits rowMarginTop below its row's start and gets maxChildHeight, so
                // shorter children are stretched to the tallest child's height.
                heightUsed += rowMarginTop + rowMarginBottom + maxChildHeight;
                child.layout(getPaddingLeft() + itemMarginStart, heightUsed + rowMarginTop,
                        getPaddingLeft() + itemMarginStart + cWidth, heightUsed  + rowMarginTop + maxChildHeight);
                lineUsed = getPaddingLeft() + itemMarginStart + itemMarginEnd + cWidth;
            } else {
                child.layout(lineUsed + itemMarginStart, heightUsed  + rowMarginTop,
                        lineUsed + itemMarginStart + cWidth, heightUsed  + rowMarginTop + maxChildHeight);
                lineUsed += (itemMarginStart + itemMarginEnd + cWidth);
            }
        }
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Stores the caller's listener as a delegate, so the internal listener stays installed and
        // forwards add and remove events after its own work.
        hierarchyListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Checks the XML-specified button with ignoreCheckChange set, so the handler skips it. The
        // id is then recorded and the listener is notified once.
        if (checkedId != -1) {
            ignoreCheckChange = true;
            setChildChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // A RadioButton that is already checked when added becomes the selection: the previous
        // button is unchecked quietly and the new id is reported. A missing id is generated first,
        // so setCheckedId gets a real id.
        if (child instanceof RadioButton) {
            RadioButton radio = (RadioButton) child;
            if (radio.isChecked()) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                if (radio.getId() == View.NO_ID) {
                    radio.setId(View.generateViewId());
                }
                setCheckedId(radio.getId());
            }
        }
        // super.addView fires onChildViewAdded, which attaches the shared checked listener to the
        // new child.
        super.addView(child, index, params);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onRadioChecked(this, checkedId);
        }
    }

    private void setChildChecked(int id, boolean isChecked) {
        // findViewById searches the whole subtree; a match that is not a RadioButton is ignored.
        View v = findViewById(id);
        if (v != null && v instanceof RadioButton) {
            ((RadioButton) v).setChecked(isChecked);
        }
    }

    private class ChildHierarchyListener implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == FNRadioGroup.this && child instanceof RadioButton) {
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                ((RadioButton) child).setOnCheckedChangeListener(childCheckedListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == FNRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
                // Removing the checked button clears the selection without calling the checked
                // listener.
                if (child.getId() == checkedId) {
                    checkedId = -1;
                }
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // An uncheck clears the selection only when it hits the recorded button and did not
            // come from the group itself.
            if (!isChecked) {
                if (!ignoreCheckChange && compoundButton.getId() == checkedId) {
                    setCheckedId(-1);
                }
                return;
            }
            // The group's own uncheck of the old button re-enters this handler while the flag is
            // set, and that call is ignored. The newly checked id is then recorded and reported.
            if (!ignoreCheckChange) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                int id = compoundButton.getId();
                setCheckedId(id);
            }
        }
    }

    public interface OnRadioCheckedChangeListener {
        void onRadioChecked(FNRadioGroup group, int checkedId);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public RadioGroupLayoutParams createLayoutParams(AttributeSet attr) {
        return new RadioGroupLayoutParams(getContext(), attr);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof RadioGroup.LayoutParams;
    }

    protected RadioGroupLayoutParams createDefaultLayoutParams() {
        return new RadioGroupLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams params = createDefaultLayoutParams();
        return params;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports itself as a RadioGroup, so accessibility services present it as one.
        event.setClassName(RadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroup.class.getName());
    }

    public static class RadioGroupLayoutParams extends LayoutParams {
        public RadioGroupLayoutParams(Context c, AttributeSet attr) {
            super(c, attr);
        }

        public RadioGroupLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * A missing width or height falls back to WRAP_CONTENT; the default ViewGroup.LayoutParams
         * throws when layout_width or layout_height is absent.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr,  "layout_height");
            } else {
                this.height = WRAP_CONTENT;
            }
        }
    }
}
