package aio.yftx.library.pulltorefresh;

import android.view.View;

/**
 * Told when a pull on a {@link PtrFrameLayout} starts a refresh.
 */
public interface PtrHandler {

    /** Whether a pull may start now; by default when the content is scrolled to its top. */
    default boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    void onRefreshBegin(PtrFrameLayout frame);
}
