/*
 * Reads facts about the running app from Android's PackageManager: manifest meta-data, package
 * name, label, version name and code, launcher activity, and whether the current process is the
 * main one. Most lookups use the process-wide context from Common.get(), while the meta-data and
 * launcher methods take the caller's context. Failures are caught and turned into fallback values
 * ("", null, 0 or a caller default) rather than thrown, so callers must check for those values.
 */
package com.selteto.common.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.selteto.common.Common;

public class PackageHelper {
    /**
     * Reads a string from the application's manifest meta-data. A NameNotFoundException gives "",
     * while an absent key, or no meta-data at all, gives null.
     */
    public static String getMetaDataStr(Context context, String key) {
        try {
            Bundle extraData =
                    context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData;
            return extraData != null ? extraData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * An absent key, a missing meta-data bundle and a failed lookup all give defaultValue, so a
     * caller cannot tell them apart from a stored value equal to the default.
     */
    public static int getMetaDataInt(Context context, String key, int defaultValue) {
        try {
            Bundle extraData =
                    context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData;
            return extraData != null ? extraData.getInt(key, defaultValue) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Same fallback rules as getMetaDataInt, with a boolean default.
     */
    public static boolean getMetaDataBool(Context context, String key, boolean defaultValue) {
        try {
            Bundle extraData =
                    context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData;
            return extraData != null ? extraData.getBoolean(key, defaultValue) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Asks PackageManager for this app's own PackageInfo and returns its packageName; any
     * exception, or a null name, gives "".
     */
    public static String getPackageName() {
        String packageName = "";
        try {
            Context context = Common.get().getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
            if (packageName == null) return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Turns ApplicationInfo.labelRes into text through the app's resources; any failure, for
     * example a labelRes of 0 that names no resource, gives null.
     */
    public static String getAppName() {
        try {
            Context context = Common.get().getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks the package up by getPackageName(), so if that returned "" the lookup fails and "" is
     * returned; a null or empty versionName also gives "".
     */
    public static String getAppVersion() {
        PackageManager pm = Common.get().getContext().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            return version != null && version.length() >= 1 ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the int versionCode field, or 0 when the lookup throws.
     */
    public static int getAppVersionCode() {
        Context context = Common.get().getContext();
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the launcher activity's class name, or "" when there is no launch intent or it has no
     * component.
     */
    public static String getMainActivity(Context context) {
        Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName cn = launchIntent != null ? launchIntent.getComponent() : null;
        if (null != cn) {
            return cn.getClassName();
        }
        return "";
    }

    /**
     * Finds this process's name by matching Process.myPid() against the running app processes and
     * compares it with the package name, because the default process is named after the package.
     * If no entry matches or the query throws, processName stays null and the result is false; a
     * process named "pkg:remote" also gives false.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        try {
            int pid = Process.myPid();
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess :
                    activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getPackageName().equals(processName);
    }
}
