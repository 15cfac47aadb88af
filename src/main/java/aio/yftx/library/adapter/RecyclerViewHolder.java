package aio.yftx.library.adapter;

import aio.yftx.library.b.c_2;

import android.view.View;

/**
 * Holder of one row of a {@link BaseRecyclerAdapter}.
 */
public class RecyclerViewHolder extends c_2 {

    public RecyclerViewHolder(View view) {
        super(view);
    }

    public <V extends View> V getView(int viewId) {
        return c(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        a(viewId, text);
    }

    /** Shows the view, or hides it keeping its space. */
    public void setVisible(int viewId, boolean visible) {
        a(viewId, visible);
    }
}
