/*
 * Logs in a guest and gives this account type no setup, logout or exit work: init, logout and exit
 * complete the listener at once. login asks the server for a visitor account through HttpClient
 * and parses the reply into a UserInfo. It marks that user as Guest, stores it on GameSDKImpl and
 * saves the login type, all before the listener hears of success. A failed request passes its
 * error code and message straight to the listener.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

public class VisitorAccount implements AccountInterface {

    @Override
    public void init(Activity activity, RenralixCallback<Void> listener) {
        listener.onComplete(null);
    }

    @Override
    public void login(Activity activity, RenralixCallback<UserInfo> listener) {
        HttpClient.loginVisitor(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                UserInfo userInfo = Helper.parserUserinfo(data);
                ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                thirdPartyUserInfo.setType("Guest");
                userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
                userInfo.setAccountType("Guest");
                // Guests get their user ID as their user name.
                userInfo.setUserName(userInfo.getUserID());
                GameSDKImpl.get().setUserInfo(userInfo);
                // Saved only after the user is set on GameSDKImpl, so both are in place by the
                // time the listener runs.
                Storage.save("login_type", "Guest");
                listener.onComplete(userInfo);
            }

            @Override
            public void onFail(int error, String errorMsg) {
                listener.onError(error, errorMsg);
            }
        });
    }

    @Override
    public void logout(Activity activity, RenralixCallback<Void> listener) {
        listener.onComplete(null);
    }

    @Override
    public void exit(Activity activity, RenralixCallback<Void> listener) {
        listener.onComplete(null);
    }

}
