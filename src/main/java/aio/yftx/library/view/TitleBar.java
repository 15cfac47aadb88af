package aio.yftx.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar at the top of a screen: a back button on the left, the title in the middle and actions
 * on the right. When immersive, it reaches under the status bar and grows by its height.
 */
public class TitleBar extends FrameLayout {

    private static final int BAR_HEIGHT_DP = 48;

    private final TextView leftText;
    private final TextView centerText;
    private final LinearLayout rightLayout;
    private int actionTextColor = Color.BLACK;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        leftText.setPadding(dp(12), 0, dp(12), 0);
        leftText.setCompoundDrawablePadding(dp(4));
        leftText.setTextSize(15);
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));

        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        centerText.setSingleLine();
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        centerText.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 5);
        centerText.setTextColor(Color.BLACK);
        centerText.setTextSize(17);
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        rightLayout = new LinearLayout(context);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar keeps its own height; the status bar padding comes on top of it.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : dp(BAR_HEIGHT_DP);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + getPaddingTop(), MeasureSpec.EXACTLY));
    }

    /** The status bar height in pixels. */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** With true, the content starts below the status bar that the bar lies under. */
    public void setImmersive(boolean immersive) {
        setPadding(0, immersive ? getStatusBarHeight() : 0, 0, 0);
    }

    public void setTitle(CharSequence title) {
        centerText.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        centerText.setText(resId);
    }

    public void setTitleColor(int color) {
        centerText.setTextColor(color);
    }

    public void setTitleColor(ColorStateList colors) {
        centerText.setTextColor(colors);
    }

    /** The title size in sp. */
    public void setTitleSize(int size) {
        centerText.setTextSize(size);
    }

    public TextView getCenterText() {
        return centerText;
    }

    /** The back icon; 0 removes it. */
    public void setLeftImageResource(@DrawableRes int resId) {
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /** The colour of text actions, those added already and those to come. */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View child = rightLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /** Adds the action at the right end. */
    public void addAction(Action action) {
        View view;
        if (action instanceof TextAction) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(((TextAction) action).text);
            text.setTextColor(actionTextColor);
            text.setTextSize(15);
            view = text;
        } else {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(((ImageAction) action).drawable);
            view = image;
        }
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setTag(action);
        view.setOnClickListener(action);
        rightLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addRightAction(TextAction action) {
        addAction(action);
    }

    public void removeAction(Action action) {
        rightLayout.removeView(rightLayout.findViewWithTag(action));
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * An action of the bar. A click calls onClick, which calls performAction; a subclass
     * overrides either.
     */
    public abstract static class Action implements View.OnClickListener {

        public void performAction(View view) {
        }

        @Override
        public void onClick(View view) {
            performAction(view);
        }
    }

    /** An action shown as text. */
    public abstract static class TextAction extends Action {

        private final String text;

        public TextAction(String text) {
            this.text = text;
        }
    }

    /** An action shown as an image. */
    public abstract static class ImageAction extends Action {

        private final int drawable;

        public ImageAction(@DrawableRes int drawable) {
            this.drawable = drawable;
        }
    }
}
