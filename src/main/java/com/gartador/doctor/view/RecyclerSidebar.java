/*
 * The sections are read from the RecyclerView's adapter each time they are needed, so the bar
 * follows the adapter's current data. The bar splits its height into equal slots, one per section,
 * for both drawing and touch. setRecyclerView must be called after the list's adapter is set,
 * since it registers on that adapter to redraw when the data changes as a whole.
 */
package com.gartador.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

/**
 * Vertical index bar beside a list. It shows the sections of the list's adapter (a
 * SectionIndexer) and, when a section is touched, scrolls the list to that section's first row.
 */
public class RecyclerSidebar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public RecyclerSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        // A text size of 12 sp: scaledDensity follows the user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Only onChanged is overridden, so notifyDataSetChanged redraws the bar while the
        // item-range notifications do not.
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
        invalidate();
    }

    private Object[] getSections() {
        // An unset list, or an adapter that is not a SectionIndexer, gives no sections. The bar
        // then draws nothing and ignores touches.
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof SectionIndexer)) {
            return new Object[0];
        }
        return ((SectionIndexer) recyclerView.getAdapter()).getSections();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        // For example, a height of 260 with 26 sections gives 10 px per slot.
        float itemHeight = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            // Shifting the slot center by -(descent+ascent)/2 places the baseline so the text sits
            // vertically centered in its slot.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = getSections();
        if (sections.length == 0) {
            // Returning false with no sections lets the touch go to other views.
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Maps the touch height to a slot: with 26 sections and a height of 260, y 95 gives
            // 9.5, which is truncated to section 9.
            int section = (int) (event.getY() / getHeight() * sections.length);
            // A drag above or below the bar is clamped to the first or last section.
            section = Math.max(0, Math.min(sections.length - 1, section));
            int position = ((SectionIndexer) recyclerView.getAdapter()).getPositionForSection(section);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // scrollToPositionWithOffset with offset 0 puts the section's first row at the top,
            // while other layout managers only bring the row into view.
            if (manager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
        return true;
    }
}
