package com.rich.oauth.callback;

/**
 * Stand-in for the one-tap login SDK's pre-login result (the SDK can't be had here; see RichAuth).
 */
public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String msg);
}
