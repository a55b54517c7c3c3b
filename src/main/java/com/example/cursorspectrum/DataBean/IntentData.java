/*
 * Parcelable carrier of a title, a path and an optional third string passed between screens; the
 * two-argument constructor leaves num null.
 */
package com.example.cursorspectrum.DataBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面跳转时传递的数据，以"intentData"为键放入Intent
 */
public class IntentData implements Parcelable {
    private String title;   //标题
    private String path;    //文件路径或网络地址
    private String num;     //数量，曲谱播放时为伴奏路径

    public IntentData(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public IntentData(String title, String path, String num) {
        this.title = title;
        this.path = path;
        this.num = num;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other swaps the values.
     */
    protected IntentData(Parcel in) {
        title = in.readString();
        path = in.readString();
        num = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild the object from the parcel on the receiving side.
     */
    public static final Creator<IntentData> CREATOR = new Creator<IntentData>() {
        @Override
        public IntentData createFromParcel(Parcel in) {
            return new IntentData(in);
        }

        @Override
        public IntentData[] newArray(int size) {
            return new IntentData[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getNum() {
        return num;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(num);
    }
}
