/*
 * Wraps one writable handle on the database opened by DatabaseUtil and offers insert, delete,
 * update and read helpers on it. The constructor opens the handle, each method works through that
 * same handle, and getClose closes it, so no other call may follow getClose. Reads come back as
 * CollectHaveSpectrumBean objects filled column by column from the CollectHaveSpectrum table.
 */
package com.example.cursorspectrum.SQLiteUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.cursorspectrum.DataBean.CollectHaveSpectrumBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心工具类
 * */

public class UtilDao {
    private DatabaseUtil du;
    private SQLiteDatabase db;

    public UtilDao(Context context) {
        du = new DatabaseUtil(context);
        // getWritableDatabase creates the file and runs onCreate on first use, so the table exists
        // before any helper below runs.
        db = du.getWritableDatabase();
    }

    //插入数据（根据表名、列名、列值进行操作）
    public void addData(String tabName, String[] colName, String[] colValues) {
        ContentValues cv = new ContentValues();
        // colValues is read at the same index as colName, so it needs at least as many entries as
        // colName; every value is stored as text.
        for(int i=0;i<colName.length;i++)
            cv.put(colName[i], colValues[i]);
        //执行插入操作
        db.insert(tabName, null, cv);
        cv.clear();     //清空存放键值对的ContentValues对象
    }

    //插入数据（根据表名、列值进行操作）"musicPath", "picturePath"
    public void addData(String tabName, String musicPath, String picturePath) {
        ContentValues cv = new ContentValues();
        cv.put("musicPath",musicPath);
        cv.put("picturePath",picturePath);
        // title is not set, so the inserted row has a null title.
        db.insert(tabName, null, cv);
        cv.clear();
    }

    //插入数据（根据表名、列值进行操作）"title", "musicPath", "picturePath"，适用表"CollectHaveSpectrum"
    public void addData(String tabName, String title, String musicPath, String picturePath) {
        ContentValues cv = new ContentValues();
        cv.put("title",title);
        cv.put("musicPath",musicPath);
        cv.put("picturePath",picturePath);
        db.insert(tabName, null, cv);
        cv.clear();
    }

    //删除表中的数据（根据条件语句和参数进行删除）
    public int delData(String tabName, String whereClause, String[] whereArgs) {
        // Returns the number of rows removed; a null whereClause removes every row.
        int count = db.delete(tabName, whereClause, whereArgs);
        return count;
    }

    //修改表中的数据（参数依次为新的title、musicPath、picturePath及原title）
    public void update(String[] args) {
        // Every row whose title equals the fourth argument is rewritten, so rows that share that
        // title all change together.
        String sql = "update CollectHaveSpectrum set title=?,musicPath=?,picturePath=? where title=? ";
        this.db.execSQL(sql,args);
    }

    //查询表中数据函数（不含ID）
    public List<CollectHaveSpectrumBean> inquireData() {
        List<CollectHaveSpectrumBean> collectList = new ArrayList<CollectHaveSpectrumBean>();
        String sql = "select title,musicPath,picturePath from CollectHaveSpectrum";
        Cursor cursor = db.rawQuery(sql,null);
        while(cursor.moveToNext()){
            // Column indexes follow the select order: 0 is title, 1 musicPath, 2 picturePath; an
            // empty table yields an empty list.
            String title = cursor.getString(0);
            String musicPath = cursor.getString(1);
            String picturePath = cursor.getString(2);
            CollectHaveSpectrumBean bean = new CollectHaveSpectrumBean();
            bean.setTitle(title);
            bean.setMusicPath(musicPath);
            bean.setPicturePath(picturePath);
            collectList.add(bean);
        }
        cursor.close();
        return collectList;
    }

    public void getClose() {
        if(db!=null){
            db.close();
        }
    }

}
