/*
 * Serializable data holder for one song: String descriptive fields plus download-tracking fields
 * that start at 0 and change only through setters. The two constructors fill different subsets, so
 * whichever fields a constructor skips stay null until set. Because every field is a String, int
 * or long, default Java serialization can write the whole object without extra code.
 */
package com.example.cursorspectrum.DataBean;

import java.io.Serializable;

public class Song implements Serializable {
    private String songId;      //歌曲ID
    private String songName;    //歌曲名字
    private String singer;      //歌手姓名
    private String style;       //歌曲风格
    private String typeName;    //歌曲类别
    private String typeEname;    //歌曲类别（Ename）
    private String userImge;    //歌手图片
    private String hqurl;    //歌曲链接
    /**
     * Capitalised field name; the constructor and setAlbum assign it without this. because their
     * parameter is the lowercase album, so the two names never clash.
     */
    private String Album;    //专辑


    private int success_flag = 0;  //是否下载完成成功或者失败（默认为0）
    private int deal_wait = 0;    //是否正在处理中，1为正在处理，0为不在处理，默认为0(避免多次点击)
    private int progress = 0;      //下载进度
    /**
     * Starts at 0 and is changed only by setmDownloadId; nothing here checks that the ID is
     * positive or unique.
     */
    private long mDownloadId = 0;  //下载任务的ID
    private String originSinger;    //歌曲原唱歌手

    /**
     * Builds a song from name, singer, album and link; songId, originSinger, typeName, typeEname,
     * userImge and style stay null.
     */
    public Song(String songName, String singer, String album, String hqurl) {
        this.songName = songName;
        this.singer = singer;
        Album = album;
        this.hqurl = hqurl;
    }

    /**
     * Sets every descriptive field except style and Album, so getAlbum returns null for songs
     * built this way. originSinger comes before singer in the argument order, so swapping the two
     * still compiles.
     */
    public Song(String songId, String songName, String originSinger, String singer, String typeName, String typeEname, String userImge, String hqurl) {
        this.songId = songId;
        this.songName = songName;
        this.originSinger = originSinger;//原唱
        this.singer = singer;
        this.typeName = typeName;
        this.typeEname = typeEname;
        this.userImge = userImge;
        this.hqurl = hqurl;
    }

    /**
     * 歌曲下载信息的setter,getter方法
     */
    public int getSuccess_flag() {
        return success_flag;
    }

    public void setSuccess_flag(int success_flag) {
        this.success_flag = success_flag;
    }

    public int getDeal_wait() {
        return deal_wait;
    }

    public void setDeal_wait(int deal_wait) {
        this.deal_wait = deal_wait;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getmDownloadId() {
        return mDownloadId;
    }

    public void setmDownloadId(long mDownloadId) {
        this.mDownloadId = mDownloadId;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getOriginSinger() {
        return originSinger;
    }

    public void setOriginSinger(String originSinger) {
        this.originSinger = originSinger;
    }

    public String getTypeEname() {
        return typeEname;
    }

    public void setTypeEname(String typeEname) {
        this.typeEname = typeEname;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUserImge() {
        return userImge;
    }

    public void setUserImge(String userImge) {
        this.userImge = userImge;
    }

    public String getHqurl() {
        return hqurl;
    }

    public void setHqurl(String hqurl) {
        this.hqurl = hqurl;
    }

    public String getAlbum() {
        return Album;
    }

    public void setAlbum(String album) {
        Album = album;
    }
}
