/*
 * Creating an instance hands one apk download to the system DownloadManager and returns at once.
 * The system performs the transfer and shows it in the notification bar. The file is saved under
 * the public Download folder with the given name, and the object keeps nothing after construction.
 */
package com.example.cursorspectrum.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 用DownloadManager下载新版本的apk，存入外部存储的Download文件夹
 */
public class DownloadUtils {
    public DownloadUtils(Context context, String url, String fileName) {
        //创建请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Either Wi-Fi or mobile data may carry the transfer.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType("application/vnd.android.package-archive");
        //在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("新版本下载");
        request.setDescription(fileName + "下载中...");
        //设置存储路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        //获取DownloadManage对象，将请求添加进去
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
