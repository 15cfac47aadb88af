/*
 * Gives the index letter for a name: the first pinyin letter of a leading Chinese character, the
 * upper-cased letter for a leading Latin letter, and '#' otherwise.
 */
package com.gartador.doctor.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音工具
 */
public class PinyinUtils {

    /**
     * 姓名首字的拼音首字母(大写)；字母原样大写；其他为 '#'
     */
    public static char getFirstLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return '#';
        }
        char c = name.charAt(0);
        // pinyin4j returns null for characters that are not Chinese, so c stays the original
        // character. For a character with several readings only the first is used.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) {
            c = pinyin[0].charAt(0);
        }
        c = Character.toUpperCase(c);
        // Digits, punctuation and anything else outside A-Z after upper-casing fall into '#'; for
        // example "1abc" gives '#'.
        return c >= 'A' && c <= 'Z' ? c : '#';
    }
}
