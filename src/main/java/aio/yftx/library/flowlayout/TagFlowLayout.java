/*
 * Turns each item of a TagAdapter into a TagView child and keeps the set of checked positions.
 * Those positions index the children directly, because item i is added as child i. setAdapter
 * hooks the adapter's change callback, so notifyDataChanged and setSelectedList rebuild every
 * child, reset the set, and take the starting checks from the adapter. A tap first runs select,
 * which applies the limit and hands a copy of the set to the OnSelectListener; the
 * OnTagClickListener is told after that, and its return value is not used.
 */
package aio.yftx.library.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the tags of a {@link TagAdapter} in wrapping rows. A tap checks or unchecks a tag (at most
 * {@link #setMaxSelectCount} checked; with 1 a new tap replaces the old choice), then tells the
 * listeners.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> adapter;
    private final Set<Integer> selected = new HashSet<>();
    /**
     * -1 means no limit; 0 refuses every new check.
     */
    private int maxSelectCount = -1;
    /**
     * Stays null until setItemMargins is called; after that it overrides each tag's own margins in
     * changeAdapter.
     */
    private int[] itemMargins;
    private OnTagClickListener tagClickListener;
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // The callback holds this layout, so later changes to the adapter rebuild these children.
        adapter.setOnChanged(this::changeAdapter);
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /** At most this many tags may be checked; -1 for no limit. */
    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
        // Lowering the limit below the current count unchecks every tag rather than trimming to
        // the limit. Example: with 3 checked and the limit set to 2, all three are cleared, and no
        // listener is told.
        if (count >= 0 && selected.size() > count) {
            for (int position : selected) {
                ((TagView) getChildAt(position)).setChecked(false);
            }
            selected.clear();
        }
    }

    /** Margins around each tag, in pixels. */
    public void setItemMargins(int left, int top, int right, int bottom) {
        itemMargins = new int[]{left, top, right, bottom};
        // Tags already shown take the new margins now; tags built later get them in changeAdapter.
        for (int i = 0; i < getChildCount(); i++) {
            ((MarginLayoutParams) getChildAt(i).getLayoutParams()).setMargins(left, top, right, bottom);
        }
        requestLayout();
    }

    private <T> void changeAdapter() {
        @SuppressWarnings("unchecked")
        TagAdapter<T> tags = (TagAdapter<T>) adapter;
        // A rebuild drops every child and the checked set, so checks made by taps are lost unless
        // the adapter's own set holds them.
        removeAllViews();
        selected.clear();
        // A default of 5 dp, e.g. 10 px at density 2, used only when setItemMargins was never
        // called and the tag view has no MarginLayoutParams of its own.
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.count(); i++) {
            View tag = tags.getView(this, i, tags.item(i));
            final TagView tagView = new TagView(getContext());
            // The tag's margins move to the wrapper, because the wrapper is what FlowLayout
            // measures. Copying them leaves the tag's own params as they were.
            MarginLayoutParams lp = tag.getLayoutParams() instanceof MarginLayoutParams
                    ? new MarginLayoutParams((MarginLayoutParams) tag.getLayoutParams())
                    : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (itemMargins != null) {
                lp.setMargins(itemMargins[0], itemMargins[1], itemMargins[2], itemMargins[3]);
            } else if (!(tag.getLayoutParams() instanceof MarginLayoutParams)) {
                lp.setMargins(margin, margin, margin, margin);
            }
            tagView.setLayoutParams(lp);
            // The tag takes its selected and pressed state from the wrapper, so its drawables
            // follow the check.
            tag.setDuplicateParentStateEnabled(true);
            tagView.addView(tag, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(tagView);
            if (tags.checked(i)) {
                tagView.setChecked(true);
                selected.add(i);
            }
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            tagView.setOnClickListener(v -> {
                select(tagView, position);
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tagView, position, this);
                }
            });
        }
    }

    private void select(TagView tagView, int position) {
        if (tagView.isChecked()) {
            tagView.setChecked(false);
            selected.remove(position);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            int old = selected.iterator().next();
            ((TagView) getChildAt(old)).setChecked(false);
            selected.clear();
            tagView.setChecked(true);
            selected.add(position);
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            tagView.setChecked(true);
            selected.add(position);
        } else {
            // At the limit the tap changes nothing and no listener is told.
            return;
        }
        if (selectListener != null) {
            // A copy, so the listener cannot change the layout's own set.
            selectListener.onSelected(new HashSet<>(selected));
        }
    }
}
