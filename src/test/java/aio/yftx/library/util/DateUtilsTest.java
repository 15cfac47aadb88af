package aio.yftx.library.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** The date texts the lists and reports show, from times the server sends as milliseconds or as date-time text. */
public class DateUtilsTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void millisecondsAndDateTimeTextReadAsTheSameTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2020, Calendar.JANUARY, 2, 8, 30, 5);
        long millis = c.getTimeInMillis();
        assertEquals(millis, DateUtils.parseDateTime("2020-01-02 08:30:05").getTime());
        assertEquals(millis, DateUtils.parseDateTime("" + millis).getTime());
        // the chart's x labels, a report's title date, a measurement row, a service's end
        assertEquals("2020年01月02日 08:30", DateUtils.formatCnDateTime(DateUtils.parseDateTime("" + millis)));
        assertEquals("2020年01月02日", DateUtils.formatCnDateFromMillis("" + millis));
        assertEquals("2020年01月02日", DateUtils.formatCnDateFromMillis(millis));
        assertEquals("2020年01月02日", DateUtils.formatCnDate("2020-01-02 08:30:05"));
        assertEquals("2020-01-02 08:30", DateUtils.formatMinute("" + millis));
        assertEquals("2020-01-02 08:30", DateUtils.formatMinute(millis));
        assertEquals("01月02日", DateUtils.formatCnMonthDay(millis));
        assertEquals("2020-01-02", DateUtils.formatDate(c.getTime()));
    }

    @Test
    public void relativeTimeOfArticlesAndCollections() {
        long now = System.currentTimeMillis();
        // a collection date as the article screen stores it, read back as the collection list does
        String collected = DateUtils.formatTime(new Date(now));
        assertEquals("刚刚", DateUtils.formatRelativeTime("" + DateUtils.parseDateTime(collected).getTime()));
        assertEquals("5分钟前", DateUtils.formatRelativeTime("" + (now - 5 * MINUTE - 1000)));
        assertEquals("2小时前", DateUtils.formatRelativeTime("" + (now - 125 * MINUTE)));
        assertEquals("3天前", DateUtils.formatRelativeTime("" + (now - 3 * 24 * 60 * MINUTE - MINUTE)));
        long old = now - 40 * 24 * 60 * MINUTE;
        assertEquals(DateUtils.formatDate(new Date(old)), DateUtils.formatRelativeTime("" + old));
    }
}
