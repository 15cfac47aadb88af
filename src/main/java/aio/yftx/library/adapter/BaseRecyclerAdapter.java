package aio.yftx.library.adapter;

import aio.yftx.library.b.b_2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Binds each item of a list to a row layout through {@link #convert}.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerViewHolder> extends aio.yftx.library.b.BaseQuickAdapter<T, VH> {

    protected Context mContext;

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

    protected abstract void convert(VH helper, T item);

    @Override
    protected void a(VH helper, T item) {
        convert(helper, item);
    }

    @Override
    protected void syncFields() {
        mContext = b_3;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        a((c) (adapter, view, position) -> listener.onItemClick(this, view, position));
    }

    public void setOnItemChildClickListener(final OnItemChildClickListener listener) {
        setOnItemChildClickListener((aio.yftx.library.b.BaseQuickAdapter.OnItemChildClickListener) (adapter, view, position) ->
                listener.onItemChildClick(this, view, position));
    }

    public void setOnLoadMoreListener(LoadMoreListener listener, RecyclerView recyclerView) {
        a((b_2.e) listener::onLoadMore, recyclerView);
    }
}
