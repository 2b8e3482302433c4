/*
 * Tracks the app's activities by registering once for the framework's activity lifecycle and
 * component callbacks, then passes each event to every registered ActivityLifecycleCallback in
 * registration order. Lifecycle events update shared state: the latest activity created, started,
 * restarted or resumed, the last resumed activity whose class matches the own package strings, and
 * a static count of starts minus stops used for foreground checks. The methods that implement
 * neither interface, such as onActivityRestarted, onNewIntent, onActivityResult, onKeyDown and
 * onBackPressed, reach listeners only when called directly.
 */
package com.selteto.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    private static final String TAG = "ActivityManager";

    /**
     * Static, so it is shared by every instance. Each start adds one and each stop subtracts one.
     * For example, A started (1), B started (2), A stopped (1) is still foreground.
     */
    private static int mShowActivityCount = 0;


    private Application application;

    /**
     * A copy-on-write list lets callbacks register or unregister during a dispatch. Each loop
     * iterates a snapshot, so such a change takes effect from the next event.
     */
    private final CopyOnWriteArrayList<ActivityLifecycleCallback> mCallbackList = new CopyOnWriteArrayList<>();

    /**
     * Overwritten by create, start, restart and resume events and never cleared on stop or
     * destroy, so it may refer to a finished activity. Check it with isValid before use.
     */
    private Activity mCurrentActivity;
    /**
     * Set only when a com.renralix or com.mibelix activity resumes, and never cleared, so it can point
     * at a destroyed activity.
     */
    private Activity mOwnActivity;

    public Activity getActivity() {
        return mCurrentActivity;
    }

    public Activity getOwnActivity() {
        return mOwnActivity;
    }

    /**
     * Tries, in order, the given activity, the current one and the last own one. Returns null when
     * all three are null, finishing or destroyed.
     */
    public Activity getValidActivity(Activity first) {

        if (isValid(first)){
            return first;
        }

        if (isValid(mCurrentActivity)) {
            return mCurrentActivity;
        }
        if (isValid(mOwnActivity)) {
            return mOwnActivity;
        }

        return null;
    }

    /**
     * An activity counts as valid only when it is non-null and neither destroyed nor finishing.
     */
    public static boolean isValid(Activity activity) {
        if (null == activity) {
            return false;
        }
        if (activity.isDestroyed() || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * Compares the current activity's class name with the component of the package's launch
     * intent. It is true only when the launcher entry activity is the one tracked.
     */
    public boolean isMainActivity() {
        if (!isValid(mCurrentActivity)) {
            return false;
        }

        ComponentName mainComponent = mCurrentActivity.getPackageManager()
                .getLaunchIntentForPackage(mCurrentActivity.getPackageName()).getComponent();
        if (mainComponent != null) {
            return mCurrentActivity.getClass().getName().equals(mainComponent.getClassName());
        }

        return false;
    }

    public static boolean isForeground() {
        return mShowActivityCount > 0;
    }


    /**
     * Only the first application is kept and registered. Later calls return early, so the
     * framework does not deliver each event twice.
     */
    public void setApplication(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    /**
     * Null and already registered callbacks are ignored, so a listener gets each dispatched event
     * at most once.
     */
    public void registerLifecycleCallback(ActivityLifecycleCallback callback) {
        if (callback != null && !mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    public void unregisterLifecycleCallback(ActivityLifecycleCallback callback) {
        if (callback != null) {
            mCallbackList.remove(callback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        final String clsName = activity.getClass().getName();
        SDKLog.i(TAG, "onActivityCreated " + clsName);

        // Set at creation, so an activity is tracked even before it is started.
        mCurrentActivity = activity;

        // Transparent status bar for SDK and Unity activities
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only classes whose full name contains one of these package strings get a transparent
            // status bar. setStatusBarColor exists only from Lollipop on, hence the version guard.
            if (clsName.contains("com.renralix") || clsName.contains("com.mibelix") || clsName.contains("com.unity3d") ){
                Window window = activity.getWindow();
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SDKLog.i(TAG, "onActivityStarted " + activity.getClass().getSimpleName());

        mCurrentActivity = activity;
        // Counting starts rather than resumes means a started but paused activity, such as one
        // behind a dialog, still counts as visible.
        mShowActivityCount++;

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityStarted(activity);
        }
    }

    public void onActivityRestarted(Activity activity) {
        SDKLog.i(TAG, "onActivityRestarted " + activity.getClass().getSimpleName());

        mCurrentActivity = activity;

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityRestarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SDKLog.i(TAG, "onActivityResumed " + activity.getClass().getSimpleName());

        mCurrentActivity = activity;
        // Activities from other packages update mCurrentActivity but leave mOwnActivity unchanged.
        if (activity.getClass().getName().contains("com.renralix") || activity.getClass().getName().contains("com.mibelix")) {
            mOwnActivity = activity;
        }

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SDKLog.i(TAG, "onActivityPaused " + activity.getClass().getSimpleName());

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SDKLog.i(TAG, "onActivityStopped " + activity.getClass().getSimpleName());

        // Paired with the increment in onActivityStarted. Once the count falls to zero,
        // isForeground reports false.
        mShowActivityCount--;

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        SDKLog.i(TAG, "onActivitySaveInstanceState " + activity.getClass().getSimpleName());

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SDKLog.i(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());

        // Destruction clears neither tracked activity, so both may keep pointing here until a
        // later event replaces them.
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        SDKLog.i(TAG, "onConfigurationChanged");

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Passes the request code and both arrays to every listener unchanged.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onLowMemory() {
        SDKLog.i(TAG, "onLowMemory");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onLowMemory();
        }
    }

    protected void onNewIntent(Activity activity, Intent intent) {
        SDKLog.i(TAG, "onNewIntent " + activity.getClass().getSimpleName());

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onNewIntent(activity, intent);
        }
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SDKLog.i(TAG, "onActivityResult " + activity.getClass().getSimpleName());

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SDKLog.i(TAG, "onKeyDown");
        boolean ret = false;
        for (ActivityLifecycleCallback callback : mCallbackList) {
            // The listener is called before the OR, so every callback sees the key even after an
            // earlier one returned true. The result is true if any returned true.
            ret = callback.onKeyDown(keyCode, event) || ret;
        }
        return ret;
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }


    /**
     * Every listener is notified, and none can consume the event to stop the others.
     */
    public void onBackPressed() {
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onBackPressed();
        }
    }


}
