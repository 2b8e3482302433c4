/*
 * Signs a player in with Google, then either logs into the game server or binds the Google
 * identity to the current game user. onLogin and onBind each store a callback and set the mode
 * flag, then call the shared login(). login() either reuses a cached, unexpired Google account or
 * opens the Google sign-in screen, whose result comes back through onActivityResult. Both paths
 * end in sendEvent(), which sends the server login or bind request depending on mIsLogin. A server
 * failure signs out of Google and sets mInvalidToken, so the next attempt ignores the cached
 * account and shows the sign-in screen again.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ResponseCode;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

/**
 * Google账号
 */
public class GoogleAccount extends AccountInterface {

    private final static String TAG = "GoogleAccount";
    private final static int RC_SIGN_IN = 999;//google登录返回码
    private final Account mAccount;
    private final Activity mActivity;
    private AccountCompleteCallback mCompleteCallback;
    private Gamesdk.AccountBindCallback mBindCallback;
    private final GoogleSignInClient mGoogleSignInClient;
    /**
     * Holds the Google account from the cache or from the sign-in result; loginGoogle and
     * bindGoogle read its ID token and profile, so it must be set before sendEvent() runs.
     */
    private GoogleSignInAccount mGoogleAccount;
    /**
     * True for a login flow and false for a bind flow; every failure branch and sendEvent() read
     * it to choose which callback and response code to use.
     */
    private boolean mIsLogin;
    /**
     * Nothing in this class resets it, so once a server call has failed, every later login() on
     * this object opens the sign-in screen instead of using the cache.
     */
    private boolean mInvalidToken;

    /**
     * Builds the sign-in client once; requesting an ID token with the google_request_id_token
     * string is what gives getIdToken() the value sent in the server login and bind requests.
     */
    public GoogleAccount(Account account, Activity activity) {
        this.mAccount = account;
        this.mActivity = activity;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Helper.getString(R.string.google_request_id_token))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * 绑定
     *
     * @param callback 回调接口
     */
    @Override
    public void onBind(Gamesdk.AccountBindCallback callback, Object... params) {
        // The callback and mode must be set before login(), because login() can reach sendEvent()
        // synchronously when a usable cached account exists.
        this.mBindCallback = callback;
        this.mIsLogin = false;
        login();
    }

    /**
     * 登录
     *
     * @param callback 回调接口
     */
    @Override
    public void onLogin(AccountCompleteCallback callback, Object... params) {
        this.mCompleteCallback = callback;
        this.mIsLogin = true;
        login();
    }

    /**
     * 登录
     */
    private void login() {
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity.getApplicationContext());
        // Stored even when null; the cached branch relies on it, and onActivityResult overwrites
        // it after a fresh sign-in.
        this.mGoogleAccount = account;

        // The cache is used only when an account exists, is not expired and no server call has
        // rejected a token; for example, after a failed server login even a valid cached account
        // leads to the sign-in screen.
        if (account != null && !account.isExpired() && !mInvalidToken) {
            sendEvent();
            SDKLog.i(TAG, "使用Google缓存登录 ");
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();

            // The result arrives later in onActivityResult; if the activity cannot be started, the
            // failure goes to the callback of the current mode.
            try {
                mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
            } catch (Exception e) {
                e.printStackTrace();
                if (mIsLogin) {
                    if (mCompleteCallback != null) {
                        mCompleteCallback.onFail(ResponseCode.LOGIN_GOOGLE_ERROR, Helper.getString(R.string.renralix_game_sdk_open_google_account_fail));
                    }
                } else {
                    if (mBindCallback != null) {
                        mBindCallback.onFail(ResponseCode.BIND_GOOGLE_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                    }
                }
            }
        }
    }

