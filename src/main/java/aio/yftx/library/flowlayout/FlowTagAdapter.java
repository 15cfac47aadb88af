package aio.yftx.library.flowlayout;

import java.util.List;

/**
 * A {@link TagAdapter} under another name.
 */
public abstract class FlowTagAdapter<T> extends TagAdapter<T> {

    public FlowTagAdapter(List<T> datas) {
        super(datas);
    }
}
