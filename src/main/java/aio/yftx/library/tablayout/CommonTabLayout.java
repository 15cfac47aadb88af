/*
 * Builds one view per tab entity inside an inner LinearLayout and styles them from currentTab.
 * Each tab view is a vertical LinearLayout whose last child is the title; when the entity has an
 * icon, its first child is an ImageView. updateTabs and dispatchDraw both rely on that shape. A
 * click calls setCurrentTab and then the listener, and dispatchDraw underlines the selected tab
 * when it has no icon.
 */
package aio.yftx.library.tablayout;

import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal tabs, each with its title and, when the tab has icons, the icon of its state.
 * Tapping a tab selects it and tells the listener; text-only tabs underline the selected one.
 */
public class CommonTabLayout extends FrameLayout {

    static final int SELECTED_COLOR = Color.parseColor("#2E9BFF");
    static final int UNSELECTED_COLOR = Color.parseColor("#666666");

    private final LinearLayout tabsLayout;
    private final Paint indicatorPaint = new Paint();
    /**
     * Kept for its icon ids, which updateTabs reads by the same index as the tab views.
     */
    private List<? extends ITabEntity> tabs = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setTabData(ArrayList<? extends ITabEntity> tabData) {
        tabs = tabData;
        // Calling again replaces all tabs; currentTab keeps its old value.
        tabsLayout.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            ITabEntity entity = tabs.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            // An id of 0 means no icon, so the ImageView is added only if either id is set.
            if (entity.getTabSelectedIcon() != 0 || entity.getTabUnselectedIcon() != 0) {
                tab.addView(new ImageView(getContext()));
            }
            TextView title = new TextView(getContext());
            title.setText(entity.getTabTitle());
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(v -> {
                // currentTab is read at click time; a tap on the selected tab reports a reselect
                // instead.
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) tabsLayout.getChildAt(i);
            boolean selected = i == currentTab;
            ((TextView) tab.getChildAt(tab.getChildCount() - 1)).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            // More than one child means the icon view exists at index 0.
            if (tab.getChildCount() > 1) {
                ((ImageView) tab.getChildAt(0)).setImageResource(selected
                        ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon());
            }
        }
        // Redraws so that dispatchDraw moves the underline.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips the underline when currentTab is past the last tab, for example before setTabData
        // with count 0.
        if (currentTab < tabsLayout.getChildCount()) {
            LinearLayout tab = (LinearLayout) tabsLayout.getChildAt(currentTab);
            if (tab.getChildCount() == 1) {
                View title = tab.getChildAt(0);
                float height = 2 * getResources().getDisplayMetrics().density;
                // title.getLeft() is relative to the tab, so the tab's left is added; the bar is 2
                // dp high at the bottom, which is 6 px at density 3.
                float left = tab.getLeft() + title.getLeft();
                canvas.drawRect(left, getHeight() - height, left + title.getWidth(), getHeight(), indicatorPaint);
            }
        }
    }
}
