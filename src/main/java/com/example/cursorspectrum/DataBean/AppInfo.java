/*
 * Immutable holder for one installed app's display name, icon and package name, set through the
 * constructor and only read afterwards.
 */
package com.example.cursorspectrum.DataBean;

import android.graphics.drawable.Drawable;

/**
 * des:已安装应用实体类
 */
public class AppInfo {
    private String name;        //应用名称
    private Drawable icon;      //应用图标
    private String pageName;    //应用包名

    public AppInfo(String name, Drawable icon, String pageName) {
        this.name = name;
        this.icon = icon;
        this.pageName = pageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPageName() {
        return pageName;
    }
}
