package aio.yftx.library.adapter;

import aio.yftx.library.b.QuickViewHolder;

import android.view.View;

/**
 * Holder of one row of a {@link BaseRecyclerAdapter}.
 */
public class RecyclerViewHolder extends QuickViewHolder {

    public RecyclerViewHolder(View view) {
        super(view);
    }
}
