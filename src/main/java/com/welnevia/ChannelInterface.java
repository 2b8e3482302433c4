/*
 * Abstract base for a channel integration: subclasses must implement init, login, pay, logout,
 * exit, acceptAgreement and hasSupport, while the other operations do nothing or return null
 * unless overridden. It also supplies shared helpers: a toast that falls back to the current
 * activity and reaches the UI thread, event forwarding to Sdk, and an age-based anti-addiction
 * flow that ends in a dialog or an exit callback. The float-ball flag is the only instance state,
 * written by enableFloatBall and read by isShowFloatBall.
 */
package com.welnevia;

import android.app.Activity;
import android.widget.Toast;

import com.welnevia.utils.AntiAddiction;
import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.EventPenetrateCallback;
import com.selteto.common.SharedCallback;
import com.selteto.common.SharedContent;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.SystemHelper;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.RoleInfo;

public abstract class ChannelInterface {

    public interface AntiAddictionCallback {
        void onExit();
    }

    public static class InvokeName {
        public static final String ACTION_STORE_COMMENT = "ACTION_STORE_COMMENT";

        public static final String ACTION_GET_EXTEND = "ACTION_GET_EXTEND";
    }

    public abstract void init(Activity ac, final EventPenetrateCallback callback);

    /**
     * The base version returns null for every name, including the InvokeName constants, so a
     * caller gets null unless a subclass handles the name.
     */
    public Object invoke(Activity ac, String invokeName, Object... args) {
        return null;
    }

    public void setLanguage(Activity ac, String language) {

    }

    public abstract void login(Activity ac, String serverId, int accountType);

    public void guestUpgrade(Activity ac) {

    }

    public void setRoleInfo(Activity ac, RoleInfo roleInfo, int type) {

    }

    public abstract void pay(Activity ac, OrderInfo orderInfo, RoleInfo roleInfo);

    public void querySkuDetail(String[] ids) {

    }

    /**
     * 账号登出
     *
     * @param isSwitch 是否为切换账号
     */
    public abstract void logout(Activity ac, boolean isSwitch);

    public abstract void exit(Activity ac);

    public void userCenter(Activity ac) {

    }

    public void customServer(Activity ac) {

    }

    public abstract void acceptAgreement(Activity ac);

    public abstract FunctionStated hasSupport();

    /**
     * 显示/关闭悬浮球
     */
    public void enableFloatBall(Activity activity, boolean isShow) {
        // The base version only records the flag for isShowFloatBall and shows nothing itself.
        this.isShowFloatBall = isShow;
    }

    public boolean isShowFloatBall() {
        return isShowFloatBall;
    }

    private boolean isShowFloatBall;

    /**
     * 分享之后回调
     */
    public void shared(Activity activity, SharedContent sharedContent, SharedCallback callback) {

    }

    /**
     * 弹框Toast显示
     */
    public void showToast(Activity ac, final String str) {
        // A null or empty message shows no toast.
        if (str == null || str.length() < 1) {
            return;
        }

        Activity activity = ac;

        // If the given activity is not valid, the current one from ActivityManager is used; if
        // that is also not valid, no toast is shown.
        if (!ActivityManager.isValid(activity)) {
            activity = Common.get().getActivityManager().getActivity();

            if (!ActivityManager.isValid(activity)) {
                activity = null;
            }
        }

        if (activity != null) {
            final Activity toastActivity = activity;

            Runnable runnable = () -> Toast.makeText(toastActivity, str, Toast.LENGTH_SHORT).show();

            // Off the main thread, runOnUiThread queues the toast so it is still created and shown
            // on the UI thread.
            if (SystemHelper.isMainThread()) {
                runnable.run();
            } else {
                activity.runOnUiThread(runnable);
            }

        }
    }

    public void sendEvent(String eventName, JSONHelper properties) {
        // properties must be non-null, since jsonObject() is called on it directly.
        Sdk.getInstance().taEvent(eventName, properties.jsonObject());
    }

    /**
     * 显示防沉迷弹窗
     */
    public void showAntiAddictionDialog(Activity activity, AntiAddictionCallback callback) {
        Sdk.getInstance().getGameWindowManager().showAntiAddictionDialog(activity, callback);
    }


    /**
     * A new AntiAddiction is created on each call, and callback is used only once play time ends.
     */
    public void antiAddiction(int age, AntiAddictionCallback callback) {
        AntiAddiction addiction = new AntiAddiction();
        addiction.antiAddiction(age, new AntiAddiction.AntiAddictionListener() {
            @Override
            public void onPlayEnd() {
                // The activity is looked up when play ends, not when antiAddiction was called.
                // Without a valid one, onExit is called directly, so the game still gets its exit
                // signal with no dialog.
                Activity activity = Common.get().getActivityManager().getActivity();
                if (ActivityManager.isValid(activity)) {
                    showAntiAddictionDialog(activity, callback);
                } else {
                    callback.onExit();
                }
            }
        });
    }

}
