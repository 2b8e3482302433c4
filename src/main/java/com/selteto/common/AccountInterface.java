/*
 * Declares the contract for an account provider: setup and exit each take a completion callback,
 * while login and logout results reach the listeners registered through setListener.
 */
package com.selteto.common;

import android.app.Activity;

import com.selteto.common.model.ThirdPartyUserInfo;

public interface AccountInterface {
    void init(Activity activity, WelneViaListener<Void> callback);

    void login(Activity activity);

    /**
     * Login and logout return nothing, so their results reach callers only through these
     * listeners, with user info for normal and silent logins.
     */
    void setListener(WelneViaListener<ThirdPartyUserInfo> loginCallBack,
                     WelneViaListener<ThirdPartyUserInfo> silentCallBack,
                     WelneViaListener<Void> logoutCallBack);

    void logout(Activity activity);

    void exit(Activity activity, WelneViaListener<Void> callback);
}
