package aio.yftx.library.f;

import aio.yftx.library.util.DateUtils;

import java.util.Date;

/**
 * Date texts.
 */
public class DateFormatUtils {

    /** The date to the minute, e.g. 2020-01-02 08:30. */
    public static String formatMinute(Date date) {
        return DateUtils.formatMinute(date.getTime());
    }
}
