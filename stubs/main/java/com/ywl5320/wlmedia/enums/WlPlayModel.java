// Stand-in for the native wlmedia player library: what the player plays (audio only, or audio and video).
package com.ywl5320.wlmedia.enums;

public enum WlPlayModel {
    PLAYMODEL_ONLY_AUDIO,
    PLAYMODEL_AUDIO_VIDEO
}
