// Stand-in for the native wlmedia player library: kind of source; with ENCRYPT_FILE every buffer read
// from the source goes through WlOnMediaInfoListener.decryptBuffer.
package com.ywl5320.wlmedia.enums;

public enum WlSourceType {
    ENCRYPT_FILE
}
