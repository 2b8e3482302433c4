/*
 * Immutable record built either from a message, tagged ERROR, or from a Throwable, tagged
 * EXCEPTION with its full stack trace as text. Both public constructors funnel into one private
 * constructor.
 */
package com.selteto.common.exception;

import android.util.Log;

/**
 * One error log line for the log server: module, tag, level and text.
 */
public class BambooLog {
    public enum ErrorType {
        ERROR, EXCEPTION
    }

    private final String module;
    private final String tag;
    private final ErrorType errorType;
    private final String logs;

    public BambooLog(String module, String tag, String msg) {
        this(module, tag, ErrorType.ERROR, msg);
    }

    public BambooLog(String module, String tag, Throwable e) {
        // Log.getStackTraceString returns an empty string for a null throwable, and also when an
        // UnknownHostException appears in the cause chain. In those cases logs is empty.
        this(module, tag, ErrorType.EXCEPTION, Log.getStackTraceString(e));
    }

    private BambooLog(String module, String tag, ErrorType errorType, String logs) {
        this.module = module;
        this.tag = tag;
        this.errorType = errorType;
        this.logs = logs;
    }

    public String getModule() {
        return module;
    }

    public String getTag() {
        return tag;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getLogs() {
        return logs;
    }
}
