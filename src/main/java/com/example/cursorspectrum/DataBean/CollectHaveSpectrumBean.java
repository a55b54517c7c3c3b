/*
 * Mutable holder for one collected score: its title, the accompaniment file path and the score
 * image path.
 */
package com.example.cursorspectrum.DataBean;

/**
 * des:收藏曲谱实体类，对应表CollectHaveSpectrum
 */
public class CollectHaveSpectrumBean {
    private String title;       //曲谱名字
    private String musicPath;   //伴奏路径
    private String picturePath; //曲谱图片路径

    /**
     * The empty constructor lets a row be filled field by field through the setters; the
     * three-argument one sets all fields at once.
     */
    public CollectHaveSpectrumBean() {
    }

    public CollectHaveSpectrumBean(String title, String musicPath, String picturePath) {
        this.title = title;
        this.musicPath = musicPath;
        this.picturePath = picturePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
