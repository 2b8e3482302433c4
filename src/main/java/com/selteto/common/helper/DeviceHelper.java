/*
 * Static reads about the device. Screen size goes through the context held by Common; the rest
 * comes from android.os.Build fields.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.selteto.common.Common;

/**
 * What the device is: screen size, system version and model.
 */
public class DeviceHelper {

    /**
     * The real size of the default display, system bars included.
     */
    public static Point getDisplaySize() {
        // Needs Common.init to have run, because getContext returns null before it.
        WindowManager windowManager = (WindowManager) Common.get().getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static String getOsVersion() {
        // RELEASE is the user-visible version string, not the API level number.
        return Build.VERSION.RELEASE;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
