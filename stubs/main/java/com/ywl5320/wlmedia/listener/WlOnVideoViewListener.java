// Stand-in for the native wlmedia player library: callbacks of WlSurfaceView (ready, size, gestures).
package com.ywl5320.wlmedia.listener;

public interface WlOnVideoViewListener {

    void initSuccess();

    void onSurfaceChange(int width, int height);

    void moveRight(double num, int finish);

    void moveLeft(double num, int finish);

    void moveX(double num, int finish);

    void onSingleClick();

    void onDoubleClick();
}
