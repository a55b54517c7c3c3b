/*
 * Pins isOnlyPointNumber to unsigned digit strings with at most two decimals, where a trailing
 * point passes but a leading point, sign, comma, exponent, space or empty string fails. It also
 * pins convertToFloat to its fallback for unparsable, empty or null input.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void numbersWithAtMostTwoDecimalsAndFloatFallback() {
        for (String ok : new String[]{"0", "12", "12.", "3.4", "3.45"}) {
            assertTrue(ok, StringUtil.isOnlyPointNumber(ok));
        }
        for (String bad : new String[]{"", ".5", "1.234", "-1", "1,5", "1.2.3", "1e3", " 1"}) {
            assertFalse(bad, StringUtil.isOnlyPointNumber(bad));
        }
        assertEquals(2.5f, StringUtil.convertToFloat("2.5", 9f), 0f);
        assertEquals(9f, StringUtil.convertToFloat("abc", 9f), 0f);
        assertEquals(9f, StringUtil.convertToFloat("", 9f), 0f);
        assertEquals(9f, StringUtil.convertToFloat(null, 9f), 0f);
    }
}
