/*
 * Sets up the app's folder tree on external storage and copies files. The constants name the
 * first-level folder and its three second-level folders, and callers build paths from them.
 * mkdir_more_file creates any missing second-level folder, and copyFile streams one file to a new
 * path and reports success as a boolean. Both are instance methods, but neither uses instance
 * state.
 */
package com.example.cursorspectrum.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * app在外部存储上的文件夹：一级文件夹下分音乐、曲谱、视频三个二级文件夹
 */
public class CreateFileUtil {
    private static final String TAG = "CreateFileUtil";

    public static final String FirstFolder = "CursorSpectrum";    //一级文件夹
    public static final String SecondMusicFolder = "music";        //音乐文件夹（其下有collect、local）
    public static final String SecondQuPuFolder = "qupu";          //曲谱文件夹
    public static final String SecondVideoFolder = "video";        //视频文件夹（其下每个分类一个文件夹）

    /**
     * 创建一级文件夹及其下的三个二级文件夹
     */
    public void mkdir_more_file(Context context) {
        // The trailing separator lets each second-level name be appended directly, giving e.g.
        // <external storage>/CursorSpectrum/music.
        String first_folder = Environment.getExternalStorageDirectory() + File.separator + FirstFolder + File.separator;
        String[] second_folders = {SecondMusicFolder, SecondQuPuFolder, SecondVideoFolder};
        for (String second_folder : second_folders) {
            // mkdirs also creates the missing first-level folder on the first pass, so later
            // passes only add their own folder.
            File file = new File(first_folder + second_folder);
            if (!file.exists()) {
                // The mkdirs result is only logged. A failure leaves the folder missing and
                // nothing is reported to the caller.
                Log.d(TAG, "mkdir " + file.getPath() + ":" + file.mkdirs());
            }
        }
    }

    /**
     * 复制单个文件
     * @param oldPath 原文件路径
     * @param newPath 复制后路径
     * @return 是否复制成功
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            // A missing source is reported as false before any target file is created.
            if (!oldFile.exists()) {
                return false;
            }
            FileInputStream fileInputStream = new FileInputStream(oldFile);
            // Creates or truncates the target. Its parent folder must already exist; otherwise
            // this throws and the method returns false.
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            // Copies in 1024-byte chunks until read returns -1, writing only byteRead bytes each
            // time. A 2500-byte file goes across as 1024, 1024 and 452.
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "copyFile fail:" + e.getMessage());
            return false;
        }
    }
}
