package aio.yftx.library.adapter;

import aio.yftx.library.b.b_2;

import android.content.Context;

import java.util.List;

/**
 * Adapter whose rows take the layout registered with {@code addItemType} for their item's type,
 * bound through {@link #convert}.
 */
public abstract class BaseMultiItemAdapter<T, K extends BaseViewHolder> extends b_2<T, K> {

    protected Context context;

    public BaseMultiItemAdapter(List<T> data) {
        super(0, data);
    }

    protected abstract void convert(K helper, T item);

    @Override
    protected void a(K helper, T item) {
        convert(helper, item);
    }

    @Override
    protected void syncFields() {
        context = b_3;
    }
}
