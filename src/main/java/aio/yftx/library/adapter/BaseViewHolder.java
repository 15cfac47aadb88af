/*
 * Adds setters for checkable and progress views to the row holder.
 */
package aio.yftx.library.adapter;

import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;

/**
 * Holder of one row of a {@link BaseQuickAdapter}.
 */
public class BaseViewHolder extends RecyclerViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * The view with this id must implement Checkable, and for setProgress be a ProgressBar, or the
     * cast fails.
     */
    public void setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
    }

    public void setProgress(int viewId, int progress) {
        ((ProgressBar) getView(viewId)).setProgress(progress);
    }
}
