// Stand-in for the native wlmedia player library: why playback completed (passed to onComplete).
package com.ywl5320.wlmedia.enums;

public enum WlComplete {
    WL_COMPLETE_EOF
}
