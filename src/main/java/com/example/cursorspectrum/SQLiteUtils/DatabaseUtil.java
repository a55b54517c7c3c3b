/*
 * Opens the CursorSpectrum.db SQLite file through SQLiteOpenHelper and, when the file is first
 * created, builds the single CollectHaveSpectrum table of title, music path and picture path rows.
 */
package com.example.cursorspectrum.SQLiteUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库工具类
 * */

public class DatabaseUtil extends SQLiteOpenHelper {

    private static final String  DATABASE_NAME = "CursorSpectrum.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    //建表
    private void createTable(SQLiteDatabase db) {
        // id uses AUTOINCREMENT, so SQLite does not reuse ids of deleted rows; title has no unique
        // constraint, so several rows can share one title.
        String sql = "create table CollectHaveSpectrum(id integer primary key autoincrement," +
                "title text,musicPath text,picturePath text)";
        db.execSQL(sql);
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves an existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
