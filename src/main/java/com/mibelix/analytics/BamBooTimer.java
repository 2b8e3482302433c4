/*
 * Reports app lifecycle events through the SDK's track path. Static flags make the device-info
 * event go out once per process and the start event only while the app is not marked as in front.
 * appEnd sends the end event only when the activity manager reports that the app is not in the
 * foreground.
 */
package com.mibelix.analytics;

import com.selteto.common.Common;

public class BamBooTimer {
    private static final String TAG = "BamBooTimer";
    private static final String DEVICE_INFO = "ba_app_device";
    private static final String DEVICE_LOGIN = "ba_app_start";
    private static final String DEVICE_END = "ba_app_end";
    private static boolean isDeviceInfo = false;
    private static boolean isFront = false;

    /*
    //上报ba_app_device设备信息、ba_app_start设备登录事件
    */
    public static void appStart() {
        if (!isDeviceInfo) {
            isDeviceInfo = true;
            reportEvent(DEVICE_INFO);
        }

        if (!isFront) {
            isFront = true;//只要有一个前台程序在运行，状态即切换成front
            reportEvent(DEVICE_LOGIN);
        }
    }

    public static void appEnd() {
        boolean isForeground = Common.get().getActivityManager().isForeground();
        if(!isForeground) {
            reportEvent(DEVICE_END);
        }
    }

    private static void reportEvent(String eventName) {
        BamBooAnalyticsSDK.shareInstance().track(eventName);
    }
}
