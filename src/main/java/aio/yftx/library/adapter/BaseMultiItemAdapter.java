package aio.yftx.library.adapter;

import aio.yftx.library.b.BaseExpandableAdapter;

import android.content.Context;

import java.util.List;

/**
 * Adapter whose rows take the layout registered with {@code addItemType} for their item's type,
 * bound through {@link #convert}.
 */
public abstract class BaseMultiItemAdapter<T, K extends BaseViewHolder> extends BaseExpandableAdapter<T, K> {

    protected Context context;

    public BaseMultiItemAdapter(List<T> data) {
        super(0, data);
    }

    @Override
    protected void syncFields() {
        context = mContext;
    }
}
