package com.gartador.doctor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Prices show two decimals; cent amounts become yuan with one decimal, rounded half up. */
public class NumberFormatUtilTest {

    @Test
    public void pricesAndCentAmounts() {
        assertEquals("0.50", NumberFormatUtil.formatTwoDecimals(0.5f));
        assertEquals("12.00", NumberFormatUtil.formatTwoDecimals(12f));
        assertEquals(12.3f, NumberFormatUtil.scaleAndRound(1234f), 0.0001f);
        assertEquals(12.4f, NumberFormatUtil.scaleAndRound(1235f), 0.0001f);
    }
}
