/*
 * Plain data holder for one score entry: descriptive String fields plus four download-tracking
 * fields (success_flag, deal_wait, progress, mDownloadId) that start at 0 and change only through
 * their setters. Neither constructor sets qupuId, style, typeName or originSinger, so those stay
 * null until a setter fills them. No method here validates or derives any value.
 */
package com.example.cursorspectrum.DataBean;

/**
 * des:曲谱实体类
 */
public class QuPu {
    private String qupuId;      //曲谱ID
    private String qupuName;    //曲谱名字
    private String singer;      //歌手姓名
    private String style;       //曲谱风格
    private String typeName;    //曲谱类别
    private String img_path;    //曲谱图片地址
    private String originSinger;    //曲谱唱出歌手
    private String classify_name;    //曲谱分类

    /**
     * An int rather than a boolean, so callers can store more than two states; this class itself
     * never moves it away from 0.
     */
    private int success_flag = 0;  //是否下载完成成功或者失败（默认为0）
    private int deal_wait = 0;    //是否正在处理中，1为正在处理，0为不在处理，默认为0(避免多次点击)
    /**
     * The setter does not clamp it to any range, so any int, negative included, is kept as given.
     */
    private int progress = 0;      //下载进度
    private long mDownloadId = 0;  //下载任务的ID

    /**
     * Only name and image path are set; singer and classify_name stay null, so code reading them
     * from an object built here must allow for null.
     */
    public QuPu(String qupuName, String img_path) {
        this.qupuName = qupuName;
        this.img_path = img_path;
    }

    /**
     * Sets the four display fields; qupuId and the download fields keep their defaults.
     */
    public QuPu(String qupuName, String singer, String classify_name, String img_path) {
        this.qupuName = qupuName;
        this.singer = singer;
        this.classify_name = classify_name;
        this.img_path = img_path;
    }

    public long getmDownloadId() {
        return mDownloadId;
    }

    public void setmDownloadId(long mDownloadId) {
        this.mDownloadId = mDownloadId;
    }

    public String getQupuId() {
        return qupuId;
    }

    public void setQupuId(String qupuId) {
        this.qupuId = qupuId;
    }

    public String getQupuName() {
        return qupuName;
    }

    public void setQupuName(String qupuName) {
        this.qupuName = qupuName;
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

    public String getClassify_name() {
        return classify_name;
    }

    public void setClassify_name(String classify_name) {
        this.classify_name = classify_name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }


    /**
     * 曲谱下载信息的setter,getter方法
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
}
