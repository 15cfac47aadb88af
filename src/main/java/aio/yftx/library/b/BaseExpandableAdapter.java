package aio.yftx.library.b;

import aio.yftx.library.adapter.entity.IExpandable;

import android.view.View;

import java.util.List;

/**
 * Adapter of rows that can expand: an {@link IExpandable} row shows its sub items below it.
 */
public abstract class BaseExpandableAdapter<T, K extends QuickViewHolder> extends BaseQuickAdapter<T, K> {

    /** Item click. */
    public interface OnItemClickListener {
        void onItemClick(BaseExpandableAdapter adapter, View view, int position);
    }

    /** Child view click, for the ids registered on the holder. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseExpandableAdapter adapter, View view, int position);
    }

    /** Asks for the next page. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseExpandableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void setOnItemChildClickListener(final OnItemChildClickListener listener) {
        setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) (adapter, view, position) ->
                listener.onItemChildClick(this, view, position));
    }

    /** Expands the row at this position: its sub items are shown below it. */
    public void expandItem(int position) {
        if (expand(position) > 0) {
            notifyDataSetChanged();
        }
    }

    /** Collapses the row at this position. */
    @SuppressWarnings("unchecked")
    public void collapseItem(int position) {
        IExpandable<T> item = (IExpandable<T>) mData.get(position);
        if (item.isExpanded()) {
            item.setExpanded(false);
            if (item.getSubItems() != null) {
                mData.subList(position + 1, position + 1 + item.getSubItems().size()).clear();
            }
            notifyDataSetChanged();
        }
    }

    /** Expands every expandable row of a newly filled list. */
    public void refreshItems() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof IExpandable) {
                i += expand(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private int expand(int position) {
        IExpandable<T> item = (IExpandable<T>) mData.get(position);
        if (item.isExpanded() || item.getSubItems() == null) {
            return 0;
        }
        item.setExpanded(true);
        mData.addAll(position + 1, item.getSubItems());
        return item.getSubItems().size();
    }
}
