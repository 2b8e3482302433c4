/*
 * Signs a player in, or links an existing SDK account, through Facebook, then sends the Facebook
 * user id and token to the game server. onLogin and onBind set the mode flag and their callback,
 * register the Facebook login callback and start the token and profile trackers, then call login.
 * login either reuses a still-valid session or starts a read-permission login. Every login result
 * or tracker event goes to sendEvent, which picks loginFacebook or bindFacebook by the mode flag.
 * The hosting Activity must forward onActivityResult so the Facebook result reaches the registered
 * CallbackManager.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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

import java.util.Arrays;

public class MetaAccount extends AccountInterface {

    private static final String TAG = "MetaAccount";
    private Activity mActivity;
    /**
     * True while the login callback is registered and both trackers run; only startTrackingMeta
     * sets it and only stopTracking clears it.
     */
    private boolean isTrackMeta = false;
    /**
     * Created in startTrackingMeta, so it stays null until the first onLogin or onBind;
     * onActivityResult then throws, and its catch turns that into a failure.
     */
    private CallbackManager mCallbackManager;
    /**
     * Selects where outcomes go: true routes to mCompleteCallback and the server login, false to
     * mBindCallback and the bind request. The last onLogin or onBind call decides it.
     */
    private boolean mIsLogin;
    /**
     * Set when the server answers with code 103; once true, login never reuses the cached session.
     * Nothing in this class clears it.
     */
    private boolean mInvalidToken;
    private AccountCompleteCallback mCompleteCallback;
    private Gamesdk.AccountBindCallback mBindCallback;
    private ProfileTracker mFBProfileTracker;
    private AccessTokenTracker mFBAccessTokenTracker;

    public MetaAccount(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onBind(Gamesdk.AccountBindCallback callback, Object... objects) {
        // Bind mode; a callback left in mCompleteCallback stays stored but receives nothing while
        // mIsLogin is false.
        mIsLogin = false;
        mBindCallback = callback;
        startTrackingMeta();
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        login();
    }

    @Override
    public void onLogin(AccountCompleteCallback callback, Object... objects) {
        // Login mode; outcomes now go only to this callback, even if a bind callback was stored
        // earlier.
        mIsLogin = true;
        this.mCompleteCallback = callback;
        startTrackingMeta();
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        login();
    }

    @Override
    public void onLogout(AccountCompleteCallback callback) {
        // Ends the Facebook session, detaches the login callback and stops tracking, so the next
        // login registers again; the caller always gets success with a null result.
        LoginManager.getInstance().logOut();
        if (mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
        }
        stopTracking();
        callback.onSuccess(null);
    }

    @Override
    public void onActivityResult(Activity ac, int requestCode, int resultCode, Intent data) {
        try {
            // The CallbackManager returns false for a result it does not handle, and that case is
            // reported as a failure of the current mode.
            if (!mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
                if (mIsLogin) {
                    if (mCompleteCallback != null)
                        mCompleteCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail));
                } else {
                    if (mBindCallback != null)
                        mBindCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                }
            }
        } catch (Exception e) {
            // Any exception, including a null mCallbackManager before any login or bind, is
            // reported and turned into the same failure as an unhandled result.
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "MetaAccount_ActivityResult", e);
            if (mIsLogin) {
                if (mCompleteCallback != null)
                    mCompleteCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail));
            } else {
                if (mBindCallback != null)
                    mBindCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
            }
        }
    }

    private void login() {
        //检查之前token是否可用
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        // The fast path needs an unexpired token, a loaded profile and no earlier code 103
        // rejection; it then calls sendEvent with no Facebook screen. An expired token, a missing
        // profile or mInvalidToken set takes the else branch.
        if (accessToken != null && !accessToken.isExpired() && profile != null && !mInvalidToken) {
            sendEvent();
        } else {
            // Only logs the permissions it gets back; nothing here waits for this result or acts
            // on it.
            LoginManager.getInstance().retrieveLoginStatus(mActivity, new LoginStatusCallback() {
                @Override
                public void onCompleted(AccessToken accessToken) {
                    //登录状态获取完成
                    Log.i(TAG, "onCompleted: " + accessToken);
                    for (String declinedPermission : accessToken.getDeclinedPermissions()) {
                        if (declinedPermission != null)
                            Log.e(TAG, "declinedPermission: " + declinedPermission);
                    }
                    for (String expiredPermissions : accessToken.getExpiredPermissions()) {
                        if (expiredPermissions != null)
                            Log.e(TAG, "expiredPermissions: " + expiredPermissions);
                    }
                    for (String permission : accessToken.getPermissions()) {
                        if (permission != null)
                            Log.e(TAG, "permissions: " + permission);
                    }
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onError(Exception e) {
                    ErrorReporter.reportException("renralixSdkOversea", "MetaAccount_retrieveLoginStatus", e);
                    e.printStackTrace();
                }
            });
            // The interactive login starts right away, and its result comes back through
            // onActivityResult to the FacebookCallback registered in startTrackingMeta.
            LoginManager.getInstance().logInWithReadPermissions(mActivity,
                    Arrays.asList("public_profile", "email"));
        }
    }


    private void startTrackingMeta() {
        SDKLog.i(TAG, "startTrackingMeta");
        // Registration happens once per tracking run. stopTracking resets this flag, so the next
        // login or bind registers a new CallbackManager and restarts the trackers.
        if (isTrackMeta) return;
        isTrackMeta = true;
        // A new CallbackManager on each tracking run, so onActivityResult always uses the one the
        // latest registration went to.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SDKLog.i(TAG, "startTrackingMeta onSuccess " + loginResult.getAccessToken());
                // sendEvent reads the current token and profile rather than loginResult, so if the
                // profile is not loaded yet nothing is sent until the profile tracker fires.
                sendEvent();
            }

            @Override
            public void onCancel() {
                //登陆取消
                SDKLog.i(TAG, "startTrackingMeta onCancel");
                if (mIsLogin) {
                    if (mCompleteCallback != null)
                        mCompleteCallback.onCancel();
                } else {
                    if (mBindCallback != null)
                        mBindCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                //登陆错误
                SDKLog.i(TAG, "startTrackingMeta onError");
                e.printStackTrace();
                ErrorReporter.reportException("renralixSdkOversea", "MetaAccount_startTrackingMeta", e);
                if (mIsLogin) {
                    if (mCompleteCallback != null)
                        mCompleteCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_login_fail));
                } else {
                    if (mBindCallback != null)
                        mBindCallback.onFail(ResponseCode.LOGIN_FACEBOOK_ERROR, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                }
            }
        });

        // Token and profile can arrive at different times; both trackers call sendEvent, and the
        // request goes out only on the event where both are present.
        mFBAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                SDKLog.i(TAG, "onCurrentAccessTokenChanged:" + Profile.getCurrentProfile());
                sendEvent();
            }
        };
        mFBAccessTokenTracker.startTracking();

        mFBProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                SDKLog.i(TAG, "onCurrentProfileChanged: " + currentProfile);
                sendEvent();
            }
        };
        mFBProfileTracker.startTracking();
    }



    /**
     * Stops the trackers but leaves the LoginManager callback registered; onLogout and the failure
     * path of bindFacebook unregister it.
     */
    public void stopTracking() {
        if (mFBProfileTracker != null) {
            mFBProfileTracker.stopTracking();
        }
        if (mFBAccessTokenTracker != null) {
            mFBAccessTokenTracker.stopTracking();
        }
        isTrackMeta = false;
    }

    private void sendEvent() {
        // Login mode asks the server to sign in; bind mode attaches Facebook to the SDK account
        // already signed in.
        if (mIsLogin) {
            loginFacebook();
        } else {
            bindFacebook();
        }

    }

    private void loginFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        Log.e(TAG, "loginFacebook: " + accessToken + "  " + profile);
        // Without both a token and a profile nothing happens, and the method waits for a later
        // tracker event to call it again.
        if (accessToken != null && profile != null)
        {
            //取消监听
            stopTracking();
            Gamesdk.getInstance().getGameWindowManager().showLoading();
            HttpClient.loginFacebook(accessToken.getUserId(), accessToken.getToken(), new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    // The raw server response is stored under "user_info" before it is parsed.
                    Storage.save("user_info", result);
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    // The parsed user gets Facebook details: the token, the Facebook user id and
                    // the profile name, with the account type also set to "Facebook".
                    UserInfo userInfo = Helper.parserUserinfo(result);
                    ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                    thirdPartyUserInfo.setType("Facebook");
                    thirdPartyUserInfo.setToken(accessToken.getToken());
                    thirdPartyUserInfo.setUID(accessToken.getUserId());
                    thirdPartyUserInfo.setName(profile.getName());
                    userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);
                    userInfo.setAccountType("Facebook");
                    Account.setUserName(userInfo);
                    if (mCompleteCallback != null)
                        mCompleteCallback.onSuccess(userInfo);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    // On code 103 the Facebook session is ended and mInvalidToken is set, so the
                    // next login prompts again instead of reusing the token. Every server failure
                    // reaches the caller as LOGIN_NET_ERROR with the server's message.
                    if (errorCode == 103) {
                        LoginManager.getInstance().logOut();
                        mInvalidToken = true;
                    }
                    if (mCompleteCallback != null)
                        mCompleteCallback.onFail(ResponseCode.LOGIN_NET_ERROR, errorMsg);
                }
            });

        }
    }

    private void bindFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if (accessToken != null && profile != null) {
            //取消监听
            stopTracking();
            // Binding needs an account that is already signed in; without one the error is
            // reported and the caller gets LOGIN_USER_EMPTY.
            UserInfo userInfo = Account.getInstance().getUserInfo();
            if (userInfo == null) {
                ErrorReporter.reportError("renralixSdkOversea", "MetaAccount_bindFacebook", "没有获取到用户数据");
                if (mBindCallback != null)
                    mBindCallback.onFail(ResponseCode.LOGIN_USER_EMPTY, Helper.getString(R.string.renralix_game_sdk_bind_fail));
                return;
            }
            ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
            thirdPartyUserInfo.setType("Facebook");
            thirdPartyUserInfo.setToken(accessToken.getToken());
            thirdPartyUserInfo.setUID(accessToken.getUserId());
            thirdPartyUserInfo.setName(profile.getName());
            // A failed bind puts the previous third-party info back.
            ThirdPartyUserInfo previousThirdPartyUserInfo = userInfo.getThirdPartyUserInfo();
            // The new info is placed on userInfo before the request because
            // HttpClient.bindFacebook is given the whole userInfo object.
            userInfo.setThirdPartyUserInfo(thirdPartyUserInfo);

            Gamesdk.getInstance().getGameWindowManager().showLoading();
            HttpClient.bindFacebook(userInfo, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    // If the SDK account logged out while the request ran, a server success is
                    // reported to the caller as LOGIN_ALREADY_LOGOUT.
                    if (Account.getInstance().isLogout()) {
                        if (mBindCallback != null)
                            mBindCallback.onFail(ResponseCode.LOGIN_ALREADY_LOGOUT, Helper.getString(R.string.renralix_game_sdk_not_login));
                        return;
                    }
                    if (mBindCallback != null)
                        mBindCallback.onSuccess(userInfo, thirdPartyUserInfo);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // Unlike loginFacebook, every bind failure unregisters the callback and ends
                    // the Facebook session, and code 103 also sets mInvalidToken. Tracking is
                    // already stopped, so the next bind registers again from the start.
                    if (mCallbackManager != null) {
                        LoginManager.getInstance().unregisterCallback(mCallbackManager);
                    }
                    LoginManager.getInstance().logOut();

                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    if (errorCode == 103) {
                        mInvalidToken = true;
                    }
                    userInfo.setThirdPartyUserInfo(previousThirdPartyUserInfo);
                    if (mBindCallback != null)
                        mBindCallback.onFail(ResponseCode.LOGIN_NET_ERROR, errorMsg);
                }
            });
        } else {
            // Only logs; the bind is sent on a later tracker event once both values exist.
            SDKLog.i(TAG, "bindFacebook:" + accessToken + "  " + profile);
        }
    }

}
