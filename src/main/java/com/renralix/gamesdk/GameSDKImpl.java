/*
 * Singleton facade that holds the SDK's runtime state and routes game calls to account, UI,
 * network and payment helpers. init must run first to capture the application context and create
 * the window manager. acceptAgreement must then complete before login is passed on to the Account.
 * The current UserInfo is shared by the login-dependent calls: getUID, userCenter and pay read it,
 * while clear (reached from logout) wipes it together with the stored session keys. Events are
 * forwarded through the static penetrate callback registered at init.
 */
package com.renralix.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.anti.AntiAddiction;
import com.renralix.gamesdk.anti.AntiAddictionHandler;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.ui.FloatBall;
import com.renralix.gamesdk.ui.GameWindowManager;
import com.selteto.common.ActivityManager;
import com.selteto.common.AppConfig;
import com.selteto.common.WelneViaListener;
import com.selteto.common.Common;
import com.selteto.common.EventPenetrateCallback;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.SystemHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.RoleInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;
import com.selteto.payment.Payment;
import com.selteto.payment.PaymentInfo;

import org.json.JSONObject;

public class GameSDKImpl {
    private static final String TAG = "GameSDKImpl";
    /**
     * Volatile so the double-checked lock in get() never publishes a half-built instance to
     * another thread.
     */
    private static volatile GameSDKImpl INSTANCE;
    private static final Object LOCK = new Object();
    /**
     * Static so sendEvent can forward events without an instance; it is assigned by init.
     */
    public static EventPenetrateCallback eventPenetrateCallback;
    private Context mAppContext;
    private boolean mIsInit = false;
    private Account mAccount;
    private FloatBall mFloatBall;
    /**
     * Local switch for the float ball; showFloatBall also needs the app config flag to be on.
     */
    private boolean mEnableBall = true;
    private UserInfo mUserInfo;

    public GameSDK.LoginCallback mLoginCallback;
    public GameSDK.LogoutCallback mLogoutCallback;

    public GameSDK.SwitchAccountCallback mSwitchAccountCallback;

    private GameWindowManager mGameWindowManager;

    /**
     * Set by acceptAgreement whether the Account init succeeds or fails; login stops early while
     * it is false.
     */
    private boolean mIsAcceptAgreement;

