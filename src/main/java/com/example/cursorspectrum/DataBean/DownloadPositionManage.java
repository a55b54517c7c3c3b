/*
 * Pairs an int position with a long download task ID, both given to the constructor and
 * replaceable through setters; the class computes nothing and checks neither value.
 */
package com.example.cursorspectrum.DataBean;

public class DownloadPositionManage {
    /**
     * Any int is accepted, negatives included.
     */
    private int download_position;
    private long mDownloadId;

    public DownloadPositionManage(int download_position, long mDownloadId) {
        this.download_position = download_position;
        this.mDownloadId = mDownloadId;
    }

    public long getmDownloadId() {
        return mDownloadId;
    }

    public void setmDownloadId(long mDownloadId) {
        this.mDownloadId = mDownloadId;
    }

    public int getDownload_position() {
        return download_position;
    }

    public void setDownload_position(int download_position) {
        this.download_position = download_position;
    }
}
