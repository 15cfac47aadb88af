/*
 * Formats and rescales floats for display.
 */
package com.gartador.doctor.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatUtil {


    /**
     * 保留两位小数
     */
    public static String formatTwoDecimals(float number) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(number);//format 返回的是字符串
    }

    /**
     * Divides by 100 and rounds half up to one decimal, going through Float.toString so the
     * BigDecimal holds the short decimal form; 1235f becomes 12.35, then 12.4.
     */
    public static float scaleAndRound(float f) {
        return new BigDecimal(Float.toString(f)).movePointLeft(2).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