    /**
     * 退出
     *
     * @param callback 回调接口
     */
    @Override
    public void onLogout(AccountCompleteCallback callback) {
        // The caller gets success at once; Google sign-out and access revocation finish later, and
        // their outcome is only logged.
        callback.onSuccess(null);
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            SDKLog.i(TAG, "已退出Google账号");
                        }
                    });
            mGoogleSignInClient.revokeAccess();
        }
    }

    /**
     * A signed-in account replaces mGoogleAccount and continues through sendEvent(); getResult
     * throws ApiException when sign-in failed, and a null account counts as a failure of the
     * current mode.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);

            if (account != null) {
                this.mGoogleAccount = account;
                sendEvent();
            } else {
                if (mIsLogin) {
                    if (mCompleteCallback != null) {
                        mCompleteCallback.onFail(ResponseCode.LOGIN_GOOGLE_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail));
                    }
                } else {
                    if (mBindCallback != null) {
                        mBindCallback.onFail(ResponseCode.BIND_GOOGLE_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            SDKLog.e(TAG, "onActivityResult: " + e.getStatus());

            // Status 12501 is treated as a cancel: it is not sent to ErrorReporter and, in login
            // mode, calls onCancel; in bind mode it still goes to onFail like any other status.
            int statusCode = e.getStatusCode();
            if (statusCode != 12501) {
                ErrorReporter.reportException("renralixSdkOversea", "GoogleAccount_ActivityResult", e);
            }

            // The status name is appended to the localized failure text, giving a message of the
            // form "<fail text> <status name>".
            String errorMessage = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
            if (mIsLogin) {
                if (mCompleteCallback != null) {
                    if (statusCode == 12501) {
                        mCompleteCallback.onCancel();
                    } else {
                        mCompleteCallback.onFail(ResponseCode.LOGIN_GOOGLE_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail) + " " + errorMessage);
                    }
                }
            } else {
                if (mBindCallback != null) {
                    mBindCallback.onFail(ResponseCode.BIND_GOOGLE_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail) + " " + errorMessage);
                }
            }
        }
    }

    /**
     * Single fork between the two flows, reached from the cached path in login() and from
     * onActivityResult.
     */
    private void sendEvent() {
        if (mIsLogin) {
            loginGoogle();
        } else {
            bindGoogle();
        }
    }

    /**
     * 登录请求
     */
    private void loginGoogle() {
        // Sends the Google ID token to the game server; the raw response is saved as user_info and
        // parsed into the UserInfo handed to the login callback.
        HttpClient.loginGoogle(mGoogleAccount.getIdToken(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Storage.save("user_info", result);
                UserInfo userinfo = Helper.parserUserinfo(result);
                // The Google token, id, email and display name are attached to the user so callers
                // can tell which source the login came from.
                ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                thirdPartyUserInfo.setType("Google");
                thirdPartyUserInfo.setToken(mGoogleAccount.getIdToken());
                thirdPartyUserInfo.setUID(mGoogleAccount.getId());
                thirdPartyUserInfo.setEmail(mGoogleAccount.getEmail());
                thirdPartyUserInfo.setName(mGoogleAccount.getDisplayName());
                userinfo.setThirdPartyUserInfo(thirdPartyUserInfo);

                userinfo.setAccountType("Google");
                Account.setUserName(userinfo);

                mCompleteCallback.onSuccess(userinfo);
            }

            @Override
            public void onFail(int code, String message) {
                // Signing out and marking the token invalid make the next login() show the sign-in
                // screen instead of resending the same cached token.
                mGoogleSignInClient.signOut();
                mInvalidToken = true;
                mCompleteCallback.onFail(ResponseCode.LOGIN_NET_ERROR, message);
            }
        });
    }

    /**
     * 绑定到服务器
     */
    private void bindGoogle() {
        // Binding needs a logged-in game user; without one the bind fails with LOGIN_USER_EMPTY
        // before any request is sent.
        UserInfo userInfo = mAccount.getUserInfo();
        if (userInfo == null) {
            mBindCallback.onFail(ResponseCode.LOGIN_USER_EMPTY, Helper.getString(R.string.renralix_game_sdk_bind_fail));
            return;
        }

        ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
        thirdPartyUserInfo.setType("Google");
        thirdPartyUserInfo.setToken(mGoogleAccount.getIdToken());
        thirdPartyUserInfo.setUID(mGoogleAccount.getId());
        thirdPartyUserInfo.setEmail(mGoogleAccount.getEmail());
        thirdPartyUserInfo.setName(mGoogleAccount.getDisplayName());
        // The Google identity is set on the current user object itself, so it travels with the
        // bind request; a failed bind puts the previous one back.
        ThirdPartyUserInfo previousThirdPartyUserInfo = userInfo.getThirdPartyUserInfo();
        userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);

        HttpClient.bindGoogle(userInfo, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The request can finish after the player has logged out; the bind is then
                // reported as failed with LOGIN_ALREADY_LOGOUT even though the server answered
                // with success.
                Account account = Account.getInstance();
                // 如果用户退出了就直接返回，不再处理
                if (account.isLogout()) {
                    if (mBindCallback != null) {
                        mBindCallback.onFail(ResponseCode.LOGIN_ALREADY_LOGOUT, Helper.getString(R.string.renralix_game_sdk_not_login));
                    }
                } else {
                    mBindCallback.onSuccess(userInfo, thirdPartyUserInfo);
                }
            }

            @Override
            public void onFail(int code, String message) {
                // As with a failed login, a failed bind signs out of Google and sets
                // mInvalidToken, so the next bind asks for an account again.
                if (mGoogleSignInClient != null) {
                    mGoogleSignInClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    SDKLog.i(TAG, "已退出Google账号");
                                }
                            });
                }
                mGoogleSignInClient.signOut();
                mInvalidToken = true;
                userInfo.setThirdPartyUserInfo(previousThirdPartyUserInfo);

                mBindCallback.onFail(ResponseCode.LOGIN_NET_ERROR, message);
            }
        });
    }
}
