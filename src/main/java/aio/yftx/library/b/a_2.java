package aio.yftx.library.b;

import java.util.List;

/**
 * Adapter whose rows take the layout registered for their item's type.
 */
public abstract class a_2<T, K extends c_2> extends b_2<T, K> {

    public a_2(List<T> data) {
        super(0, data);
    }

    /** Rows of items of this type use this layout. */
    protected void a(int type, int layoutResId) {
        addItemType(type, layoutResId);
    }
}
