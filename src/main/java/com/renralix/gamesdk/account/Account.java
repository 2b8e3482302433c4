/*
 * Routes the SDK's login requests to a login provider or screen and relays results to the game
 * callbacks held by GameSDKImpl. login picks a type from the phone-only setting, its argument or
 * the saved login type, and when a token exists in memory or storage it verifies it with
 * HttpClient.loginCheck instead of opening a login flow. loginType maps a type to an
 * AccountInterface provider, runs its init and then its login, and sends results to loginListener.
 * The provider stays in accountInterface so logout reaches the same one.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.text.TextUtils;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.ui.GameWindowManager;
import com.selteto.common.ActivityManager;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

/**
 * State: mFirstLoginType is used when nothing is requested or saved and becomes "Phone" in
 * phone-only mode; accountInterface is the provider last built by loginType or logout;
 * mLoginCheckTime is the start of a pending token check, 0 when none.
 */
public class Account {

  private static final String TAG = "Account";

  /**
   * 第一个登录方式，默认是手机号快捷登录
   */
  private String mFirstLoginType = "Phone_Quick";
  /**
   * 登录中的登陆类型
   */
  AccountInterface accountInterface;
  /***
   * 登录检测时间
   */
  private long mLoginCheckTime;

  /**
   * 手机号快捷登录
   */
  private final PhoneQuickAccount mPhoneQuickAccount = new PhoneQuickAccount();


  public void init(Activity activity, RenralixCallback<Void> listener) {
    mPhoneQuickAccount.init(activity, listener);
  }

  /**
   * 登录
   */
  public void login(Activity activity, String loginType) {
    // Phone-only mode overrides any requested or saved type and turns guest and password login
    // off, so showSecondlyLoginType also lands on the phone screen.
    if (AppConfig.getInstance().onlyPhoneNumberLogin()) {
      AppConfig.getInstance().enableGuest(false);
      AppConfig.getInstance().enablePasswordLogin(false);
      mFirstLoginType = "Phone";
      loginType = "Phone";
    }
    // An empty request falls back to the type saved by the last provider login, such as the one
    // KuaibaoAccount stores.
    if (TextUtils.isEmpty(loginType)) {
      loginType = Storage.getString("login_type", "");
    }
    // With nothing requested or saved and a usable activity, this is a first login: it starts the
    // first login type and skips the token check.
    if (TextUtils.isEmpty(loginType) && ActivityManager.isValid(activity)) {
      loginType(activity, mFirstLoginType,
          loginListener);
      return;
    }
    String sourceChannel = AppConfig.getInstance().getSourceChannel();
    // A saved third-party type counts only while the source channel still names it; otherwise the
    // saved real-name flag, user info and type are deleted, which also removes the stored token
    // read below.
    if ("HaoYouKuaiBao".equals(loginType)) {
      if (!sourceChannel.contains("kuaibao")) {
        Storage.del("real_auth");
        Storage.del("user_info");
        Storage.del("login_type");
        loginType = "";
      }
    } else if ("TapTap".equals(loginType)) {
      if (!sourceChannel.contains("taptap")) {
        Storage.del("real_auth");
        Storage.del("user_info");
        Storage.del("login_type");
        loginType = "";
      }
    }
    if (("TapTap".equals(loginType)
        || "HaoYouKuaiBao".equals(loginType))
        && ActivityManager.isValid(activity)) {
      loginType(activity, loginType, loginListener);
      return;
    }
    // 执行登录检测接口
    UserInfo userInfo = GameSDKImpl.get().getUserInfo();
    String token = null;
    if (userInfo != null) {
      token = userInfo.getToken();
    }
    // The in-memory user wins; only when it has no token is the saved user info parsed, with
    // setLocalData filling its gaps.
    if (TextUtils.isEmpty(token)) {
      String userinfoData = Storage.getString("user_info",
          "");
      if (!TextUtils.isEmpty(userinfoData)) {
        userInfo = Helper.parserUserinfo(userinfoData);
        token = userInfo.getToken();
        setLocalData(userInfo);
      }
    }
    if (!TextUtils.isEmpty(token)) {
      // Repeat calls are dropped while a check is pending: one started at 1000 ms blocks a call at
      // 2200 ms, as 1200 is under 1500; the server answer resets the time to 0.
      if (mLoginCheckTime != 0 && System.currentTimeMillis() - mLoginCheckTime < 1500) {
        SDKLog.w(TAG, "登录太频繁");
        return;
      }
      mLoginCheckTime = System.currentTimeMillis();
      loginCheck(token, userInfo);
    } else {
      // An empty type here reaches the default branch of loginType, the one-tap phone provider.
      loginType(activity, loginType,
          loginListener);
    }
  }

