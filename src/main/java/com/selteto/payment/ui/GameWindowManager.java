/*
 * Manages the payment UI's popup windows and toasts for one application context. showPayList
 * builds a PayListGameWindow, and showWindow makes it the current window. Window and toast work
 * runs on the main thread: it runs directly when already there, or is posted through Common's main
 * handler otherwise. A replaced window stays open until the new window's first global layout, when
 * MyOnGlobalLayoutListener dismisses it. showWebViewActivity records the order and opens
 * WebViewActivity, and destroy dismisses the current window and clears state.
 */
package com.selteto.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.payment.Payment;
import com.selteto.payment.PaymentInfo;
import com.selteto.payment.R;

import java.util.HashMap;
import java.util.Stack;

public class GameWindowManager {

    private static final String TAG = "GameWindowManager";

    private Stack<GameWindow> mWindowStack;
    private final HashMap<String, HashMap<String, Object>> mWindowDataMap;
    /** 指向当前显示的窗口 */
    private GameWindow mGameWindow;
    /** 唯一留存的 toast 对象 */
    private Toast mGameToast;
    /**
     * Replaced on every showPayList call.
     */
    private OnPayCallback mPayCallback;
    /**
     * Starts true and is changed only through isAuth.
     */
    private boolean mIsAuth = true;
    /**
     * Used for string resources and the DB helper. Views and toasts instead use the activity from
     * ActivityManager.
     */
    private Context mAppContext;

    public GameWindowManager(Context context) {
        SDKLog.i(TAG, "GameWindowManager construction");
        this.mAppContext = context;
        this.mWindowStack = new Stack<>();
        this.mWindowDataMap = new HashMap<>(4);
    }

    public void isAuth(boolean isAuth){
        this.mIsAuth = isAuth;
    }

    public void showPayList(PaymentInfo paymentInfo, OnPayCallback callback) {
        SDKLog.i(TAG, "showPayList");
        mPayCallback = callback;
        PayListGameWindow window = new PayListGameWindow(this, paymentInfo);
        showWindow(window);
    }

    /**
     * The resource id is resolved with the app context, but the toast still needs a valid activity
     * to appear.
     */
    public void showBadToast(int resText) {
        showBadToast(mAppContext.getString(resText));
    }
    
    public void showBadToast(String resText) {
        showToast(resText, false);
    }
    
    public void showNormalToast(int resText) {
        showNormalToast(mAppContext.getString(resText));
    }
    
    public void showNormalToast(String resText) {
        showToast(resText, true);
    }

    /**
     * The previous toast is cancelled first, so at most one toast is on screen. With no valid
     * activity the old toast is cancelled and nothing new is shown.
     */
    private void showToast(String msg, boolean isSuccess) {
        Runnable task = () -> {
            // 取消上一个 toast
            if (mGameToast != null) {
                mGameToast.cancel();
            }
            Activity activity = Common.get().getActivityManager().getActivity();
            if (ActivityManager.isValid(activity)) {
                View v = LayoutInflater.from(activity).inflate(R.layout.renralix_payment_sdk_toast, null);
                TextView textView = v.findViewById(R.id.renralix_game_sdk_toast_tv);
                textView.setText(msg);
                ImageView iv = v.findViewById(R.id.renralix_game_sdk_toast_iv);
                if (isSuccess) {
                    iv.setImageResource(R.drawable.renralix_game_sdk_toast_success);
                } else {
                    iv.setImageResource(R.drawable.renralix_game_sdk_wrong);
                }

                mGameToast = new Toast(activity);
                mGameToast.setView(v);
                mGameToast.setGravity(Gravity.CENTER, 0, 0);
                mGameToast.setDuration(Toast.LENGTH_LONG);
                mGameToast.show();
            }
        };
        // The current thread is compared with the main looper's thread. From any other thread the
        // task is posted and runs after this method returns.
        Thread curThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (curThread == mainThread) {
            task.run();
        } else {
            Common.getMainHandler().post(task);
        }
    }
    
    // ------ Window 操作部分 ------

    /**
     * 关闭当前窗口并释放资源。
     */
    public void destroy() {
        SDKLog.i(TAG, "destroy");
        // dismissWindow captures the current window before it is cleared below, so a posted
        // dismiss still closes the right window.
        dismissWindow();
        mGameWindow = null;
        mWindowStack.empty();
        mWindowStack = null;
        mWindowDataMap.clear();
    }

    /**
     * The order is stored through the DB helper before the activity starts. With no valid activity
     * neither the insert nor the launch happens.
     */
    void showWebViewActivity(String url, PaymentInfo paymentInfo, String orderId) {
        Activity activity = Common.get().getActivityManager().getActivity();
        if (ActivityManager.isValid(activity)) {
            SDKLog.i(TAG, "showWebViewActivity " + activity);
            Payment.getInstance().getManager().getDbHelper(mAppContext).insert(paymentInfo, orderId);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("data", url);
            intent.putExtra("CpOrderId", paymentInfo.getCpOrderId());
            intent.putExtra("OrderId", orderId);
            intent.putExtra("PaymentInfo", paymentInfo);
            activity.startActivity(intent);
            // Zero animation ids turn off the transition animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    private void showWindow(GameWindow window) {
        // 保存将要被覆盖的窗口
        final GameWindow lastGameWindow = mGameWindow;
        // mGameWindow is updated at once, even when the show itself is posted. A window that
        // doesn't show gives the place back to the previous one.
        mGameWindow = window;
        Runnable task = () -> {
            Activity activity = Common.get().getActivityManager().getActivity();
            // Without a valid activity, or when its popup can't be made, the new window is not
            // shown, and the previous window is left open and stays the current one.
            if (ActivityManager.isValid(activity)) {
                // 创建窗口
                window.show(activity, new MyOnGlobalLayoutListener(lastGameWindow));
            }
            // The identity check keeps a later showWindow result in place. For example, with A
            // current, B posted and then C called, mGameWindow is C; if B fails, C remains
            // current.
            if (window.isDismiss() && mGameWindow == window) {
                mGameWindow = lastGameWindow;
            }
        };
        Thread curThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (curThread == mainThread) {
            task.run();
        } else {
            Common.getMainHandler().post(task);
        }
    }

    public void dismissWindow() {
        // The window is captured at call time, so a showWindow call that comes before the posted
        // task runs does not change which window closes.
        final GameWindow window = mGameWindow;
        Runnable task = () -> {
            if (window != null) {
                window.dismiss();
            }
        };
        Thread curThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (curThread == mainThread) {
            task.run();
        } else {
            Common.getMainHandler().post(task);
        }
    }

    /**
     * Holds the window to close. That field is null when nothing was showing before, and then the
     * listener does nothing.
     */
    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        GameWindow gameWindow;

        MyOnGlobalLayoutListener(GameWindow window) {
            gameWindow = window;
        }

        @Override
        public void onGlobalLayout() {
            if (gameWindow == null) {
                return;
            }
            if (gameWindow.getView() != null) {
                gameWindow.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // 排除可能会多次调用到这个方法
                    Common.getMainHandler().removeCallbacks(this);
                    // The field is nulled after the first dismiss, so later layouts of the new
                    // window return early at the null check and never dismiss the old window
                    // again.
                    if (gameWindow != null) {
                        gameWindow.dismiss();
                        gameWindow = null;
                    }
                }
            };
            Thread curThread = Thread.currentThread();
            Thread mainThread = Looper.getMainLooper().getThread();
            if (curThread == mainThread) {
                task.run();
            } else {
                Common.getMainHandler().post(task);
            }
        }
    }
}
