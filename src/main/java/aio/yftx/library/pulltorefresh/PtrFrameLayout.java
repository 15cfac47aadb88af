package aio.yftx.library.pulltorefresh;

import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one scrolling content view. Pulling the content down past the header's height (while the
 * handler allows it) starts a refresh until {@link #refreshComplete()}; scrolling the content to
 * its end asks the load-more listener for the next page until {@link #loadMoreComplete(boolean)}.
 */
public class PtrFrameLayout extends FrameLayout {

    /** The content moves this many times less than the finger. */
    private static final float RESISTANCE = 1.7f;

    private final TextView header;
    private final TextView footer;
    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private PtrHandler handler;
    private int offset;
    private float downY, lastY;
    private boolean dragging;
    private boolean refreshing;
    private boolean pullToRefresh;
    private boolean keepHeaderWhenRefresh;
    private boolean enabledNextPtrAtOnce;
    private ValueAnimator animator;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean hasMore = true;
    private String noMoreText = "没有更多了";

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = bar(context);
        footer = bar(context);
        footer.setBackgroundColor(Color.parseColor("#EEEEEE"));
        footer.setVisibility(GONE);
    }

    private TextView bar(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        return text;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight * 2 / 3, Gravity.BOTTOM));
        header.setTranslationY(-headerHeight);
        content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> checkLoadMore());
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    /** When true a refresh starts as soon as the pull passes the header, without waiting for release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** When true the header stays shown while refreshing. */
    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    /** When true a new pull may start while the header is still going back. */
    public void setEnabledNextPtrAtOnce(boolean enable) {
        enabledNextPtrAtOnce = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Text shown under the header, with the pull state. */
    protected String headerText(String state) {
        return state;
    }

    /** Ends the refresh: the header goes back. */
    public void refreshComplete() {
        if (refreshing) {
            refreshing = false;
            header.setText(headerText("刷新完成"));
            onRefreshComplete();
            animateTo(0);
        }
    }

    /** Called when a refresh ends. */
    protected void onRefreshComplete() {
    }

    private void startRefresh() {
        refreshing = true;
        header.setText(headerText("正在刷新..."));
        animateTo(keepHeaderWhenRefresh ? headerHeight : 0);
        handler.onRefreshBegin(this);
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        header.setTranslationY(offset - headerHeight);
        content.setTranslationY(offset);
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(200);
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue()));
        animator.start();
    }

    /** Whether this gesture is a pull that may start a refresh. */
    private boolean startDrag(MotionEvent ev) {
        if (!dragging && ev.getY() - downY > touchSlop && !refreshing && handler != null
                && (offset == 0 || enabledNextPtrAtOnce) && handler.checkCanDoRefresh(this, content, header)) {
            dragging = true;
            lastY = ev.getY();
            if (animator != null) {
                animator.cancel();
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    moveTo(Math.max(0, (int) (offset + (ev.getY() - lastY) / RESISTANCE)));
                    lastY = ev.getY();
                    header.setText(headerText(offset >= headerHeight ? "释放刷新" : "下拉刷新"));
                    if (pullToRefresh && offset >= headerHeight) {
                        dragging = false;
                        startRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight) {
                        startRefresh();
                    } else {
                        animateTo(0);
                    }
                }
                return true;
        }
        return false;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (!enable) {
            footer.setVisibility(GONE);
        }
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The page has come; whether there are more pages to load. */
    public void setHasMore(boolean hasMore) {
        loadMoreComplete(hasMore);
    }

    /** Shown at the end of the content once there are no more pages. */
    public void setNoMoreText(String text) {
        noMoreText = text;
    }

    /** The page has come; {@code hasMore} says whether another may be asked for. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        footer.setVisibility(GONE);
    }

    private void checkLoadMore() {
        if (!loadMoreEnable || loadingMore || loadMoreListener == null) {
            return;
        }
        // a page is asked for once the content has been scrolled down to its end, not while all of it shows
        if (content.canScrollVertically(1) || !content.canScrollVertically(-1)) {
            footer.setVisibility(GONE);
        } else if (hasMore) {
            loadingMore = true;
            footer.setText("正在加载...");
            footer.setVisibility(VISIBLE);
            post(loadMoreListener::loadMore);
        } else {
            footer.setText(noMoreText);
            footer.setVisibility(VISIBLE);
        }
    }
}
