package aio.yftx.library.tablayout.listener;

import aio.yftx.library.tablayout.a.a_2;

/**
 * One tab of a CommonTabLayout: its title and its icons (0 for none).
 */
public interface ITabEntity extends a_2 {
}
