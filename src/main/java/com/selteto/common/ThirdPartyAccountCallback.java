/*
 * Each of the channel account SDK's five steps (init, login, switch, logout, exit) has a complete
 * method and an error method. Only login and switch hand back a user.
 */
package com.selteto.common;

import com.selteto.common.model.ThirdPartyUserInfo;

/**
 * Results of a channel's own account SDK.
 */
public interface ThirdPartyAccountCallback {
    void onInitComplete();

    void onInitError(int code, String msg);

    void onLoginComplete(ThirdPartyUserInfo userInfo);

    void onLoginError(int code, String msg);

    void onSwitchComplete(ThirdPartyUserInfo userInfo);

    void onSwitchError(int code, String msg);

    void onLogoutComplete();

    void onLogoutError(int code, String msg);

    void onExitComplete();

    void onExitError(int code, String msg);
}
