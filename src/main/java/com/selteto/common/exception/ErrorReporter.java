/*
 * Each report is first written to the error log, then sent as a BambooLog through
 * HttpClient.errorReport with no callback. Nothing here learns whether the send worked.
 */
package com.selteto.common.exception;

import com.selteto.common.SDKLog;
import com.selteto.common.net.HttpClient;

/**
 * Sends errors and caught exceptions to the log server in the background.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void reportError(String module, String tag, String msg) {
        SDKLog.e(TAG, module + " " + tag + " " + msg);
        HttpClient.errorReport(new BambooLog(module, tag, msg), null);
    }

    public static void reportException(String module, String tag, Throwable e) {
        // The log line shows only the exception's toString; the full trace goes in the report.
        SDKLog.e(TAG, module + " " + tag + " " + e);
        HttpClient.errorReport(new BambooLog(module, tag, e), null);
    }
}
