/*
 * Wraps Toast.makeText and returns the toast unshown, so the caller must call show().
 */
package com.example.cursorspectrum.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 返回Toast，由调用者show()
     */
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
