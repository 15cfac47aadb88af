package aio.yftx.library.adapter.entity;

import aio.yftx.library.b.b.b;

/**
 * A row of a multi-type adapter: {@link #getItemType()} picks the layout registered for it.
 */
public interface MultiItemEntity extends b {
}
