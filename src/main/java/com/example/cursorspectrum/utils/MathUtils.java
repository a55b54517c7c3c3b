/*
 * Divides two doubles through BigDecimal, rounding half up to scale decimal places.
 */
package com.example.cursorspectrum.utils;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * 除法，结果保留scale位小数（四舍五入）
     */
    public static double div(double v1, double v2, int scale) {
        // Double.toString keeps the short decimal form; for example, div(2, 3, 2) gives 0.67. A
        // zero divisor throws ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
