// Stand-in for the native wlmedia player library: the player's callbacks, reported on the main thread
// (decryptBuffer and readBuffer are asked from the reading thread).
package com.ywl5320.wlmedia.listener;

import com.ywl5320.wlmedia.enums.WlComplete;

public interface WlOnMediaInfoListener {

    void onPrepared();

    void onLoad(boolean load);

    void onPause(boolean pause);

    void onTimeInfo(double currentTime, double totalTime);

    void onError(int code, String msg);

    void onLoopPlay(int loopNum);

    void onSeekFinish();

    void onComplete(WlComplete type, String msg);

    byte[] decryptBuffer(byte[] buffer);

    byte[] readBuffer(int bufferSize);
}
