package aio.yftx.library.pulltorefresh;

import android.view.View;

/**
 * A {@link PtrHandler} that lets a pull start when the content is at its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
