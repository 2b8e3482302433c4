/*
 * Logs in and binds accounts by email address plus emailed code, on top of HttpClient. Both paths
 * check the arguments first and report bad input through the callback without any network call.
 * Login saves the raw response and the address to Storage, parses it, and tags the user as Email.
 * Binding works on the user held by the Account singleton. AppConfig's verify flag decides whether
 * a code is checked and which bind request is sent.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ResponseCode;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.AppConfig;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

public class EmailAccount extends AccountInterface{

    @Override
    public void onLogin(final AccountCompleteCallback callback, Object... params) {
        // params must hold the address then the code as Strings; fewer entries or other types
        // throw before any callback fires.
        String email = (String) params[0];
        String emailCode = (String) params[1];
        if (!Helper.isEmail(email)) {
            callback.onFail(ResponseCode.LOGIN_PARAMS_ERROR, Helper.getString(R.string.renralix_game_sdk_email_format_error));
            return;
        }
        // null is rejected by isEmpty before length is read; lengths 4 to 8 pass, so "123" fails
        // and "123456" is accepted.
        if (TextUtils.isEmpty(emailCode) || emailCode.length() < 4 || emailCode.length() > 8) {
            callback.onFail(ResponseCode.LOGIN_PARAMS_ERROR, Helper.getString(R.string.renralix_game_sdk_email_code_error));
            return;
        }
        HttpClient.loginEmail(email, emailCode, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The raw server response is stored before parsing, so it is kept even if parsing
                // later throws.
                Storage.save("user_info", result);
                Storage.save("email_account", email);
                ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                thirdPartyUserInfo.setType("Email");
                thirdPartyUserInfo.setEmail(email);
                thirdPartyUserInfo.setName(email);
                UserInfo userInfo = Helper.parserUserinfo(result);
                userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
                userInfo.setAccountType("Email");
                Account.setUserName(userInfo);
                callback.onSuccess(userInfo);
            }

            @Override
            public void onFail(int code, String msg) {
                // The server's own code is dropped; callers see only LOGIN_NET_ERROR plus the
                // message.
                callback.onFail(ResponseCode.LOGIN_NET_ERROR, msg);
            }
        });
    }

    @Override
    public void onBind(Gamesdk.AccountBindCallback callback, Object... params) {
        String email = (String) params[0];
        String emailCode = (String) params[1];
        if (!Helper.isEmail(email)) {
            callback.onFail(ResponseCode.LOGIN_PARAMS_ERROR, Helper.getString(R.string.renralix_game_sdk_email_format_error));
            return;
        }
        // With verification off the code is never inspected and may be null or empty.
        if (AppConfig.getInstance().isVerifyEmailCode() && (TextUtils.isEmpty(emailCode) ||
                emailCode.length() < 4 || emailCode.length() > 8)) {
            callback.onFail(ResponseCode.LOGIN_PARAMS_ERROR, Helper.getString(R.string.renralix_game_sdk_email_code_error));
            return;
        }
        UserInfo userInfo = Account.getInstance().getUserInfo();
        // Binding fails with the expired-login code when no user is held or isExpire() returns
        // false.
        if(userInfo == null || !userInfo.isExpire()){
            callback.onFail(ResponseCode.LOGIN_ACCOUNT_EXPIRED, Helper.getString(R.string.renralix_game_sdk_login_expired));
            return;
        }
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Reads the current user again when the response arrives, rather than reusing the
                // one checked before the request.
                UserInfo userInfo = Account.getInstance().getUserInfo();
                ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                thirdPartyUserInfo.setType("Email");
                thirdPartyUserInfo.setEmail(email);
                userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
                callback.onSuccess(userInfo, thirdPartyUserInfo);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(ResponseCode.LOGIN_NET_ERROR, msg);
            }
        };
        // Only the verifying request sends the code; bindEmailNew sends just the user ID and
        // address.
        if (AppConfig.getInstance().isVerifyEmailCode()) {
            HttpClient.bindEmail(userInfo.getUserID(), email, emailCode, httpCallback);
        } else {
            HttpClient.bindEmailNew(userInfo.getUserID(), email, httpCallback);
        }
    }

    /**
     * Does nothing, so the user_info and email_account entries saved at login stay in Storage.
     */
    @Override
    public void onLogout(AccountCompleteCallback callback) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
