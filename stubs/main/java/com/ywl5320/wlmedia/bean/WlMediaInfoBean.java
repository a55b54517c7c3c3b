// Stand-in for the native wlmedia player library: one audio track of the opened media
// (WlMedia.getAudioTracks gives one of these per track).
package com.ywl5320.wlmedia.bean;

public class WlMediaInfoBean {
}
