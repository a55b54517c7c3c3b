/*
 * Calls getTime and then getDetialTime on fresh GetSystemTime objects, then checks through
 * Robolectric's ShadowLog that together they leave eight entries under the tag "test". Each entry
 * must carry a millisecond time taken between the test's two clock reads.
 */
package com.example.cursorspectrum.GetSystemTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GetSystemTimeTest {

    @Test
    public void logsTheCurrentTimeAsMillisAndAsDate() {
        long before = System.currentTimeMillis();
        new GetSystemTime().getTime();
        new GetSystemTime().getDetialTime();
        long after = System.currentTimeMillis();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("test");
        assertEquals(8, logs.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒E", Locale.getDefault());
        for (int i = 0; i < 8; i++) {
            String msg = logs.get(i).msg;
            // The first four messages hold the millis after the ">:" marker, so "a>:1234" parses
            // to 1234. The last four start with the millis and stop at a non-breaking space, and
            // must also end with that same instant formatted by the pattern above.
            long time = Long.parseLong(i < 4 ? msg.substring(msg.indexOf(">:") + 2) : msg.substring(0, msg.indexOf('\u00a0')));
            assertTrue(msg, time >= before && time <= after);
            if (i >= 4) {
                assertTrue(msg, msg.endsWith(":" + format.format(time)));
            }
        }
    }
}
