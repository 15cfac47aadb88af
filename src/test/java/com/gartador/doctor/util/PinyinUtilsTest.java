package com.gartador.doctor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The contact list sorts and groups names by the capital letter of the first character's pinyin. */
public class PinyinUtilsTest {

    @Test
    public void firstLetterOfANameAsTheContactListSortsIt() {
        assertEquals('Z', PinyinUtils.getFirstLetter("张三"));
        assertEquals('L', PinyinUtils.getFirstLetter("李四"));
        assertEquals('O', PinyinUtils.getFirstLetter("欧阳娜娜"));
        assertEquals('A', PinyinUtils.getFirstLetter("amy"));
        assertEquals('#', PinyinUtils.getFirstLetter("110报警"));
        assertEquals('#', PinyinUtils.getFirstLetter(""));
    }
}
