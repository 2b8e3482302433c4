package com.selteto.common.exception;

import android.util.Log;

/**
 * One error log line for the log server: module, tag, level and text.
 */
public class BambooLog {
    public enum ErrorType {
        ERROR, EXCEPTION
    }

    private final String model;
    private final String tag;
    private final ErrorType errorType;
    private final String logs;

    public BambooLog(String model, String tag, String msg) {
        this(model, tag, ErrorType.ERROR, msg);
    }

    public BambooLog(String model, String tag, Throwable e) {
        this(model, tag, ErrorType.EXCEPTION, Log.getStackTraceString(e));
    }

    private BambooLog(String model, String tag, ErrorType errorType, String logs) {
        this.model = model;
        this.tag = tag;
        this.errorType = errorType;
        this.logs = logs;
    }

    public String getModel() {
        return model;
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
