/*
 * Holds the process-wide state of the base library: one lazily made instance, the application
 * context, the ActivityManager that tracks activities, and a lazily made main-thread Handler. init
 * must run first, as MotoApplication does from Application.onCreate. Until then getContext returns
 * null, and helpers that read it fail or answer false.
 */
package com.selteto.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selteto.common.model.DeviceInfo;

/**
 * Entry of the base library. init starts activity tracking, reads app_config.json and the channel,
 * and settles the device ids; later calls do nothing.
 */
public class Common {
    private static final String TAG = "Common";
    private static Common instance;
    private static Handler mainHandler;

    private final ActivityManager activityManager = new ActivityManager();
    private Context context;

    public static synchronized Common get() {
        if (instance == null) {
            instance = new Common();
        }
        return instance;
    }

    /**
     * Created on first use and shared afterwards. It posts to the main looper whichever thread
     * asks for it.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void init(Context ctx) {
        // The context doubles as the done flag. It is set before the other steps, so a repeated
        // call returns even if one of those steps threw.
        if (context != null) {
            return;
        }
        context = ctx.getApplicationContext();
        activityManager.setApplication((Application) context);
        // Config is loaded before the SDKLog.i call below, because SDKLog reads is_log_debug from
        // it on every call.
        AppConfig.getInstance().init(context);
        AppConfig.getInstance().getChannelFromLocal(context);
        DeviceInfo.initDeviceInfo();
        DeviceInfo.initDistinctId();
        SDKLog.i(TAG, "init device " + getDeviceId());
    }

    public Context getContext() {
        return context;
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    public void registerLifecycleCallback(ActivityLifecycleCallback callback) {
        activityManager.registerLifecycleCallback(callback);
    }

    public void unregisterLifecycleCallback(ActivityLifecycleCallback callback) {
        activityManager.unregisterLifecycleCallback(callback);
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }
}
