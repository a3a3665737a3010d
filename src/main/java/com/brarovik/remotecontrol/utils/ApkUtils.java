/*
 * Answers questions about apps through PackageManager and ActivityManager: whether a package or
 * service is installed, whether it is running, and its label, version and icon, plus the icon of
 * an APK file that is not installed. Most lookups go through the two private getPackageInfo
 * overloads, which turn a missing package into null. The public methods then map that null to a
 * fallback: false, an empty string, -1, null or the system default icon.
 */
package com.brarovik.remotecontrol.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.List;

public class ApkUtils {

    public final static String TAG = ApkUtils.class.getSimpleName();

    /**
     * 判断packageName对应的程序是否已经安装
     */
    public static boolean exists(Context context, String packageName) {
        // Any failure of getPackageInfo, including a null package name, yields false.
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean exists(Context context, ComponentName componentName) {
        boolean isExists = false;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // Only a service can match, since resolveService is asked, so a component that is an
        // activity or a receiver reports false.
        if (packageManager.resolveService(intent, 0) != null) {
            isExists = true;
        }

        return isExists;
    }

    /**
     * 判断packageName对应的应用是否正在运行
     */
    public static boolean isRunning(Context context, String packageName) {
        boolean isAppRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 tasks, and a package counts as running only when a single task
        // has it both at the bottom and on top.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }

        return isAppRunning;
    }


    /**
     * 获取给定包名的应用的名称
     *
     * @return 如果找不到对应的应用, 返回空字符串
     */
    public static String getName(Context context, String packageName) {
        String appName = "";
        final PackageManager packageManager = context.getPackageManager();

        // Uses the PackageManager overload, which does not check packageName for null and relies
        // on its catch instead.
        PackageInfo packageInfo = getPackageInfo(packageManager, packageName);
        if (packageInfo != null) {
            appName = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
        }

        Log.d(TAG, String.format("%s appName is %s", packageName, appName));
        return appName;
    }

    public static int getVersionCode(Context context, String packageName) {
        // -1 is returned when the package is not installed.
        int currentVersionCode = -1;

        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            currentVersionCode = packageInfo.versionCode;
        }

        return currentVersionCode;
    }

    public static String getVersionName(Context context, String packageName) {
        String currentVersionName = "";

        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            currentVersionName = packageInfo.versionName;
        }

        return currentVersionName;
    }

    public static Drawable getIcon(Context context, String archiveFilePath) {
        // Fallback returned when the archive cannot be parsed or any step below throws.
        Drawable icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // An APK that is not installed has no source paths set; pointing both at the
                // archive file lets loadIcon read the icon resource from that file.
                appInfo.sourceDir = archiveFilePath;
                appInfo.publicSourceDir = archiveFilePath;
                icon = appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("获取给定文件(%s)的Icon失败...", archiveFilePath));
        }
        return icon;
    }

    public static Drawable getIconByPackageName(Context context, String packageName) {
        // Stays null, not a default icon, when the package is not installed.
        Drawable icon = null;

        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = getPackageInfo(packageManager, packageName);
        if (packageInfo != null) {
            icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
        }

        return icon;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // A null name skips the lookup and returns null without logging.
        if (packageName != null) {
            final PackageManager packageManager = context.getPackageManager();
            try {
                // Flags 0 asks only for the basic PackageInfo; a missing package throws
                // NameNotFoundException, which is logged and turned into null.
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                Log.e(TAG, String.format("%s is not found", packageName));
            }
        }

        return packageInfo;
    }

    private static PackageInfo getPackageInfo(PackageManager packageManager, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Log.e(TAG, String.format("%s is not found", packageName));
        }

        return packageInfo;
    }

}
