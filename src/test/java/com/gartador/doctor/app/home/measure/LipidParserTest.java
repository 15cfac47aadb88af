/*
 * Unit tests for LipidParser that run without the Android runner. Each call parses a meter's hex
 * notification string into a ChartInfo.ChartBean, and the test reads back the scaled fields. The
 * lipid bean is reused across parses, so each assert follows the parse it checks. A string too
 * short for the fixed positions throws.
 */
package com.gartador.doctor.app.home.measure;

import static org.junit.Assert.assertEquals;

import com.gartador.doctor.entity.ChartInfo;

import org.junit.Test;

/** The meters' notification strings: fixed hex fields, scaled; the lipid ratios; too short a string. */
public class LipidParserTest {
    private final LipidParser parser = new LipidParser();

    @Test
    public void lipidFieldsAndRatios() {
        ChartInfo.ChartBean bean = new ChartInfo.ChartBean();
        parser.parseLipids("AA5AA500000000000000000000000000007D0000380001E0000078000032000122", bean);
        assertEquals(1.25f, bean.getFlipidsHdl(), 0.0001f);
        assertEquals(5.6f, bean.getGluTree(), 0.0001f);
        assertEquals(4.8f, bean.getFlipidsChol(), 0.0001f);
        assertEquals(1.2f, bean.getFlipidsTrig(), 0.0001f);
        assertEquals(0.5f, bean.getVldlC(), 0.0001f);
        assertEquals(2.9f, bean.getFlipidsLDL(), 0.0001f);
        // The expected ratios match (TC - HDL) / HDL and TC / HDL: (4.8 - 1.25) / 1.25 = 2.84 and
        // 4.8 / 1.25 = 3.84.
        assertEquals(2.84f, bean.getAi(), 0.0001f);
        assertEquals(3.84f, bean.getrChd(), 0.0001f);

        // no HDL: both ratios 0; TC below HDL: the index is clamped to 0
        parser.parseLipids("AA5AA50000000000000000000000000000000000380001E0000078000032000122", bean);
        assertEquals(0f, bean.getAi(), 0f);
        assertEquals(0f, bean.getrChd(), 0f);
        // The rChd of 0.8 with HDL 1.25 means TC is 1.0 here, so (1.0 - 1.25) / 1.25 = -0.2, which
        // is clamped to 0.
        parser.parseLipids("AA5AA500000000000000000000000000007D000038000064000078000032000122", bean);
        assertEquals(0f, bean.getAi(), 0f);
        assertEquals(0.8f, bean.getrChd(), 0.0001f);
    }

    @Test
    public void whiteCellCount() {
        ChartInfo.ChartBean bean = new ChartInfo.ChartBean();
        parser.parseAssessment("A555000000000000028A00000000000000000000", bean);
        assertEquals(6.5f, bean.getAssbxb(), 0.0001f);
        // A second string shows the white-cell value scaling to 41.
        parser.parseAssessment("A5550000000000000FFF00000000000000000000", bean);
        assertEquals(41f, bean.getAssbxb(), 0.0001f);
    }

    /**
     * The parser indexes fixed positions without a length check, so a ten-character string ends in
     * StringIndexOutOfBoundsException.
     */
    @Test(expected = StringIndexOutOfBoundsException.class)
    public void tooShortAString() {
        parser.parseLipids("AA5AA5007D", new ChartInfo.ChartBean());
    }
}
