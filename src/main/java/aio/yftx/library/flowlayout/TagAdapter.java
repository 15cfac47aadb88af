package aio.yftx.library.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the view of each tag of a {@link TagFlowLayout} and says which tags start checked.
 */
public abstract class TagAdapter<T> {

    private final List<T> tagDatas;
    private final Set<Integer> checkedPositions = new HashSet<>();
    /** Rebuilds the layout that shows this adapter. */
    private Runnable onChanged;

    public TagAdapter(List<T> datas) {
        tagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int count() {
        return tagDatas == null ? 0 : tagDatas.size();
    }

    T item(int position) {
        return tagDatas.get(position);
    }

    boolean checked(int position) {
        return checkedPositions.contains(position);
    }

    void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /** Rebuilds the tags from the data, with the checked tags set here. */
    public void notifyDataChanged() {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    /** These positions are checked, the others not. */
    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    /** These positions are checked, the others not. */
    public void setSelectedList(Set<Integer> positions) {
        checkedPositions.clear();
        if (positions != null) {
            checkedPositions.addAll(positions);
        }
        notifyDataChanged();
    }
}
