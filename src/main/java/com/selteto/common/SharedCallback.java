/*
 * Only onFail carries a code and a message; success and cancel carry nothing.
 */
package com.selteto.common;

/**
 * The game's listener for a share: one of the three methods is called for each share.
 */
public interface SharedCallback {
    void onSuccess();

    void onFail(int code, String msg);

    void onCancel();
}
