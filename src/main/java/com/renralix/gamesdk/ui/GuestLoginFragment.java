/*
 * Guest login screen: a tap on the guest button, once the agreement check lets it through,
 * requests a visitor login, turns the reply into a user marked as Guest, stores it as the current
 * user and saves the login type, then runs the anti-addiction check and closes the screen when
 * that completes. Failures at either step show an error hint, with a fallback message when the
 * reply carries neither text nor a code of 1 or more.
 */
package com.renralix.gamesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

public class GuestLoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "GuestLoginFragment";
    View mRootView;

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.renralix_game_sdk_guest_login, container);

        mRootView.findViewById(R.id.game_sdk_guest_visitor).setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_guest_visitor) {
            AgreementLayout agreementLayout = mRootView.findViewById(R.id.game_sdk_agreement);
            // If the agreement is not accepted, loginGuest is handed to the agreement layout as
            // its action and this click stops here; that path does not send the submit event.
            boolean isNotAccept = agreementLayout.isNotAccept(() -> {
                loginGuest();
            });
            if (isNotAccept) {
                return;
            }

            GameSDKImpl.sendEvent("renralix_account_guest_submit", null);
            loginGuest();
        }
    }

    public void loginGuest() {
        showProgressBar(true);
        HttpClient.loginVisitor(new HttpCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                showProgressBar(false);
                // Each guest is marked Guest in both the third-party info and the account type,
                // and its user id is copied into its user name.
                UserInfo userInfo = Helper.parserUserinfo(jsonStr);
                ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                thirdPartyUserInfo.setType("Guest");
                userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
                userInfo.setAccountType("Guest");
                userInfo.setUserName(userInfo.getUserID());
                GameSDKImpl.get().setUserInfo(userInfo);

                //缓存游客
                Storage.save("login_type", "Guest");

                // "guest" is neither auth nor token, so this check also sends the login event.
                checkAntiAddiction("guest");
            }

            @Override
            public void onFail(int statusCode, String errMsg) {
                showProgressBar(false);
                // The fallback applies only when the message is empty and the code is below 1,
                // e.g. code 0 with no text.
                if (TextUtils.isEmpty(errMsg) && statusCode < 1) {
                    errMsg = getString(R.string.renralix_game_sdk_email_send_error);
                }
                showErrorHint(statusCode, errMsg);
            }
        });
    }

    private void checkAntiAddiction(String type) {
        getWindowManager().checkAntiAddiction(type, new RenralixCallback<Void>() {
            @Override
            public void onComplete(Void v) {
                close();
            }

            @Override
            public void onError(int error, String msg) {
                showProgressBar(false);
                if (TextUtils.isEmpty(msg) && error < 1) {
                    msg = getString(R.string.renralix_game_sdk_login_fail);
                }
                showErrorHint(error, msg);
            }
        });
    }
}
