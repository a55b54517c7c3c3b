/*
 * Holds one entry of a network video list: title, image path, paid flag and number as Strings,
 * plus an int delete_flag for selection in delete mode; the class only stores these values and
 * never interprets them.
 */
package com.example.cursorspectrum.DataBean;

/**
 * des:网络视频的标题（或者类型）实体类
 */
public class VideoListBean {
    private String video_list_title;   //方便展示,所以命名为title
    private String video_list_img_path; //图片地址
    /**
     * Kept as a String, not a boolean, so how it is compared is left to whoever reads it.
     */
    private String video_list_is_pay; //是否收费
    private String video_list_num;  //视频编号

    /**
     * Starts at 0 and changes only through setDelete_flag.
     */
    private int delete_flag = 0;  //该视频是否在删除操作模式中被选中，1为被选中，0为未被选中，默认为0

    /**
     * Short form for entries with just a title and number; image path and paid flag stay null.
     */
    public VideoListBean(String video_list_title, String video_list_num) {
        this.video_list_title = video_list_title;
        this.video_list_num = video_list_num;
    }

    /**
     * Sets all four strings; delete_flag still starts at 0.
     */
    public VideoListBean(String video_list_title, String video_list_img_path, String video_list_is_pay, String video_list_num) {
        this.video_list_title = video_list_title;
        this.video_list_img_path = video_list_img_path;
        this.video_list_is_pay = video_list_is_pay;
        this.video_list_num = video_list_num;
    }

    public int getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(int delete_flag) {
        this.delete_flag = delete_flag;
    }

    public String getVideo_list_title() {
        return video_list_title;
    }

    public void setVideo_list_title(String video_list_title) {
        this.video_list_title = video_list_title;
    }

    public String getVideo_list_img_path() {
        return video_list_img_path;
    }

    public void setVideo_list_img_path(String video_list_img_path) {
        this.video_list_img_path = video_list_img_path;
    }

    public String getVideo_list_is_pay() {
        return video_list_is_pay;
    }

    public void setVideo_list_is_pay(String video_list_is_pay) {
        this.video_list_is_pay = video_list_is_pay;
    }

    public String getVideo_list_num() {
        return video_list_num;
    }

    public void setVideo_list_num(String video_list_num) {
        this.video_list_num = video_list_num;
    }
}
