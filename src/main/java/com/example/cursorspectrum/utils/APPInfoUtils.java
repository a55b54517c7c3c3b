/*
 * Reads device and package details for the running app, each in its own static method that catches
 * its failure and returns a fallback. The device id falls back to null and has its failure logged
 * under TAG. The version code falls back to 0 and the version name to an empty string; those two
 * lookups log their success under TAG and print the stack trace on failure.
 */
package com.example.cursorspectrum.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 获取app及手机信息
 */
public class APPInfoUtils {
    private static final String TAG = "APPInfoUtils";

    /**
     * 获取手机IMEI，读取不到时返回null
     */
    public static String getIMEIDeviceId(Context context) {
        // Stays null when the service call throws, so callers must expect null.
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception lands in the catch below, including the SecurityException raised when
            // the phone-state permission is missing.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.d(TAG, "getIMEIDeviceId fail:" + e.getMessage());
        }
        return deviceId;
    }

    /**
     * 获取本地软件版本号
     */
    public static int getLocalVersion(Context context) {
        int localVersion = 0;
        try {
            // Flag 0 asks for no extra package data. NameNotFoundException is the only failure
            // caught here, and it leaves the result at 0.
            localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.d(TAG, "本软件的版本号：" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 获取本地软件版本名称
     */
    public static String getLocalVersionName(Context context) {
        // Starts empty so a failed lookup returns "" rather than null. A package that sets no
        // versionName still yields null from the assignment below.
        String localVersionName = "";
        try {
            localVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Log.d(TAG, "本软件的版本名称：" + localVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersionName;
    }
}
