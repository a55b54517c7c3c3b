/*
 * Lazily builds one shared WlMediaInstance and, in its constructor, one WlMedia on the first
 * getInstance call. getWlMedia then returns that same WlMedia object to every caller.
 */
package com.example.cursorspectrum;

import com.ywl5320.wlmedia.WlMedia;

public class WlMediaInstance {

    private static WlMediaInstance instance = null;
    private static WlMedia wlMedia = null;

    public static WlMediaInstance getInstance(){
        if(instance == null) {
            instance = new WlMediaInstance();
        }
        return instance;
    }

    private WlMediaInstance(){
        if(wlMedia == null){
            wlMedia = new WlMedia();
        }
    }

    public WlMedia getWlMedia(){
        return wlMedia;
    }
}
