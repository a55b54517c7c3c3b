/*
 * Data holder for one video row: title, singer, path and type strings, an is_local_net int,
 * download-tracking fields and a delete_flag selection marker, all starting at 0 or null unless a
 * constructor sets them. The three constructors differ only in whether singer and is_local_net are
 * supplied, and every field can later be overwritten through its setter. Nothing here reads the
 * path, starts a download or interprets the flags.
 */
package com.example.cursorspectrum.DataBean;

public class VideoDetailBean{
    private String video_detail_title;
    private String video_detail_singer;
    private String video_detail_path;   //视频路径
    private String video_detail_type;   //视频类型
    /**
     * An int, so a constructor that omits it leaves it at Java's default of 0.
     */
    private int is_local_net;   //是否来自网络的视频

    private int success_flag = 0;  //该视频是否下载完成成功或者失败（默认为0）
    private int deal_wait = 0;    //该视频是否正在处理中，1为正在处理，0为不在处理，默认为0(避免多次点击)
    private int progress = 0;      //下载进度
    private long mDownloadId = 0;  //视频下载任务的ID

    /**
     * Kept apart from the download fields, so selecting a video for deletion leaves its download
     * state untouched.
     */
    private int delete_flag = 0;  //该视频是否在删除操作模式中被选中，1为被选中，0为未被选中，默认为0

    /**
     * Leaves video_detail_singer null; callers that show a singer must handle that.
     */
    public VideoDetailBean(String video_detail_title, String video_detail_path, String video_detail_type, int is_local_net) {
        this.video_detail_title = video_detail_title;
        this.video_detail_path = video_detail_path;
        this.video_detail_type = video_detail_type;
        this.is_local_net = is_local_net;
    }

    /**
     * Omits is_local_net, so it stays 0, the same result as passing 0 to the five-argument
     * constructor.
     */
    public VideoDetailBean(String video_detail_title, String video_detail_singer, String video_detail_path, String video_detail_type) {
        this.video_detail_title = video_detail_title;
        this.video_detail_singer = video_detail_singer;
        this.video_detail_path = video_detail_path;
        this.video_detail_type = video_detail_type;
    }

    /**
     * The only constructor that sets all five descriptive values at once.
     */
    public VideoDetailBean(String video_detail_title, String video_detail_singer, String video_detail_path, String video_detail_type, int is_local_net) {
        this.video_detail_title = video_detail_title;
        this.video_detail_singer = video_detail_singer;
        this.video_detail_path = video_detail_path;
        this.video_detail_type = video_detail_type;
        this.is_local_net = is_local_net;
    }

    /**
     * The setter does not restrict the value to 0 or 1, so this returns whatever int was last
     * stored.
     */
    public int getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(int delete_flag) {
        this.delete_flag = delete_flag;
    }

    public long getmDownloadId() {
        return mDownloadId;
    }

    public void setmDownloadId(long mDownloadId) {
        this.mDownloadId = mDownloadId;
    }

    /**
     * 视频下载信息的setter,getter方法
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

    /**
     * 视频详情bean的setter，getter方法
     */
    public int getIs_local_net() {
        return is_local_net;
    }

    public void setIs_local_net(int is_local_net) {
        this.is_local_net = is_local_net;
    }

    public String getVideo_detail_title() {
        return video_detail_title;
    }

    public void setVideo_detail_title(String video_detail_title) {
        this.video_detail_title = video_detail_title;
    }

    public String getVideo_detail_singer() {
        return video_detail_singer;
    }

    public void setVideo_detail_singer(String video_detail_singer) {
        this.video_detail_singer = video_detail_singer;
    }

    public String getVideo_detail_path() {
        return video_detail_path;
    }

    public void setVideo_detail_path(String video_detail_path) {
        this.video_detail_path = video_detail_path;
    }

    public String getVideo_detail_type() {
        return video_detail_type;
    }

    public void setVideo_detail_type(String video_detail_type) {
        this.video_detail_type = video_detail_type;
    }
}
