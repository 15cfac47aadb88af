/*
 * Placeholder for empty lists, filled from child views with the ids empty_icon, empty_tip and
 * empty_title. Its setters change the icon, tip text and its click action, and the title.
 */
package com.gartador.doctor.common;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;

/**
 * description：ListView 的空列表提示视图
 */
public class ListEmptyView extends LinearLayout {

    private ImageView emptyIcon;
    private TextView emptyTip, emptyTitle;

    /**
     * Only the XML constructor exists, so the view is meant to be inflated from a layout.
     */
    public ListEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are found here, after inflation. Setters called before this point, or on a
        // layout without these ids, hit null fields.
        emptyIcon = findViewById(R.id.empty_icon);
        emptyTip = findViewById(R.id.empty_tip);
        emptyTitle = findViewById(R.id.empty_title);
    }


    /**
     * 显示空列表提示文本
     *
     * @param text 文本
     */
    public void setEmptyText(CharSequence text) {
        emptyTip.setText(text);
    }

    /**
     * Makes the tip clickable, for example as a retry action.
     */
    public void setEmptyTip(CharSequence text, OnClickListener onClickListener) {
        emptyTip.setText(text);
        emptyTip.setOnClickListener(onClickListener);
    }

    /**
     * 设置提示图标
     *
     * @param res 图标ID
     */
    public void setEmptyIcon(@DrawableRes int res) {
        emptyIcon.setImageResource(res);
    }

    /**
     * 隐藏Icon
     */
    public void hideIcon() {
        emptyIcon.setVisibility(GONE);
    }


    public void setEmptyTitle(String title) {
        // A null or empty title leaves the title as it was; this method never hides it again.
        if (!TextUtils.isEmpty(title)) {
            emptyTitle.setVisibility(VISIBLE);
            emptyTitle.setTextColor(getResources().getColor(R.color.color_content));
            emptyTitle.setTextSize(14);
            emptyTitle.setText(title);
        }
    }

    /**
     * 应用布局参数
     */
    public void applyLayoutParams() {
        // Full width and content height, as LinearLayout parameters, so the parent must accept
        // those.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
