package com.gartador.doctor.view;

import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps a horizontal list one page at a time and reports the page it settled on.
 */
public class ScrollSnapHelper extends PagerSnapHelper {

    private OnPageChangeListener listener;

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Reported once the scroll has come to rest on a page.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
                    return;
                }
                View snapView = findSnapView(view.getLayoutManager());
                if (snapView != null) {
                    listener.onPageSelected(view.getLayoutManager().getPosition(snapView));
                }
            }
        });
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