    private GameSDKImpl() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static GameSDKImpl get() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new GameSDKImpl();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Activity activity, String appId, EventPenetrateCallback callback) {
        // Logged before the guard, so it appears on every call, including repeated ones.
        SDKLog.i(GameSDK.MODEL, "INIT Version:2.2.169");
        // A second call is ignored and keeps the first context, callback and window manager; only
        // exit resets the flag.
        if (mIsInit) {
            return;
        }
        // The application context is stored on both this instance and Helper; the Activity itself
        // is not kept.
        mAppContext = activity.getApplicationContext();
        Helper.mAppContext = activity.getApplicationContext();
        eventPenetrateCallback = callback;
        mGameWindowManager = new GameWindowManager();
        mIsInit = true;

        HttpClient.initParams();
    }

    public boolean isInit() {
        return mIsInit;
    }

    public void acceptAgreement(Activity activity, WelneViaListener<Void> listener) {
        // The Account is initialized with the activity, and either outcome marks the agreement
        // accepted, so a failed init still lets login proceed; the listener gets either the
        // completion or the code and message.
        getAccount().init(activity, new RenralixCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                mIsAcceptAgreement = true;
                listener.onComplete(null);
            }

            @Override
            public void onError(int code, String msg) {
                mIsAcceptAgreement = true;
                listener.onError(code, msg);
            }
        });
    }

    public static void sendEvent(String tag, JSONHelper data) {
        // Nothing is sent without a registered callback and a non-empty tag; null or empty data is
        // sent as a new empty JSONObject, so the receiver never gets null.
        if (eventPenetrateCallback != null && tag != null && tag.length() > 0) {
            if (data != null && !data.isEmpty()) {
                eventPenetrateCallback.onEventPenetrate(tag, data.jsonObject());
            } else {
                eventPenetrateCallback.onEventPenetrate(tag, new JSONObject());
            }
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Account getAccount() {
        // Created lazily; acceptAgreement goes through this method, which is why login can use
        // mAccount directly once the agreement flag is set.
        if (mAccount == null) {
            mAccount = new Account();
        }
        return mAccount;
    }

    public void setParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String openId = bundle.getString("open_id");
        Log.e(TAG, "setParams: " + openId);
        // The open id is applied only when it is non-empty and a user is already set; otherwise
        // the bundle value is dropped.
        if (!TextUtils.isEmpty(openId) && mUserInfo != null) {
            mUserInfo.setOpenId(openId);
        }
    }


    public void enableFloatBall(boolean enable) {
        mEnableBall = enable;
        // Disabling hides the ball; after enabling it shows again on the next showFloatBall().
        if (!enable) {
            hideFloatBall();
        }
    }


    /**
     * 显示悬浮球
     */
    public void showFloatBall() {
        // Both the local switch and the app config must allow the ball, and the current activity
        // must be valid; an existing ball is reused rather than rebuilt.
        if (mEnableBall && AppConfig.getInstance().enableFloatBall()) {
            SDKLog.i(TAG, "showFloatBall");
            Activity activity = Common.get().getActivityManager().getActivity();
            if (ActivityManager.isValid(activity)) {
                if (mFloatBall == null) {
                    mFloatBall = new FloatBall(activity);
                }
                mFloatBall.show();
            }
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatBall() {
        SDKLog.i(TAG, "hideFloatBall");
        // The instance is dropped after hiding, so the next showFloatBall builds a new ball on
        // whatever activity is current then.
        if (mFloatBall != null) {
            mFloatBall.hide();
            mFloatBall = null;
        }
    }

    /**
     * 退出游戏，确认后结束进程
     */
    public void exit(Activity activity, WelneViaListener<Void> listener) {
        SDKLog.i(TAG, "exit");
        // Only a confirmed exit runs the teardown: the state is reset and the listener is called
        // before killProcess.
        getGameWindowManager().showExit(activity, new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void data) {
                // Clearing the window manager and the init flag lets a later init rebuild them;
                // getGameWindowManager returns null until then.
                mGameWindowManager = null;
                mIsInit = false;
                if (listener != null) {
                    listener.onComplete(null);
                }
                SystemHelper.killProcess(activity);
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    public void setRole(RoleInfo info) {
        HttpClient.setRole(info);
    }

    public void getUID(final GameSDK.UIDResponseCallback callback) {
        // mUserInfo must be set, since its token is read before the request is made.
        HttpClient.getUserGameUid(mUserInfo.getToken(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonData = json.optJSONObject("data");
                    // Success needs a data object and a non-empty open_id; a missing object, an
                    // empty id or a JSON exception all fall through to the parser-error message
                    // below.
                    if (jsonData != null && mUserInfo != null) {
                        mUserInfo.setOpenId(jsonData.optString("open_id"));
                        if (!TextUtils.isEmpty(mUserInfo.getOpenId())) {
                            if (callback != null) {
                                callback.onSuccess(mUserInfo);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onFail(Helper.getString(R.string.renralix_game_sdk_data_parser_error));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                SDKLog.w("Gamesdk", "getUID fail" + msg);
                if (callback != null) {
                    callback.onFail(msg);
                }
            }
        });
    }

    public void setLoginCallback(GameSDK.LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    public void setLogoutCallback(GameSDK.LogoutCallback logoutCallback) {
        mLogoutCallback = logoutCallback;
    }

    public GameSDK.LogoutCallback getLogoutCallback() {
        return mLogoutCallback;
    }

    public void setSwitchCallback(GameSDK.SwitchAccountCallback callback) {
        mSwitchAccountCallback = callback;
    }

    public void login(Activity activity, String type) {
        SDKLog.i(TAG, "Login " + "IsInit:" + mIsInit + " UserInfo:" + mUserInfo + " IsAcceptAgreement:" + mIsAcceptAgreement);
        // An empty type falls back to the stored login_type; for example, pay calls this with ""
        // and so reuses the last login method.
        if (TextUtils.isEmpty(type)) {
            type = Storage.getString("login_type", "");
        }
        JSONHelper data = new JSONHelper();
        data.put("login_type", type);
        data.put("is_init", mIsInit);
        // The tick event is sent before the checks, so it fires even when login then stops.
        GameSDKImpl.sendEvent("renralix_account_tick", data);

        // Not being initialized is only logged; the call still continues.
        if (!mIsInit) {
            SDKLog.e(TAG, "还未初始化");
        }
        // Without the agreement the call ends here; once acceptAgreement has run, mAccount has
        // been created through getAccount.
        if (!mIsAcceptAgreement) {
            SDKLog.e(TAG, "还未同意协调");
            return;
        }
        mAccount.login(activity, type);
    }

    public void userCenter(Activity activity, GameSDK.AccountBindCallback callback) {
        // Requires a logged-in user and reports -1 otherwise; the window manager used here is the
        // one created by init.
        if (getUserInfo() == null) {
            callback.onFail(-1, "请先登录");
            return;
        }
        mGameWindowManager.showBindFragment(activity, callback);
    }

    public void logout(Activity activity, boolean showLogoutWindow) {
        SDKLog.i(TAG, "logout ");
        String lastType = Storage.getString("login_type", "");
        String channel = AppConfig.getInstance().getSourceChannel();
        // A HaoYouKuaiBao or TapTap session is wiped when the source channel does not contain the
        // matching name; for example, last type TapTap on channel "kuaibao_x" deletes the stored
        // auth, user and type.
        if ("HaoYouKuaiBao".equals(lastType)) {
            if (!channel.contains("kuaibao")) {
                Storage.del("real_auth");
                Storage.del("user_info");
                Storage.del("login_type");
            }
        } else if ("TapTap".equals(lastType)) {
            if (!channel.contains("taptap")) {
                Storage.del("real_auth");
                Storage.del("user_info");
                Storage.del("login_type");
            }
        }
        // The window is shown only when asked for and a user still exists in memory or in storage;
        // after the wipe above, only mUserInfo can satisfy this. Otherwise the session is cleared
        // at once and the logout callback reports success.
        if (showLogoutWindow && (mUserInfo != null || !TextUtils.isEmpty(Storage.getString("user_info", "")))) {
            getGameWindowManager().showLogout(activity, mLogoutCallback);
        } else {
            clear(activity);
            if (getLogoutCallback() != null) {
                getLogoutCallback().onSuccess();
            }
        }
    }

    public void clear(Activity activity) {
        // The Account logout result is ignored; the local cleanup below runs without waiting for
        // it.
        getAccount().logout(activity, new RenralixCallback<Void>() {
            @Override
            public void onComplete(Void data) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        Storage.del("real_auth");
        Storage.del("user_info");
        Storage.del("login_type");
        Storage.del("user_age");
        GameSDKImpl.get().hideFloatBall();
        AntiAddiction.logout();
        // This is the only place the user is set back to null, since setUserInfo ignores null.
        mUserInfo = null;
    }

    public UserInfo getUserInfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        }
        return null;
    }


    public void setUserInfo(UserInfo userInfo) {
        // Null is ignored, so clearing the user must go through clear.
        if (userInfo != null) {
            mUserInfo = userInfo;
        }
    }

    public GameWindowManager getGameWindowManager() {
        return mGameWindowManager;
    }

    /**
     * 充值
     *
     * @param orderInfo ZZOrderInfo
     * @param roleInfo  ZZRoleInfo
     * @param onPay     OnPayCallback
     */
    public void pay(final Activity activity,
                    final ZZOrderInfo orderInfo,
                    final ZZRoleInfo roleInfo,
                    final OnPayCallback onPay) {
        SDKLog.i(TAG, "pay " + orderInfo + " mUserInfo:" + mUserInfo);
        // Without a user, login is started with the stored type and the payment fails at once with
        // code 80; this call does not retry the payment after login.
        if (mUserInfo == null) {
            login(activity, "");
            onPay.onFail(createPaymentResult(orderInfo, roleInfo), new PaymentError(
                    80,
                    Helper.getString(R.string.renralix_game_sdk_please_login)));
            return;
        }
        Log.e(TAG, "pay: " + mUserInfo.getRealAuth() + "  " + mUserInfo.getAge() + " " + AntiAddictionHandler.ignoreRealName);
        // An unverified user fails with code 101 and the anti-addiction flow is started, unless
        // the handler is set to ignore real-name checks.
        if (!mUserInfo.getRealAuth() && !AntiAddictionHandler.ignoreRealName) {
            onPay.onFail(createPaymentResult(orderInfo, roleInfo), new PaymentError(
                    101,
                    Helper.getString(R.string.renralix_game_sdk_not_auth)));
            AntiAddiction.antiAddiction(null);
            return;
        }
        // Payment is initialized on every call, before the order is built.
        Payment.getInstance().init(activity.getApplication());
        PaymentInfo info = new PaymentInfo();
        // Both ids must parse as integers; on failure the exception is reported and the order is
        // still built and sent.
        try {
            info.setAppId(Integer.parseInt(AppConfig.getInstance().getChannelAppId()));
            info.setUserId(Integer.parseInt(getUserInfo().getUserID()));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(GameSDK.MODEL, "GamesdkImpl_pay", e);
        }
        // The channel gets the same channel app id string that was parsed as the app id above.
        info.setChannel(AppConfig.getInstance().getChannelAppId());
        info.setCustom(orderInfo.getCustom());
        info.setItem(orderInfo.getItem());
        info.setItemId(orderInfo.getItemId());
        info.setDeviceId(DeviceInfo.getDeviceId());
        info.setCpOrderId(orderInfo.getCpOrderId());
        info.setMoney(orderInfo.getMoney());
        info.setNotifyUrl(orderInfo.getNotifyUrl());
        info.setNum(orderInfo.getNum());
        info.setRoleName(roleInfo.getRoleName());
        info.setRoleId(roleInfo.getRoleId());
        info.setServerId(roleInfo.getServerId());
        info.setTs(orderInfo.getTs());
        info.setSign(orderInfo.getSign());
        Payment.getInstance().pay(activity, info, onPay);
    }

    /**
     * 订单查询
     */
    public void checkOrder(Context context, OnPayCallback callback) {
        // A null context does nothing, and the callback is never called.
        if (context != null) {
            Payment.getInstance().init((Application) context.getApplicationContext());
            Payment.getInstance().checkOrder(context, callback);
        }
    }

    /**
     * Builds the result reported on early failures from the order and role; the second field is
     * passed as an empty string.
     */
    private PaymentResult createPaymentResult(ZZOrderInfo orderInfo, ZZRoleInfo roleInfo) {
        return new PaymentResult(
                orderInfo.getCpOrderId(),
                "",
                orderInfo.getCustom(),
                orderInfo.getCurrency(),
                orderInfo.getItemId(),
                roleInfo.getRoleId(),
                roleInfo.getServerId(),
                orderInfo.getMoney());
    }
}
