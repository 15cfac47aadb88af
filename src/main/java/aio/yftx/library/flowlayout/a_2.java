package aio.yftx.library.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link TagAdapter} whose tag views come from {@link #a(FlowLayout, int, Object)}.
 */
public abstract class a_2<T> extends TagAdapter<T> {

    public a_2(List<T> datas) {
        super(datas);
    }

    public abstract View a(FlowLayout parent, int position, T t);

    @Override
    public View getView(FlowLayout parent, int position, T t) {
        return a(parent, position, t);
    }

    /** These positions are checked, the others not. */
    public void a(int... positions) {
        Set<Integer> set = new HashSet<>();
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    public void a(Set<Integer> positions) {
        setSelectedList(positions);
    }
}
