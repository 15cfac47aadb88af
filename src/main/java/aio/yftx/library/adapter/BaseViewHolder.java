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

    /** Clicks on this child go to the adapter's child click listener. */
    public void addOnClickListener(int viewId) {
        a(viewId);
    }

    public void setImageResource(int viewId, int imageResId) {
        a(viewId, imageResId);
    }

    public void setBackgroundRes(int viewId, int backgroundRes) {
        c(viewId, backgroundRes);
    }

    public void setTextColor(int viewId, int textColor) {
        d(viewId, textColor);
    }

    public void setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
    }

    public void setProgress(int viewId, int progress) {
        ((ProgressBar) getView(viewId)).setProgress(progress);
    }
}
