package aio.yftx.library.pulltorefresh.loadmore;

/**
 * Asked for the next page when the content of a PtrFrameLayout is scrolled to its end. Implement
 * either method: {@link #loadMore()} calls {@link #onLoadMore()} unless overridden.
 */
public interface OnLoadMoreListener {

    default void loadMore() {
        onLoadMore();
    }

    default void onLoadMore() {
    }
}
