package com.rich.oauth.callback;

/**
 * Stand-in for the one-tap login SDK's init result (the SDK can't be had here; see RichAuth).
 */
public interface InitCallback {
    void onInitSuccess();

    void onInitFailure(String msg);
}
