/*
 * Thin wrapper over android.util.Log. String.valueOf turns a null message into the text null,
 * because Log rejects a null message.
 */
package com.selteto.common;

import android.util.Log;

/**
 * The base library's log. Info lines are written only when is_log_debug is 1; warnings and
 * errors always.
 */
public class SDKLog {

    public static void i(String tag, String msg) {
        // Checked on each call, so whether info lines appear follows the config as it stands at
        // that moment.
        if (AppConfig.getInstance().isLogDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