  /**
   * 登录回调
   */
  public void callbackLoginComplete(UserInfo userInfo) {
    // The switch-account callback gets a switched user and the login callback any other; an unset
    // callback is skipped.
    GameWindowManager.hideLoading();
    GameSDKImpl.get().showFloatBall();
    GameSDKImpl.get().getGameWindowManager().showLoginTitle();
    if (userInfo.isSwitch()) {
      if (GameSDKImpl.get().mSwitchAccountCallback != null) {
        GameSDKImpl.get().mSwitchAccountCallback.onSuccess(userInfo);
      }
    } else {
      if (GameSDKImpl.get().mLoginCallback != null) {
        GameSDKImpl.get().mLoginCallback.onSuccess(userInfo);
      }
    }
  }

  public void callbackLoginCancel() {
    if (GameSDKImpl.get().mLoginCallback != null) {
      GameSDKImpl.get().mLoginCallback.onCancel();
    }
  }

  public void callbackLoginFail(int code, String msg) {
    if (GameSDKImpl.get().mLoginCallback != null) {
      GameSDKImpl.get().mLoginCallback.onFail(code, msg);
    }
  }

  /**
   * Password and Phone only open their screen and return, leaving accountInterface unchanged and
   * never calling loginListener; unknown values fall back to one-tap phone.
   */
  public void loginType(Activity activity, String loginType, RenralixCallback<UserInfo> loginListener) {
    SDKLog.i(TAG, "Login Type: " + loginType);
    switch (loginType) {
      case "TapTap":
        accountInterface = new TapTapAccount();
        break;
      case "HaoYouKuaiBao":
        accountInterface = new KuaibaoAccount();
        break;
      case "Password":
        GameSDKImpl.get().getGameWindowManager().showAccountLogin();
        return;
      case "Phone":
        GameSDKImpl.get().getGameWindowManager().showPhoneLogin();
        return;
      case "Guest":
        accountInterface = new VisitorAccount();
        break;
      case "Phone_Quick":
        accountInterface = mPhoneQuickAccount;
        break;
      default:
        accountInterface = mPhoneQuickAccount;
        SDKLog.i(TAG, "未匹配登录类型，使用手机号一键登录");
        break;
    }
    if (!NetworkHelper.isNetworkConnected()) {
      GameSDKImpl.get()
          .getGameWindowManager()
          .showBadToast(R.string.renralix_game_sdk_net_net_conn);
      // Offline, the listener gets code -1 with the same message as the toast.
      loginListener.onError(-1,
          activity.getString(R.string.renralix_game_sdk_net_net_conn));
      return;
    }
    // login starts only after init completes; an init error reaches the listener unchanged.
    accountInterface.init(activity, new RenralixCallback<Void>() {
      @Override
      public void onComplete(Void unused) {
        accountInterface.login(activity, loginListener);
      }

      @Override
      public void onError(int code, String msg) {
        loginListener.onError(code, msg);
      }
    });
  }

  public void showSecondlyLoginType() {
    if (AppConfig.getInstance().isEnableGuest()) {
      GameSDKImpl.get().getGameWindowManager().showGuest();
    } else {
      GameSDKImpl.get().getGameWindowManager().showPhoneLogin();
    }
  }

  /**
   * 登出
   */
  public void logout(Activity activity, RenralixCallback<Void> listener) {
    if (accountInterface != null) {
      accountInterface.logout(activity, listener);
    } else {
      // Without a provider from this session, one is rebuilt only for a saved TapTap or
      // HaoYouKuaiBao type; other types do nothing here. Init errors go to the listener.
      String type = Storage.getString("login_type", "");
      switch (type) {
        case "TapTap":
          accountInterface = new TapTapAccount();
          break;
        case "HaoYouKuaiBao":
          accountInterface = new KuaibaoAccount();
          break;
      }
      if (accountInterface != null) {
        accountInterface.init(activity, new RenralixCallback<Void>() {
          @Override
          public void onComplete(Void unused) {
            accountInterface.logout(activity, listener);
          }

          @Override
          public void onError(int code, String msg) {
            listener.onError(code, msg);
          }
        });
      }
    }
  }

  /**
   * 应用退出
   */
  public void release(Activity activity, String loginType) {
    switch (loginType) {
      case "TapTap":

        break;
    }
  }

