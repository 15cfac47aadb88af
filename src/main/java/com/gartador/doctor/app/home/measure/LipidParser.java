/*
 * Decodes fixed-position hexadecimal fields of a device chart string into a ChartBean, scaling
 * each raw count, and derives two ratios from two of the fields. parseLipids needs at least 66
 * characters and parseAssessment at least 40, or substring throws; a non-hex field throws
 * NumberFormatException.
 */
package com.gartador.doctor.app.home.measure;

import com.gartador.doctor.entity.ChartInfo;
import com.gartador.doctor.util.NumberFormatUtil;

public class LipidParser {
    public void parseLipids(String chartString, ChartInfo.ChartBean chartBean) {
        // Four hex digits are read here: "00C8" is 200, stored as 2.00. This same value is the
        // divisor of both ratios below.
        int ldl = Integer.parseInt(chartString.substring(32, 36), 16);
        chartBean.setFlipidsHdl(ldl / 100.0f);
        int glu = Integer.parseInt(chartString.substring(38, 42), 16);
        chartBean.setGluTree(glu / 10.0f);

        int tc = Integer.parseInt(chartString.substring(44, 48), 16);
        chartBean.setFlipidsChol(tc / 100.0f);

        float tg = Integer.parseInt(chartString.substring(50, 54), 16);
        chartBean.setFlipidsTrig(tg / 100);

        float vldlC = Integer.parseInt(chartString.substring(56, 60), 16);
        chartBean.setVldlC(vldlC / 100);

        chartBean.setFlipidsLDL(Integer.parseInt(chartString.substring(62, 66), 16) / 100.0f);
        // A zero divisor would give infinity or NaN in float division, so both ratios are forced
        // to 0.
        if (ldl == 0) {

            chartBean.setAi(0);
            chartBean.setrChd(0);
        } else {
            // Computes (tc - ldl) / ldl, rounded to two decimals through a formatted string and
            // parsed back. With tc 500 and ldl 200 this is (5.00 - 2.00) / 2.00 = 1.5. A result of
            // zero or less is stored as 0.
            float ai = Float.parseFloat(NumberFormatUtil.formatTwoDecimals((tc / 100.0f - ldl / 100.0f) / (ldl / 100.0f)));
            if (ai <= 0) {
                chartBean.setAi(0);
            } else {
                chartBean.setAi(ai);
            }
            // Computes tc / ldl, also to two decimals: 5.00 / 2.00 gives 2.5.
            chartBean.setrChd(Float.parseFloat(NumberFormatUtil.formatTwoDecimals(tc / 100.0f / (ldl / 100.0f))));

        }
    }

    public void parseAssessment(String chartString, ChartInfo.ChartBean chartBean) {
        String sub = chartString.substring(12, 40);
        Integer.parseInt(sub.substring(0, 4), 16);
        // These are characters 16 to 19 of the whole string, since sub starts at 12.
        String xb = sub.substring(4, 8);
        int xbx = Integer.parseInt(xb, 16);
        chartBean.setAssbxb(NumberFormatUtil.scaleAndRound(xbx));
    }
}
