/*
 * Checks screen sizes in pixels, the zero result for a null context, and dp-to-pixel conversion
 * with rounding to the nearest pixel.
 */
package com.example.cursorspectrum.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * hdpi fixes the density at 1.5: 320 dp wide is 480 px, and 480 dp high is 720 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-port-hdpi")
public class ScreenUtilsTest {

    @Test
    public void sizesInPixelsAndDpRoundedToNearestPixel() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(480, ScreenUtils.getScreenWidth(context));
        assertEquals(720, ScreenUtils.getScreenHeight(context));
        assertEquals(0, ScreenUtils.getScreenWidth(null));
        assertEquals(0, ScreenUtils.getScreenHeight(null));
        // 10 × 1.5 = 15, 10.4 × 1.5 = 15.6, which rounds up to 16, and 9.9 × 1.5 = 14.85, which
        // also rounds to 15.
        assertEquals(15, ScreenUtils.dp2px(context, 10));
        assertEquals(16, ScreenUtils.dp2px(context, 10.4f));
        assertEquals(15, ScreenUtils.dp2px(context, 9.9f));
    }
}
