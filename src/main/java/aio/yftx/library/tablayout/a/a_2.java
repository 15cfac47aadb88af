package aio.yftx.library.tablayout.a;

/**
 * One tab of a CommonTabLayout: its title and its icons (0 for none).
 */
public interface a_2 {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
