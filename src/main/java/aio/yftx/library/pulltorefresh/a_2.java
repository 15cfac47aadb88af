package aio.yftx.library.pulltorefresh;

/**
 * A {@link PtrHandler} whose refresh is {@link #a(PtrFrameLayout)}.
 */
public abstract class a_2 implements PtrHandler {

    public abstract void a(PtrFrameLayout frame);

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        a(frame);
    }
}
