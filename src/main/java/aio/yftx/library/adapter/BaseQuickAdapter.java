package aio.yftx.library.adapter;

import aio.yftx.library.b.b_2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Binds each item of a list to the row layout given to the constructor through {@link #convert}.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends BaseRecyclerAdapter<T, K> {

    protected Context context;
    /** The items shown (also as {@link #data}). */
    protected List<T> mData;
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

    /** Item click. */
    public interface c {
        void b(BaseQuickAdapter adapter, View view, int position);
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

    @Override
    protected void syncFields() {
        super.syncFields();
        context = b_3;
        mData = e_3;
        data = e_3;
    }

    public void a(final c listener) {
        a((aio.yftx.library.b.BaseQuickAdapter.c) (adapter, view, position) -> listener.b(this, view, position));
    }

    /** The listener does not say whether it used the long click, so it always counts as used. */
    public void setOnItemLongClickListener(final aio.yftx.library.b.BaseQuickAdapter.OnItemLongClickListener listener) {
        setOnItemLongClickListener((OnItemLongClickListener) (adapter, view, position) -> {
            listener.onItemLongClick(this, view, position);
            return true;
        });
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        a((b_2.e) listener::onLoadMoreRequested, recyclerView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener, RecyclerView recyclerView) {
        a((b_2.e) listener::onLoadMore, recyclerView);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener, RecyclerView recyclerView) {
        a((b_2.e) listener::onLoadMore, recyclerView);
    }

    /** In check mode a row tap is not reported as an item click. */
    public void b(boolean checkMode) {
        setCheckMode(checkMode);
    }

    public void setEmptyLayout(int layoutResId) {
        setEmptyView(layoutResId);
    }
}
