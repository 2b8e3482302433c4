/*
 * Adapts the AccountKuaibao client to AccountInterface. init, login, logout and exit each store
 * their listener in a field and start the client operation; results arrive later on
 * thirdPartyAccountCallback, which answers the listener last stored for that operation. A client
 * login or account switch is exchanged with the server for a UserInfo, which becomes current and
 * is marked real-name verified, and the login type is saved for the next Account.login.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.text.TextUtils;

import com.welnevia.kuaibao.AccountKuaibao;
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

public class KuaibaoAccount implements AccountInterface {

  private final AccountKuaibao accountKuaibao = new AccountKuaibao();
  private RenralixCallback<Void> mInitListener;
  private RenralixCallback<UserInfo> mLoginListener;
  private RenralixCallback<Void> mLogoutListener;
  private RenralixCallback<Void> mExitListener;
  /**
   * Set by login and read by loginKuaibao for the app id lookup, so login must run before a login
   * or switch result arrives.
   */
  private Activity activity;

  @Override
  public void init(Activity activity, final RenralixCallback<Void> listener) {
    mInitListener = listener;
    accountKuaibao.init(activity, thirdPartyAccountCallback);
  }

  @Override
  public void login(Activity activity, RenralixCallback<UserInfo> listener) {
    this.activity = activity;
    mLoginListener = listener;
    // Loading shows once the client login starts and is hidden on the server result or a client
    // login error.
    accountKuaibao.login(activity);
    // 打开加载loading
    GameWindowManager.showLoading();
  }

  @Override
  public void logout(Activity activity, RenralixCallback<Void> listener) {
    mLogoutListener = listener;
    accountKuaibao.logout(activity);
  }

  @Override
  public void exit(Activity activity, RenralixCallback<Void> listener) {
    mExitListener = listener;
    accountKuaibao.exit(activity);
  }

  /**
   * 好游快爆账号登录
   */
  private void loginKuaibao(ThirdPartyUserInfo thirdPartyUserInfo, boolean isSwitch) {
    GameSDKImpl.get().getGameWindowManager().removeFragment();
    GameWindowManager.showLoading();
    // The app id is read from the manifest meta-data key kuaibao_app_id with -1 passed as the
    // default, and sent as a string.
    HttpClient.loginKuaibao(
        String.valueOf(PackageHelper.getMetaDataInt(activity, "kuaibao_app_id", -1)),
        thirdPartyUserInfo,
        new HttpCallback() {
          @Override
          public void onSuccess(String data) {
            UserInfo userInfo = Helper.parserUserinfo(data);
            // An empty provider name falls back to the server's user ID as the user name.
            if (!TextUtils.isEmpty(thirdPartyUserInfo.getName())) {
              userInfo.setUserName(thirdPartyUserInfo.getName());
            } else {
              userInfo.setUserName(userInfo.getUserID());
            }
            userInfo.setRealAuth(true);
            userInfo.setIsSwitch(isSwitch);
            GameWindowManager.hideLoading();
            GameSDKImpl.get().setUserInfo(userInfo);
            // The saved real-name flag and type let Account.login and setLocalData restore this
            // login later.
            Storage.save("real_auth", true);
            Storage.save("login_type", "HaoYouKuaiBao");
            mLoginListener.onComplete(userInfo);
          }

          @Override
          public void onFail(int code, String message) {
            GameWindowManager.hideLoading();
            mLoginListener.onError(code, message);
          }
        });
  }

  private final ThirdPartyAccountCallback thirdPartyAccountCallback = new ThirdPartyAccountCallback() {

    @Override
    public void onInitComplete() {
      mInitListener.onComplete(null);
    }

    @Override
    public void onInitError(int code, String errMsg) {
      mInitListener.onError(code, errMsg);
    }

    @Override
    public void onLoginComplete(ThirdPartyUserInfo thirdPartyUserInfo) {
      loginKuaibao(thirdPartyUserInfo, false);
    }

    @Override
    public void onLoginError(int code, String errMsg) {
      GameWindowManager.hideLoading();
      mLoginListener.onError(code, errMsg);
    }

    @Override
    public void onSwitchComplete(ThirdPartyUserInfo thirdPartyUserInfo) {
      // A switch runs the same server login with isSwitch set to true, and its result also goes to
      // the login listener.
      loginKuaibao(thirdPartyUserInfo, true);
    }

    @Override
    public void onSwitchError(int code, String errMsg) {

    }

    @Override
    public void onLogoutComplete() {
      mLogoutListener.onComplete(null);
    }

    @Override
    public void onLogoutError(int code, String errMsg) {
      mLogoutListener.onError(code, errMsg);
    }

    @Override
    public void onExitComplete() {
      mExitListener.onComplete(null);
    }

    @Override
    public void onExitError(int code, String errMsg) {
      mExitListener.onError(code, errMsg);
    }
  };
}
