/*
 * Narrows the base adapter to BaseViewHolder rows and accepts listeners of this class's own
 * interfaces, wrapping each into a base listener type so the base still dispatches clicks and
 * load-more. It also mirrors the base's context and list in its own fields.
 */
package aio.yftx.library.adapter;

import aio.yftx.library.b.BaseExpandableAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Binds each item of a list to the row layout given to the constructor through {@link #convert}.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends BaseRecyclerAdapter<T, K> {

    protected Context context;
    /** The items shown (also as {@link #mData}). */
    protected List<T> data;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Runs from the base constructor, setNewData, attaching and holder creation, so context is
     * null until attached; since these fields have no initializers, values set during construction
     * stay.
     */
    @Override
    protected void syncFields() {
        super.syncFields();
        context = mContext;
        data = mData;
    }

    /** The listener does not say whether it used the long click, so it always counts as used. */
    public void setOnItemLongClickListener(final aio.yftx.library.b.BaseQuickAdapter.OnItemLongClickListener listener) {
        // Returning true consumes the row's long click, so no plain item click follows it.
        setOnItemLongClickListener((OnItemLongClickListener) (adapter, view, position) -> {
            listener.onItemLongClick(this, view, position);
            return true;
        });
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // Each overload turns load-more on in the base with the state idle; binding the load-more
        // row while idle calls the listener and switches to loading.
        setOnLoadMoreListener((BaseExpandableAdapter.RequestLoadMoreListener) listener::onLoadMoreRequested, recyclerView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener((BaseExpandableAdapter.RequestLoadMoreListener) listener::onLoadMore, recyclerView);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener((BaseExpandableAdapter.RequestLoadMoreListener) listener::onLoadMore, recyclerView);
    }

    /**
     * The layout is inflated when the empty row is first built, and is shown only while the list
     * is empty.
     */
    public void setEmptyLayout(int layoutResId) {
        setEmptyView(layoutResId);
    }
}
