/*
 * A static front door for a game: each public method passes its arguments unchanged to the single
 * GameSDKImpl instance returned by GameSDKImpl.get(), and the nested interfaces define the
 * callbacks a game supplies. init sets up Common with the application context and only then
 * initialises GameSDKImpl. The login, logout and switch callbacks are registered through their own
 * setters, separate from the calls that start those actions. The bind and pay callbacks are
 * instead passed with the single call that uses them. No state is kept here apart from the MODEL
 * constant.
 */
package com.renralix.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.selteto.common.WelneViaListener;
import com.selteto.common.Common;
import com.selteto.common.EventPenetrateCallback;
import com.selteto.common.OnPayCallback;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;

public class GameSDK {

    public static final String MODEL = "RenralixSDKCN";

    /**
     * SDK初始化接口
     */
    public static void init(Activity activity, String appId, EventPenetrateCallback callback) {
        // Common is given the Application rather than the Activity, so it holds a context that
        // lives longer than this screen.
        Common.get().init(activity.getApplication());
        GameSDKImpl.get().init(activity, appId, callback);
    }


    /**
     * The agreement step is forwarded to GameSDKImpl, and the listener carries no result value
     * (Void).
     */
    public static void acceptAgreement(Activity activity, WelneViaListener<Void> listener) {
        GameSDKImpl.get().acceptAgreement(activity, listener);
    }

    /**
     * 设置悬浮球的显示隐藏
     *
     * @param enable true为显示悬浮球，false为不显示
     */
    public static void enableFloatBall(boolean enable) {
        GameSDKImpl.get().enableFloatBall(enable);
    }

    /**
     * 显示悬浮球
     */
    public static void showFloatBall() {
        GameSDKImpl.get().showFloatBall();
    }

    /**
     * 隐藏悬浮球
     */
    public static void hideFloatBall() {
        GameSDKImpl.get().hideFloatBall();
    }

    /**
     * 游戏退出接口，游戏在退出界面调用此方法
     */
    public static void exit(Activity activity, WelneViaListener<Void> listener) {
        GameSDKImpl.get().exit(activity, listener);
    }

    /**
     * 登录回调接口设置
     *
     * @param loginCallback {@link LoginCallback}
     */
    public static void setLoginCallback(LoginCallback loginCallback) {
        GameSDKImpl.get().setLoginCallback(loginCallback);
    }


    /**
     * Unlike SwitchAccountCallback, a failure here reports an integer error code as well as a
     * message.
     */
    public interface LoginCallback {

        /**
         * 用户登录成功后的回调
         *
         * @param userInfo 用户信息
         */
        void onSuccess(UserInfo userInfo);

        /**
         * 用户登录失败后的回调
         */
        void onFail(int errorCode, String msg); //用户登录失败

        /**
         * 用户登录取消
         */
        void onCancel();//用户取消登录
    }

    /**
     * 游戏登出回调
     */
    public static void setLogoutCallback(LogoutCallback logoutCallback) {
        GameSDKImpl.get().setLogoutCallback(logoutCallback);
    }

    /**
     * Neither method carries data. onCancel covers the user backing out, which matters when logout
     * is asked to show a confirmation window.
     */
    public interface LogoutCallback {
        void onCancel();

        void onSuccess();
    }

    /**
     * 切换账号回调
     *
     * @param switchCallback {@link SwitchAccountCallback}
     */
    public static void setSwitchCallback(SwitchAccountCallback switchCallback) {
        GameSDKImpl.get().setSwitchCallback(switchCallback);
    }

    /**
     * A failure reports only a message, with no error code, unlike LoginCallback and
     * AccountBindCallback.
     */
    public interface SwitchAccountCallback {

        /**
         * 切换成功后的回调
         *
         * @param userInfo 用户信息
         */
        void onSuccess(UserInfo userInfo);

        /**
         * 切换失败后的回调
         *
         * @param msg 失败原因
         */
        void onFail(String msg);
    }

    /**
     * 用户登录
     *
     * @param activity 当前上下文
     * @param loginType 登录方式
     */
    public static void login(Activity activity, String loginType) {
        GameSDKImpl.get().login(activity, loginType);
    }

    /**
     * bindCallback goes with this call rather than being registered through a setter like the
     * login callbacks.
     */
    public static void userCenter(Activity activity, AccountBindCallback bindCallback) {
        GameSDKImpl.get().userCenter(activity, bindCallback);
    }

    /**
     * On success the caller gets both the platform UserInfo and the ThirdPartyUserInfo of the
     * account that was bound.
     */
    public interface AccountBindCallback {

        /**
         * 三方绑定成功
         * @param userInfo platform user info
         */
        void onSuccess(UserInfo userInfo, ThirdPartyUserInfo info);

        /**
         * 三方绑定失败
         *
         * @param errorCode 错误代码
         * @param msg       失败原因
         */
        void onFail(int errorCode, String msg);

        /**
         * 三方绑定手动取消
         */
        void onCancel();
    }

    /**
     * 用户登出
     * @param activity 上下文
     * @param showConfirmWindow 是否显示确认窗口
     */
    public static void logout(Activity activity, boolean showConfirmWindow) {
        GameSDKImpl.get().logout(activity, showConfirmWindow);
    }

    /**
     * 获取当前用户信息
     *
     * @return {@link UserInfo}
     */
    public static UserInfo getUserInfo() {
        // Returns whatever GameSDKImpl currently holds, because nothing is cached in this class.
        return GameSDKImpl.get().getUserInfo();
    }


    /**
     * The order and role details go to GameSDKImpl together with the callback for this one
     * payment.
     */
    public static void pay(Activity activity, ZZOrderInfo info, ZZRoleInfo roleInfo, OnPayCallback callback) {
        GameSDKImpl.get().pay(activity, info, roleInfo, callback);
    }

    public static void queryOrder(Context context, OnPayCallback callback) {
        // The public name queryOrder maps to GameSDKImpl.checkOrder, and it needs only a Context,
        // not an Activity.
        GameSDKImpl.get().checkOrder(context, callback);
    }

    /**
     * Pairs a UserInfo success with a failure that carries only a message, the same shape as
     * SwitchAccountCallback.
     */
    public interface UIDResponseCallback {
        void onSuccess(UserInfo userInfo);
        void onFail(String msg);
    }
}
