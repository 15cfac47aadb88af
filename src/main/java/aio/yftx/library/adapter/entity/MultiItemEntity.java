package aio.yftx.library.adapter.entity;

/**
 * A row of a multi-type adapter: {@link #getItemType()} picks the layout registered for it.
 */
public interface MultiItemEntity {

    int getItemType();
}
