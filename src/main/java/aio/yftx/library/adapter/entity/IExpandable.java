package aio.yftx.library.adapter.entity;

import java.util.List;

/**
 * A row whose sub items the adapter shows below it while it is expanded.
 */
public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
