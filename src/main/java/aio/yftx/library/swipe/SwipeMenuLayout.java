/*
 * Turns horizontal drags into scrollX: menus are laid out past the right edge, and scrolling by up
 * to menuWidth reveals them. Intercept and touch handling share the gesture state recorded on
 * ACTION_DOWN and the swiping flag, and settle animates to fully open or fully closed. The static
 * openLayout, shared by every instance, lets a touch on one row close another.
 */
package aio.yftx.library.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row whose first child fills it and whose other children (the menu) sit to its right: swiping
 * left shows the menu, swiping right or tapping the row hides it. Only one row shows its menu at a
 * time.
 */
public class SwipeMenuLayout extends ViewGroup {

    /** The row whose menu is shown. */
    private static SwipeMenuLayout openLayout;

    private final int touchSlop;
    private boolean swipeEnable = true;
    private boolean swiping;
    private float downX, downY;
    private int downScroll;
    /**
     * Sum of the visible menu widths, and the largest scrollX allowed.
     */
    private int menuWidth;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                // A menu's width comes from its own layout width (exact or unbounded), while its
                // height is forced to the content's.
                menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        menu.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += menu.getMeasuredWidth();
            }
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, getWidth(), content.getMeasuredHeight());
        int x = getWidth();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                // Menus start at x = width, off screen; menus of 120 and 80 sit at [w, w+120] and
                // [w+120, w+200], giving menuWidth 200.
                menu.layout(x, 0, x + menu.getMeasuredWidth(), menu.getMeasuredHeight());
                x += menu.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downScroll = getScrollX();
            swiping = false;
            // Another row's open menu closes as soon as this row is touched.
            if (openLayout != null && openLayout != this) {
                openLayout.settle(false);
            }
            // A tap on the row while its menu shows only hides the menu.
            return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!swiping && swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
            // Keeps a parent list from taking over the gesture; the cancel sent to the base class
            // drops any pending press or click on this row.
            getParent().requestDisallowInterceptTouchEvent(true);
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                // Claiming the down keeps the later moves coming here even when no child takes
                // them.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    // scrollX = downScroll - dx, clamped to 0..menuWidth: from closed with
                    // menuWidth 200, a 150 px drag left gives 150 and any drag right gives 0.
                    scrollTo(Math.max(0, Math.min(menuWidth, downScroll - (int) (ev.getX() - downX))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping || getScrollX() > 0) {
                    // Opens only if a swipe revealed more than half, over 100 for menuWidth 200; a
                    // tap while the menu shows has swiping false and so closes it.
                    settle(swiping && getScrollX() > menuWidth / 2);
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Shows or hides the menu. */
    private void settle(boolean open) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), open ? menuWidth : 0).setDuration(200);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
        // openLayout changes when the animation starts, not when it ends, and is cleared only if
        // it points at this row.
        if (open) {
            openLayout = this;
        } else if (openLayout == this) {
            openLayout = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the row and drops the static reference, so a later touch elsewhere does not act
        // on a detached row.
        scrollTo(0, 0);
        if (openLayout == this) {
            openLayout = null;
        }
        super.onDetachedFromWindow();
    }
}
