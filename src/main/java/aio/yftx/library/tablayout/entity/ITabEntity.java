package aio.yftx.library.tablayout.entity;

/**
 * A tab with a title.
 */
public interface ITabEntity {

    String getTabTitle();
}
