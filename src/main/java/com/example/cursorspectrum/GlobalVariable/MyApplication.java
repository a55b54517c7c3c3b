/*
 * Creates a single UtilDao when the process starts and hands it out; getDao returns null before
 * onCreate runs.
 */
package com.example.cursorspectrum.GlobalVariable;

import android.app.Application;

import com.example.cursorspectrum.SQLiteUtils.UtilDao;

/**
 * 全局Application，持有整个进程共用的数据库操作对象
 */
public class MyApplication extends Application {
    private UtilDao dao;

    @Override
    public void onCreate() {
        super.onCreate();
        dao = new UtilDao(this);
    }

    public UtilDao getDao() {
        return dao;
    }
}