  /**
   * 设置本地保存的缺失数据
   */
  private void setLocalData(UserInfo userInfo) {
    // Fills gaps from storage: empty mobile and account type take the saved phone number and login
    // type, a false real-name flag takes the saved flag, and an age below 1 takes the saved age or
    // -1.
    if (TextUtils.isEmpty(userInfo.getMobile())) {
      userInfo.setMobile(Storage.getString("phone_number",
          ""));
    }
    if (TextUtils.isEmpty(userInfo.getAccountType())) {
      userInfo.setAccountType(Storage.getString("login_type", ""));
    }
    // One-tap phone numbers of 11 or more characters are masked in name and mobile by replacing
    // characters 3 to 6, so 12345678901 becomes 123****8901.
    if (userInfo.getAccountType().equals("Phone_Quick")
        && userInfo.getMobile().length() >= 11) {
      StringBuilder maskedNumber = new StringBuilder(userInfo.getMobile());
      maskedNumber.replace(3, 7, "****");
      userInfo.setUserName(maskedNumber.toString());
      userInfo.setMobile(maskedNumber.toString());
    }
    if (!userInfo.getRealAuth()) {
      userInfo.setRealAuth(Storage.getBoolean("real_auth", false));
    }
    if (userInfo.getAge() < 1) {
      userInfo.setAge(Storage.getInt("user_age",-1));
    }
  }

  /**
   * 登录检测接口调用
   */
  private void loginCheck(String token, UserInfo userInfo) {
    GameWindowManager.showLoading();
    HttpClient.loginCheck(token, new HttpCallback() {
      @Override
      public void onSuccess(String data) {
        mLoginCheckTime = 0;
        // The user becomes current, and one not yet real-name verified takes isRealAuth from the
        // response's data object, false when absent.
        GameSDKImpl.get().setUserInfo(userInfo);
        if (!userInfo.getRealAuth()) {
          boolean isRealAuth = new JSONHelper(data).getJSONObject("data")
              .getBoolean("isRealAuth", false);
          userInfo.setRealAuth(isRealAuth);
        }
        GameSDKImpl.get().getGameWindowManager().checkAntiAddiction("token",
            new RenralixCallback<Void>() {
              @Override
              public void onComplete(Void unused) {
                GameWindowManager.hideLoading();
                GameSDKImpl.get().showFloatBall();
                GameSDKImpl.get().getGameWindowManager().showLoginTitle();   
              }

              // A failed anti-addiction check restarts login with the saved type, or the first
              // type, but only while the app is in the foreground. It goes straight to that type,
              // as the saved token would only take it through the same check again.
              @Override
              public void onError(int code, String msg) {
                GameWindowManager.hideLoading();
                String accountType = Storage.getString("login_type", "");
                if (accountType == null || accountType.length() == 0) {
                  accountType = mFirstLoginType;
                }
                if (ActivityManager.isForeground()) {
                  Activity activity = Common.get().getActivityManager().getActivity();
                  loginType(activity, accountType, loginListener);
                }
              }
            });
      }

      @Override
      public void onFail(int code, String msg) {
        // A failed check clears the throttle and shows the guest or phone screen; the game's
        // callbacks are not called.
        mLoginCheckTime = 0;
        GameWindowManager.hideLoading();
        if (AppConfig.getInstance().isEnableGuest()) {
          GameSDKImpl.get().getGameWindowManager().showGuest();
        } else {
          GameSDKImpl.get().getGameWindowManager().showPhoneLogin();
        }
      }
    });
  }

  /**
   * 检测第三方防沉迷
   */
  private void checkAntiAddiction() {
    // Runs the third-party anti-addiction check after a provider login; on error it hides loading,
    // shows the message or a default text when the message is null or empty, and opens the
    // fallback screen.
    final GameWindowManager gameWindowManager = GameSDKImpl.get().getGameWindowManager();
    gameWindowManager.checkAntiAddiction("third",
        new RenralixCallback<Void>() {
          @Override
          public void onComplete(Void unused) {

          }

          @Override
          public void onError(int code, String msg) {
            GameWindowManager.hideLoading();
            if (null != msg && 0 < msg.length()) {
              gameWindowManager.showBadToast(msg);
            } else {
              gameWindowManager.showBadToast("获取实名认证信息失败");
            }
            showSecondlyLoginType();
          }
        });
  }

  // 登录结果回调
  RenralixCallback<UserInfo> loginListener = new RenralixCallback<UserInfo>() {
    @Override
    public void onComplete(UserInfo userInfo) {
      // Results whose account type is the TapTapAccount type go straight to the game; other
      // providers pass the third-party anti-addiction check first.
      if ("TapTap".equals(userInfo.getAccountType())) {
        callbackLoginComplete(userInfo);
      } else {
        checkAntiAddiction();
      }
    }

    @Override
    public void onError(int code, String msg) {
      // Any provider error, including offline and init errors from loginType, ends on the fallback
      // screen rather than the game's fail callback.
      showSecondlyLoginType();
    }
  };

}
