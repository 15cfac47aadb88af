package aio.yftx.library.b.b;

/**
 * A row of a multi-type adapter: its type picks the layout registered for it.
 */
public interface b {

    int getItemType();
}
