/*
 * Shows a ViewPager's pages as a scrolling row of text tabs, colours the selected tab and draws an
 * underline beneath it. Both setViewPager overloads collect titles and pass them to bind, which
 * rebuilds the tab views and attaches one shared page listener. Pager page changes and tab taps
 * both end in select, which stores currentTab, recolours the tabs, scrolls the chosen tab to the
 * centre and triggers the redraw that paints the underline in dispatchDraw. setCurrentTab uses the
 * bound pager, so a setViewPager call must come first.
 */
package aio.yftx.library.tablayout;

import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A scrolling row of tabs for the pages of a ViewPager: the selected tab follows the pager and is
 * underlined, and tapping a tab moves the pager to its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabsLayout;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private int currentTab;
    private OnTabSelectListener listener;
    /**
     * Kept as one instance so that bind can remove it before adding it again. This lets the page
     * listener keep the tab row in step with swipes as well as taps.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to at least the width of this view when the tabs are narrower than
        // it.
        setFillViewport(true);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The underline uses the same colour as the selected tab's text in select.
        indicatorPaint.setColor(CommonTabLayout.SELECTED_COLOR);
    }

    /** Tabs titled by the pager adapter's page titles. */
    public void setViewPager(ViewPager viewPager) {
        // The pager must already have an adapter, because the titles are read from its page
        // titles.
        CharSequence[] titles = new CharSequence[viewPager.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = viewPager.getAdapter().getPageTitle(i);
        }
        bind(viewPager, titles);
    }

    /** Shows these fragments in the pager, one tab with its title each. */
    public void setViewPager(ViewPager viewPager, final String[] titles, FragmentActivity activity,
                             final ArrayList<Fragment> fragments) {
        // Page count follows the fragment list but tab count follows titles, so titles needs one
        // entry for each fragment to keep the two in step.
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        bind(viewPager, titles);
    }

    private void bind(ViewPager pager, CharSequence[] titles) {
        viewPager = pager;
        // Removing first means binding the same pager twice still leaves a single registered
        // listener.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabsLayout.removeAllViews();
        // The 15 dp side padding in pixels: at density 2 this is 30 px on each side of every tab.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                // A tap on the tab already showing reports a reselect. Any other tap moves the
                // pager, and the page listener then calls select.
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Marks the tab for the page already showing, since the page listener only hears later
        // changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        currentTab = position;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(i == position
                    ? CommonTabLayout.SELECTED_COLOR : CommonTabLayout.UNSELECTED_COLOR);
        }
        // Guards against a page index with no tab, for example when there are fewer titles than
        // pages.
        if (position < tabsLayout.getChildCount()) {
            View tab = tabsLayout.getChildAt(position);
            // Centres the tab. A tab at left 400 and 100 wide, in a view 600 wide, scrolls to 400
            // - 250 = 150. Tabs near the start give a negative target, which the scroll view
            // clamps at 0.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draws after the children so the underline lies over them, and only when currentTab has a
        // tab.
        if (currentTab < tabsLayout.getChildCount()) {
            View tab = tabsLayout.getChildAt(currentTab);
            float height = 2 * getResources().getDisplayMetrics().density;
            // The 2 dp bar runs along the bottom edge and spans only the tab's text area, leaving
            // out its side padding.
            canvas.drawRect(tab.getLeft() + tab.getPaddingLeft(), getHeight() - height,
                    tab.getRight() - tab.getPaddingRight(), getHeight(), indicatorPaint);
        }
    }
}
