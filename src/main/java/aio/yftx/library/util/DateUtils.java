package aio.yftx.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts. A time given as text is either epoch milliseconds or "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Reads a time given as text; fails on any other form. */
    public static Date parseDateTime(String time) {
        if (time.matches("\\d+")) {
            return new Date(Long.parseLong(time));
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** e.g. 2020-01-02 08:30:00 */
    public static String formatTime(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    /** e.g. 2020-01-02 */
    public static String formatDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** e.g. 2020-01-02 08:30 */
    public static String formatMinute(long millis) {
        return format("yyyy-MM-dd HH:mm", new Date(millis));
    }

    public static String formatMinute(String time) {
        return format("yyyy-MM-dd HH:mm", parseDateTime(time));
    }

    /** e.g. 2020年01月02日 */
    public static String formatCnDate(String time) {
        return formatCnDateFromMillis(time);
    }

    public static String formatCnDateFromMillis(long millis) {
        return format("yyyy年MM月dd日", new Date(millis));
    }

    public static String formatCnDateFromMillis(String time) {
        return format("yyyy年MM月dd日", parseDateTime(time));
    }

    /** e.g. 2020年01月02日 08:30 */
    public static String formatCnDateTime(Date date) {
        return format("yyyy年MM月dd日 HH:mm", date);
    }

    /** e.g. 01月02日 */
    public static String formatCnMonthDay(long millis) {
        return format("MM月dd日", new Date(millis));
    }

    /**
     * How long ago the time in milliseconds was: 刚刚, N分钟前, N小时前, N天前 up to 30 days,
     * then the date.
     */
    public static String formatRelativeTime(String millis) {
        long time = Long.parseLong(millis);
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 30 * DAY) {
            return ago / DAY + "天前";
        }
        return format("yyyy-MM-dd", new Date(time));
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
