package aio.yftx.library.b;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one row: finds its views once and sets them by id.
 */
public class c_2 extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    /** The adapter that made this holder; it receives the child clicks. */
    BaseQuickAdapter<?, ?> adapter;

    public c_2(View view) {
        super(view);
    }

    /** The view with this id in the row. */
    @SuppressWarnings("unchecked")
    public <V extends View> V c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    /** Clicks on this child go to the adapter's child click listener. */
    public void a(int viewId) {
        c(viewId).setOnClickListener(v -> adapter.childClick(this, v));
    }

    /** Long clicks on this child go to the adapter's long click listener. */
    public void addOnLongClickListener(int viewId) {
        c(viewId).setOnLongClickListener(v -> adapter.longClick(this, v));
    }

    /** Sets the text. */
    public void a(int viewId, CharSequence text) {
        ((TextView) c(viewId)).setText(text);
    }

    /** Shows the view, or hides it keeping its space. */
    public void a(int viewId, boolean visible) {
        c(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Sets the image resource. */
    public void a(int viewId, int imageResId) {
        ((ImageView) c(viewId)).setImageResource(imageResId);
    }

    /** Sets the background colour. */
    public void b(int viewId, int color) {
        c(viewId).setBackgroundColor(color);
    }

    /** Sets the background resource. */
    public void c(int viewId, int backgroundRes) {
        c(viewId).setBackgroundResource(backgroundRes);
    }

    /** Sets the text colour. */
    public void d(int viewId, int textColor) {
        ((TextView) c(viewId)).setTextColor(textColor);
    }
}
