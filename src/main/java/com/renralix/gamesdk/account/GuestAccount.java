/*
 * Logs a player in as a guest through the server's visitor login; binding and logging out do
 * nothing for guests.
 */
package com.renralix.gamesdk.account;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

/**
 * 游客账号
 */
public class GuestAccount extends AccountInterface {

    /**
     * Guests have nothing to bind, so the callback is never called.
     */
    @Override
    void onBind(Gamesdk.AccountBindCallback callback, Object... params) {

    }

    /**
     * 登录
     */
    @Override
    public void onLogin(AccountCompleteCallback callback, Object... params) {
        HttpClient.loginVisitor(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The raw response is saved as user_info and then parsed; the guest gets a
                // third-party record holding only its type, and its user ID becomes its user name.
                Storage.save("user_info", result);
                UserInfo userinfo = Helper.parserUserinfo(result);
                ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                thirdPartyUserInfo.setType("Guest");
                userinfo.setThirdPartyUserInfo(thirdPartyUserInfo);

                userinfo.setAccountType("Guest");
                userinfo.setUserName(userinfo.getUserID());

                callback.onSuccess(userinfo);
            }

            @Override
            public void onFail(int code, String message) {
                // Server errors pass through with their own code, while the Google flow maps them
                // to LOGIN_NET_ERROR.
                callback.onFail(code, message);
            }
        });
    }

    /**
     * 退出
     */
    @Override
    void onLogout(AccountCompleteCallback callback) {

    }
}
