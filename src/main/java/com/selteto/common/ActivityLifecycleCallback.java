/*
 * Base class for listeners handed to Common.registerLifecycleCallback, which passes them on to
 * ActivityManager. Each hook is empty, so a subclass that overrides nothing reacts to nothing.
 */
package com.selteto.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * One listener of the events that ActivityManager dispatches. Every method does nothing, so a
 * listener overrides only the events it needs.
 */
public class ActivityLifecycleCallback {

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityRestarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * onConfigurationChanged and onLowMemory take no activity, because they concern the whole app.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * grantResults lines up with permissions by index.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onLowMemory() {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true when the key was handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false claims nothing for the key.
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed() {
    }
}
