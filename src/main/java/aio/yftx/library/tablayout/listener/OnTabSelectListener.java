package aio.yftx.library.tablayout.listener;

/**
 * Told when a tab is selected, or tapped again while selected.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
