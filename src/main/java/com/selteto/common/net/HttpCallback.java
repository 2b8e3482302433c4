/*
 * Answers one request either with the body text on success, or with a code and message on failure.
 */
package com.selteto.common.net;

/**
 * The result of one request: the response body, or an error code with its message.
 */
public interface HttpCallback {
    void onSuccess(String data);

    void onFail(int code, String msg);
}
