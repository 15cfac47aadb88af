/*
 * Adapts click, child-click and load-more listeners that receive a BaseRecyclerAdapter to the base
 * adapter's listener types, so callers get this adapter back instead of the base type.
 */
package aio.yftx.library.adapter;

import aio.yftx.library.b.BaseExpandableAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Binds each item of a list to a row layout through {@link #convert}.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerViewHolder> extends aio.yftx.library.b.BaseQuickAdapter<T, VH> {

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // The position passed on is the layout position minus the header row, so it indexes the
        // data list directly; in check mode row taps are not passed on.
        setOnItemClickListener((aio.yftx.library.b.BaseQuickAdapter.OnItemClickListener) (adapter, view, position) ->
                listener.onItemClick(this, view, position));
    }

    public void setOnItemChildClickListener(final OnItemChildClickListener listener) {
        setOnItemChildClickListener((aio.yftx.library.b.BaseQuickAdapter.OnItemChildClickListener) (adapter, view, position) ->
                listener.onItemChildClick(this, view, position));
    }

    public void setOnLoadMoreListener(LoadMoreListener listener, RecyclerView recyclerView) {
        // Turns load-more on in the base and resets its state to idle, so the listener fires when
        // the load-more row is next bound.
        setOnLoadMoreListener((BaseExpandableAdapter.RequestLoadMoreListener) listener::onLoadMore, recyclerView);
    }
}
