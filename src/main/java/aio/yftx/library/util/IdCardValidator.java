/*
 * Validates an 18-digit or 15-digit ID number at construction and stores the result as an error
 * code. Checks run in a fixed order: format, region, birth date, then (for 18 digits) the check
 * character. The first failure returns its code. Birth year, month, day and gender are filled in
 * only when every check passes, so their getters return null otherwise. getAgeByBirthday is a
 * separate static helper that works on a "yyyy-MM-dd" text.
 */
package aio.yftx.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Checks a national ID number (18 digits, or the old 15) and reads birth date and gender from it.
 * Error codes: 0 valid, 1 wrong length or characters, 2 unknown region, 3 bad birth date,
 * 4 wrong check digit.
 */
public class IdCardValidator {

    /**
     * One weight for each of the first 17 digits, multiplied by that digit when computing the
     * check sum.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11. A sum of 12 gives index 1, so the last character must be
     * '0'.
     */
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    // The province codes: the first two digits.
    private static final List<String> REGIONS = Arrays.asList("11", "12", "13", "14", "15", "21",
            "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

    private int errorCode;
    private String year;
    private String month;
    private String day;
    private String gender;

    public IdCardValidator(String idCard) {
        // Upper-casing lets a lowercase final x pass the format check.
        errorCode = check(idCard.toUpperCase());
    }

    private int check(String id) {
        String birth;
        char genderDigit;
        if (id.matches("\\d{17}[\\dX]")) {
            birth = id.substring(6, 14);
            genderDigit = id.charAt(16);
        } else if (id.matches("\\d{15}")) {
            // A 15-digit number carries a two-digit year, so "19" is put in front to give an
            // 8-digit yyyyMMdd birth date.
            birth = "19" + id.substring(6, 12);
            genderDigit = id.charAt(14);
        } else {
            return 1;
        }
        if (!REGIONS.contains(id.substring(0, 2))) {
            return 2;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates, such as a 30th of February, instead of rolling
        // them into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            if (date.after(new Date())) {
                return 3;
            }
        } catch (ParseException e) {
            return 3;
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CHARS[sum % 11] != id.charAt(17)) {
                return 4;
            }
        }
        year = birth.substring(0, 4);
        month = birth.substring(4, 6);
        day = birth.substring(6, 8);
        // An odd digit means male, so '7' gives 7 % 2 = 1 and 男, while an even digit gives 女.
        gender = (genderDigit - '0') % 2 == 1 ? "男" : "女";
        return 0;
    }

    /** The error code; 0 means valid. */
    public int validate() {
        return errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    /** 男 or 女; null unless valid. */
    public String getGender() {
        return gender;
    }

    /** Full years of age today for a birthday "yyyy-MM-dd". */
    public static int getAgeByBirthday(String birthday) {
        String[] parts = birthday.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // Subtracts one when this year's birthday is still to come. Born on the 10th of month 5
        // and checked on the 9th of month 5, a difference of 24 years gives 23.
        if (nowMonth < month || nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day) {
            age--;
        }
        return age;
    }
}
