// Stand-in for the native wlmedia player library: its log, written to android.util.Log under one tag.
package com.ywl5320.wlmedia.log;

import android.util.Log;

public class WlLog {

    public static final String TAG = "wlmedia";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
