package aio.yftx.library.adapter;

import java.util.List;

/**
 * Adapter whose rows take the layout registered with {@code addItemType} for their item's type.
 */
public abstract class MultiItemTypeAdapter<T, K extends BaseViewHolder> extends BaseMultiItemAdapter<T, K> {

    public MultiItemTypeAdapter(List<T> data) {
        super(data);
    }
}
