/*
 * Helpers that check and parse decimal input strings.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isOnlyPointNumber(String number) {
        //保留两位小数的正则
        final Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$");
        Matcher match = pattern.matcher(number);
        return match.matches();
    }

    public static float convertToFloat(String number, float defValue) {
        // Null, empty or unparsable input, such as abc, returns defValue.
        if (TextUtils.isEmpty(number)) {
            return defValue;
        }
        try {
            return Float.parseFloat(number);
        } catch (Exception e) {
            return defValue;
        }
    }
}
