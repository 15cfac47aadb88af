package aio.yftx.library.f;

import aio.yftx.library.util.DateUtils;

import java.util.Date;

/**
 * Obfuscated date texts.
 */
public class a_2 {

    /** The date to the minute, e.g. 2020-01-02 08:30. */
    public static String b(Date date) {
        return DateUtils.formatMinute(date.getTime());
    }
}
