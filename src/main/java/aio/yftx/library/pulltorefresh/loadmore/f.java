package aio.yftx.library.pulltorefresh.loadmore;

/**
 * Asked for the next page when the content of a PtrFrameLayout is scrolled to its end.
 */
public interface f {

    void a();
}
