/*
 * Builds an AppInfo entry (label, icon, package name) for each installed package whose application
 * is not flagged as a system app, in the order PackageManager returns them. Labels and icons are
 * loaded for every kept package during the call, on the calling thread.
 */
package com.example.cursorspectrum.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.example.cursorspectrum.DataBean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取手机上已安装的非系统应用
 */
public class AppInfoProvider {

    public static List<AppInfo> getAppMessage(Context context) {
        List<AppInfo> appInfoList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 requests only the basic package fields, which still include applicationInfo.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            //跳过系统应用
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            String name = applicationInfo.loadLabel(packageManager).toString();
            appInfoList.add(new AppInfo(name, applicationInfo.loadIcon(packageManager), packageInfo.packageName));
        }
        return appInfoList;
    }
}
