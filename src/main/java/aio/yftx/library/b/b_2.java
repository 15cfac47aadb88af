package aio.yftx.library.b;

import aio.yftx.library.adapter.entity.IExpandable;

import android.view.View;

import java.util.List;

/**
 * Adapter of rows that can expand: an {@link IExpandable} row shows its sub items below it.
 */
public abstract class b_2<T, K extends c_2> extends BaseQuickAdapter<T, K> {

    /** Item click. */
    public interface c {
        void b(b_2 adapter, View view, int position);
    }

    /** Child view click, for the ids registered on the holder. */
    public interface a_2 {
        void a(b_2 adapter, View view, int position);
    }

    /** Asks for the next page. */
    public interface e {
        void b_();
    }

    public b_2(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public T b(int position) {
        return getItem(position);
    }

    public void a(final a_2 listener) {
        setOnItemChildClickListener((OnItemChildClickListener) (adapter, view, position) -> listener.a(this, view, position));
    }

    public void f() {
        loadMoreEnd();
    }

    public void g() {
        loadMoreComplete();
    }

    /** Expands the row at this position: its sub items are shown below it. */
    public void e(int position) {
        if (expand(position) > 0) {
            notifyDataSetChanged();
        }
    }

    /** Collapses the row at this position. */
    @SuppressWarnings("unchecked")
    public void f(int position) {
        IExpandable<T> item = (IExpandable<T>) e_3.get(position);
        if (item.isExpanded()) {
            item.setExpanded(false);
            if (item.getSubItems() != null) {
                e_3.subList(position + 1, position + 1 + item.getSubItems().size()).clear();
            }
            notifyDataSetChanged();
        }
    }

    /** Expands every expandable row of a newly filled list. */
    public void refreshItems() {
        for (int i = 0; i < e_3.size(); i++) {
            if (e_3.get(i) instanceof IExpandable) {
                i += expand(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private int expand(int position) {
        IExpandable<T> item = (IExpandable<T>) e_3.get(position);
        if (item.isExpanded() || item.getSubItems() == null) {
            return 0;
        }
        item.setExpanded(true);
        e_3.addAll(position + 1, item.getSubItems());
        return item.getSubItems().size();
    }
}
