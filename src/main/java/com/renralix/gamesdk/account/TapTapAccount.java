/*
 * Performs TapTap account actions through AccountTapTap and hands each result to the listener
 * saved by the matching call. One shared callback object routes every result. Init, logout and
 * exit results go straight to their listeners. A successful TapTap login is first exchanged with
 * the server in loginTaptap before the login listener hears of it. Each listener field holds only
 * the latest caller's listener, so an earlier pending caller is no longer notified.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;

import com.welnevia.taptap.AccountTapTap;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.ui.GameWindowManager;
import com.selteto.common.ThirdPartyAccountCallback;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

public class TapTapAccount implements AccountInterface {
    private static final String TAG = "TapTapLogin";
    private final AccountTapTap accountTapTap = new AccountTapTap();
    private RenralixCallback<Void> mInitListener;
    private RenralixCallback<UserInfo> mLoginListener;
    private RenralixCallback<Void> mLogoutListener;
    private RenralixCallback<Void> mExitListener;
    /**
     * Saved by login; loginTaptap reads the app metadata through it, so login must run before a
     * login result arrives.
     */
    private Activity activity;

    private final ThirdPartyAccountCallback thirdPartyAccountCallback = new ThirdPartyAccountCallback() {

        @Override
        public void onInitComplete() {
            mInitListener.onComplete(null);
        }

        @Override
        public void onInitError(int errCode, String errMsg) {
            mInitListener.onError(errCode, errMsg);
        }

        @Override
        public void onLoginComplete(ThirdPartyUserInfo userInfo) {
            // Success is not reported yet, because the TapTap user must first be exchanged with
            // the server for an SDK user.
            loginTaptap(userInfo);
        }

        @Override
        public void onLoginError(int errCode, String errMsg) {
            // Hides the loading indicator that login showed.
            GameWindowManager.hideLoading();
            mLoginListener.onError(errCode, errMsg);
        }

        @Override
        public void onLogoutComplete() {
            mLogoutListener.onComplete(null);
        }

        @Override
        public void onLogoutError(int errCode, String errMsg) {
            mLogoutListener.onError(errCode, errMsg);
        }

        // Switch results are ignored.
        @Override
        public void onSwitchComplete(ThirdPartyUserInfo thirdPartyUserInfo) {

        }

        @Override
        public void onSwitchError(int errCode, String errMsg) {

        }

        @Override
        public void onExitComplete() {
            mExitListener.onComplete(null);
        }

        @Override
        public void onExitError(int errCode, String errMsg) {
            mExitListener.onError(errCode, errMsg);
        }
    };

    @Override
    public void init(Activity activity, RenralixCallback<Void> initListener) {
        this.mInitListener = initListener;
        accountTapTap.init(activity, thirdPartyAccountCallback);
    }

    @Override
    public void login(Activity activity, RenralixCallback<UserInfo> loginListener) {
        this.activity = activity;
        mLoginListener = loginListener;
        GameWindowManager.showLoading();
        accountTapTap.login(activity);
    }

    @Override
    public void logout(Activity activity, RenralixCallback<Void> logoutListener) {
        mLogoutListener = logoutListener;
        accountTapTap.logout(activity);
    }

    @Override
    public void exit(Activity activity, RenralixCallback<Void> listener) {
        this.mExitListener = listener;
        accountTapTap.exit(activity);
    }

    /**
     * Closes the SDK fragment, then sends the client id from the app's taptap_client_id metadata,
     * along with the TapTap user, to the server.
     */
    private void loginTaptap(final ThirdPartyUserInfo thirdPartyUserInfo) {
        GameSDKImpl.get().getGameWindowManager().removeFragment();
        String clientId = PackageHelper.getMetaDataStr(activity, "taptap_client_id");
        GameWindowManager.showLoading();
        HttpClient.loginTaptap(clientId, thirdPartyUserInfo, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                UserInfo userInfo = Helper.parserUserinfo(data);
                // A missing or empty TapTap name falls back to the SDK user ID.
                if (thirdPartyUserInfo.getName() != null && thirdPartyUserInfo.getName().length() > 0) {
                    userInfo.setUserName(thirdPartyUserInfo.getName());
                } else {
                    userInfo.setUserName(userInfo.getUserID());
                }
                // setRealAuth(true) marks every TapTap user as authenticated. The age comes from
                // the extra map under "age" and is kept both on the user and in storage.
                userInfo.setRealAuth(true);
                int age = (Integer) thirdPartyUserInfo.getExtraMap().get("age");
                userInfo.setAge(age);
                Storage.save("user_age", age);

                GameSDKImpl.get().setUserInfo(userInfo);
                Storage.save("login_type", "TapTap");
                GameWindowManager.hideLoading();
                // The login listener is completed only after the user and the login type have been
                // saved.
                mLoginListener.onComplete(userInfo);
            }

            @Override
            public void onFail(int code, String error) {
                GameWindowManager.hideLoading();
                mLoginListener.onError(code, error);
            }
        });
    }
}
