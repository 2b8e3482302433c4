/*
 * Drives the on-screen login flow: each show method logs or sends an event and hands a new screen
 * to showFragment, which replaces the current activity's content view with it on the main thread,
 * posting when called from another thread. The last screen handed over is kept in currentFragment,
 * which destroy and removeFragment use to tear screens down. A single static loading overlay is
 * shared by every instance, and a show counter lets a posted hide skip a show asked for after it.
 * Toasts, the login title and the logout callback are per-instance state.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralix.gamesdk.GameSDK;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.anti.AntiAddiction;
import com.renralix.gamesdk.common.Helper;
import com.selteto.common.ActivityManager;
import com.selteto.common.AppConfig;
import com.selteto.common.WelneViaListener;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GameWindowManager {
    private static final String TAG = "GameWindowManager";
    /**
     * Last toast shown; it is cancelled before the next one is built, so toasts do not queue up
     * behind each other.
     */
    private Toast mGameToast;
    private BaseFragment currentFragment;
    private LoginTitle mLoginTitle;
    /**
     * Set by showLogout when a callback is given and cleared when none is; read through
     * getLogoutCallback.
     */
    private GameSDK.LogoutCallback mLogoutCallback;

    /**
     * Per-id bundles that screens use to keep state between shows; the map is created on first use
     * by getStatedBundle.
     */
    private HashMap<String, Bundle> mStatedBundleMap;


    /**
     * 显示账号登录界面
     */
    public void showAccountLogin() {
        SDKLog.i(TAG, "showAccountLogin");
        GameSDKImpl.sendEvent("renralix_account_login_show", null);
        // Not stacked, so Back does not undo this replace.
        showFragment(new AccountLoginFragment(), false);
    }

    void showAccountReg() {
        SDKLog.i(TAG, "showAccountReg ");
        GameSDKImpl.sendEvent("renralix_account_reg_show", null);
        // Stacked, so Back returns from registration to the screen it replaced.
        showFragment(new AccountRegGameWindow(), true);
    }

    /**
     * 手机登录
     */
    public void showPhoneLogin() {
        SDKLog.i(TAG, "showPhoneQuickReg ");
        GameSDKImpl.sendEvent("renralix_phone_reg_show", null);
        showFragment(new PhoneLoginFragment(), false);
    }

    public void showGuest() {
        GameSDKImpl.sendEvent("renralix_account_guest_show", null);
        showFragment(new GuestLoginFragment(), false);
    }

    /**
     * 加载等待动画
     */
    private static LoadingGameWindow loadingGameWindow;
    /**
     * Counts showLoading calls, so a posted hide skips a show asked for after it.
     */
    private static final AtomicInteger loadingShows = new AtomicInteger();

    public static void showLoading() {
        loadingShows.incrementAndGet();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Activity activity = Common.get().getActivityManager().getActivity();
                if (ActivityManager.isValid(activity)) {
                    // Created once and reused by every later show, across all manager instances.
                    if (loadingGameWindow == null) {
                        loadingGameWindow = new LoadingGameWindow();
                    }

                    // isShow also dismisses a window left half torn down, so such a window is
                    // replaced by a fresh one instead of blocking the show.
                    if (loadingGameWindow.isShow()) {
                        return;
                    }
                    loadingGameWindow.show(activity);
                }
            }
        };

        // On the main thread the overlay appears before this method returns; from any other thread
        // it is posted to the main handler.
        Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == mainThread) {
            runnable.run();
        } else {
            Common.getMainHandler().post(runnable);
        }
    }

    /**
     * Always posted, even from the main thread, so a hide never overtakes a show posted earlier
     * from a worker thread. A show asked for after the hide, such as one run at once on the main
     * thread, is not undone by it.
     */
    public static void hideLoading() {
        // Worked case: with the count at 4 here, a showLoading that runs before the post raises it
        // to 5, and the posted check then leaves the overlay up.
        final int shows = loadingShows.get();
        Common.getMainHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (loadingGameWindow != null && shows == loadingShows.get()) {
                            loadingGameWindow.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * 显示隐私政策确认框
     *
     * @param activity
     */
    public void showAgreementConfirmWindow(Activity activity, final AgreementConfirmDialog.ConfirmClickListener confirmClickListener) {
        // A new dialog is built on every call, so two calls show two dialogs.
        AgreementConfirmDialog confirmDialog = new AgreementConfirmDialog(activity);
        confirmDialog.setConfirmClickListener(confirmClickListener);
        confirmDialog.show();
    }

    /**
     * 显示账号绑定
     *
     * @param activity
     * @param callback
     */
    public void showBindFragment(Activity activity, GameSDK.AccountBindCallback callback) {
        AccountBindFragment fragment = new AccountBindFragment();
        // The callback is attached before the fragment is shown, so it is in place when the screen
        // appears.
        fragment.setCallback(callback);
        showFragment(fragment, false);
    }


    public void showLogout(Activity activity, GameSDK.LogoutCallback callback) {
        SDKLog.i(TAG, "showLogout");
        // With no callback, logout is stacked so Back closes it and an earlier stored callback is
        // dropped. With a callback, the callback is stored for getLogoutCallback and no back stack
        // entry is added.
        if (callback == null) {
            mLogoutCallback = null;
            showFragment(new LogoutGameWindow(), true);
        } else {
            mLogoutCallback = callback;
            showFragment(new LogoutGameWindow(), false);
        }
    }

    /**
     * 显示文字提示
     *
     * @param res
     */
    public void showBadToast(int res) {
        // getString returns an empty string when no valid activity exists, and showToast then
        // drops the message without showing anything.
        showBadToast(getString(res));
    }

    public void showBadToast(String msg) {
        showToast(msg, false);
    }

    /**
     * 显示成功提示
     *
     * @param res
     */
    public void showNormalToast(int res) {
        showNormalToast(getString(res));
    }

    /**
     * 显示成功提示
     *
     * @param msg
     */
    public void showNormalToast(String msg) {
        showToast(msg, true);
    }

    /**
     * 获得当前保存状态对应的bundle
     *
     * @param id
     * @return
     */
    Bundle getStatedBundle(String id) {
        // Lazy creation: the map and each bundle exist only after first request, and the same id
        // returns the same Bundle object every time, so changes made to it persist for later
        // callers.
        if (mStatedBundleMap == null) {
            mStatedBundleMap = new HashMap<>();
        }

        Bundle bundle = mStatedBundleMap.get(id);
        if (bundle == null) {
            bundle = new Bundle();
            mStatedBundleMap.put(id, bundle);
        }
        return bundle;
    }

    private void showToast(final String msg, final boolean isSuccess) {
        // Null or empty text shows nothing.
        if (msg == null || msg.length() == 0) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Activity activity = Common.get().getActivityManager().getActivity();
                activity = Common.get().getActivityManager().getValidActivity(activity);
                if (!ActivityManager.isValid(activity)) {
                    return;
                }

                // Cancelling the previous toast first keeps only the newest message on screen.
                if (mGameToast != null) {
                    mGameToast.cancel();
                }

                // Custom layout: the message text plus a success or error icon, shown centred with
                // the long duration.
                View toastView = LayoutInflater.from(activity).inflate(R.layout.renralix_game_sdk_toast, null);
                TextView text = toastView.findViewById(R.id.renralix_game_sdk_toast_tv);
                text.setText(msg);
                ImageView imageView = toastView.findViewById(R.id.renralix_game_sdk_toast_iv);
                if (isSuccess) {
                    imageView.setImageResource(R.drawable.renralix_game_sdk_toast_success);
                } else {
                    imageView.setImageResource(R.drawable.renralix_game_sdk_wrong);
                }
                mGameToast = new Toast(activity);
                mGameToast.setView(toastView);
                mGameToast.setGravity(Gravity.CENTER, 0, 0);
                mGameToast.setDuration(Toast.LENGTH_LONG);
                mGameToast.show();
            }
        };

        Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == mainThread) {
            runnable.run();
        } else {
            Common.getMainHandler().post(runnable);
        }
    }

    /**
     * 显示退出游戏
     *
     * @param activity
     */
    public void showExit(final Activity activity, final WelneViaListener<Void> callback) {
        ExitGameWindow fragment = new ExitGameWindow();
        // The wrapper tears down the current screen before telling the caller the game may exit;
        // errors pass straight through without teardown.
        fragment.setExitListener(new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void v) {
                destroy();
                callback.onComplete(null);
            }

            @Override
            public void onError(int errorCode, String msg) {
                callback.onError(errorCode, msg);
            }
        });
        showFragment(fragment, false);
    }

    public void destroy() {
        SDKLog.i(TAG, "destroy");
        // removeAll runs on the calling thread; dropping the reference afterwards leaves
        // removeFragment's pre-O path nothing to remove.
        if (currentFragment != null) {
            currentFragment.removeAll();
            currentFragment = null;
        }
    }

    /**
     * 显示fragment
     *
     * @param fragment
     * @param addToStack
     */
    private void showFragment(final BaseFragment fragment, final boolean addToStack) {
        Runnable run = new Runnable() {
            @Override
            public void run() {

                // A repeat call with the same instance returns early while that instance is
                // attached, not yet resumed, not being removed and not hidden; any other state
                // lets the replace run again.
                if (currentFragment == fragment && !currentFragment.isDetached() && !currentFragment.isResumed() && !currentFragment.isRemoving() && !currentFragment.isHidden()) {
                    return;
                }
                // Recorded before the activity check, so a screen that cannot be shown still
                // becomes current.
                currentFragment = fragment;
                Activity activity = Common.get().getActivityManager().getActivity();
                if (!ActivityManager.isValid(activity)) {
                    return;
                }
                // android.R.id.content is the activity's content root, so the screen replaces
                // whatever fragment holds that container.
                View parent = activity.findViewById(android.R.id.content);

                FragmentManager manager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.replace(parent.getId(), fragment);
                if (addToStack) {
                    // Every stacked entry shares this one name, which removeFragment pops in one
                    // go.
                    fragmentTransaction.addToBackStack("RenralixBackStack");
                }
                // commit can throw, for example once the activity has saved its state; the error
                // is printed and the screen stays unshown while still recorded as current.
                try {
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == mainThread) {
            run.run();
        } else {
            Common.getMainHandler().post(run);
        }
    }

    public void removeFragment() {
        Activity activity = Common.get().getActivityManager().getActivity();
        if (ActivityManager.isValid(activity)) {
            FragmentManager manager = activity.getFragmentManager();
            if (manager != null) {
                // FragmentManager.getFragments exists only from API 26, so older devices can
                // remove only the tracked currentFragment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<Fragment> fragments = manager.getFragments();
                    if (fragments != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        for (Fragment fragment : fragments) {
                            // Matching on the package name removes any fragment whose class name
                            // contains it, including ones no longer tracked, while the game's own
                            // fragments stay.
                            if (fragment.getClass().getName().contains("com.renralix.gamesdk.ui")) {
                                transaction.remove(fragment);
                            }
                        }
                        transaction.commit();
                    }
                } else {
                    if (currentFragment != null) {
                        manager.beginTransaction().remove(currentFragment).commit();
                    }
                }
                // POP_BACK_STACK_INCLUSIVE pops the named entries and everything above them,
                // undoing all stacked screens of this flow.
                manager.popBackStack("RenralixBackStack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * 防沉迷
     *
     * @param type
     * @param callback
     */
    public void checkAntiAddiction(String type, final RenralixCallback<Void> callback) {
        // Login types "auth" and "token" skip the login event; any other type, such as "guest"
        // from the guest screen, is reported with its type. The anti-addiction check runs in every
        // case.
        if (!type.equals("auth") && !type.equals("token")) {
            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("zz_login_type", type);
            GameSDKImpl.sendEvent("renralix_account_login", jsonHelper);
        }
        AntiAddiction.antiAddiction(callback);
    }

    void showLoginUserAgreement(Context context, boolean isActivity) {
        // The page address carries the app id and source channel from AppConfig.
        String url = "https://pages.gamevendor.example/userAgreement/" + AppConfig.getInstance().getAppId() + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel();
        String title = getString(R.string.renralix_game_sdk_user_protocol);
        // As an activity the page stands on its own; as a fragment it is stacked so Back returns
        // to the screen it replaced.
        if (isActivity) {
            WebViewActivity.create(context, url, title);
        } else {
            showFragment(WebViewFragment.create(url, title), true);
        }
    }

    void showLoginPrivacy(Context context, boolean isActivity) {
        String url = "https://pages.gamevendor.example/privacyAgreement/" + AppConfig.getInstance().getAppId() + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel();
        String title = getString(R.string.renralix_game_sdk_privacy_policy);
        if (isActivity) {
            WebViewActivity.create(context, url, title);
        } else {
            showFragment(WebViewFragment.create(url, title), true);
        }
    }

    public void showLoginTitle() {
        // A config switch turns the title off entirely.
        if (!AppConfig.getInstance().isShowLoginTitle()) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // An earlier title still showing is dismissed so only one is on screen; a new
                // LoginTitle is built each time with the current user info.
                if (mLoginTitle != null && mLoginTitle.isShowing()) {
                    mLoginTitle.dismiss();
                }
                Activity activity = Common.get().getActivityManager().getActivity();
                if (!ActivityManager.isValid(activity)) {
                    return;
                }
                mLoginTitle = new LoginTitle();
                mLoginTitle.showTitle(activity, GameSDKImpl.get().getUserInfo());
            }
        };

        Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == mainThread) {
            run.run();
        } else {
            Common.getMainHandler().post(run);
        }
    }

    GameSDK.LogoutCallback getLogoutCallback() {
        return mLogoutCallback;
    }

    public int getIcon() {
        try {
            ApplicationInfo applicationInfo = null;
            // Without an app context, or when the manifest has no meta-data bundle (the lookup
            // then throws and is caught), the default login logo is returned; otherwise the int
            // meta-data "bamboo_icon" overrides it.
            if (Helper.mAppContext != null) {
                applicationInfo = Helper.mAppContext.getPackageManager().getApplicationInfo(Helper.mAppContext.getPackageName(), PackageManager.GET_META_DATA);
                return applicationInfo.metaData.getInt("bamboo_icon", R.drawable.renralix_game_sdk_login_logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.renralix_game_sdk_login_logo;
    }

    /**
     * 获得字符串
     *
     * @param res
     * @return
     */
    public static String getString(int res) {
        // Returns an empty string when no valid activity exists, so callers get "" rather than an
        // exception.
        Activity activity = Common.get().getActivityManager().getActivity();
        if (ActivityManager.isValid(activity)) {
            return activity.getString(res);
        }
        return "";
    }


    /**
     * Dismisses its window once, after the first layout pass of that window's view.
     */
    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        LoadingGameWindow gameWindow;

        MyOnGlobalLayoutListener(LoadingGameWindow gameWindow) {
            this.gameWindow = gameWindow;
        }

        @Override
        public void onGlobalLayout() {
            if (this.gameWindow == null) {
                return;
            }
            if (this.gameWindow.getView() != null) {
                // Unregistered first so later layout passes do not post more dismisses.
                gameWindow.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            Common.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Common.getMainHandler().removeCallbacks(this);
                    // Clearing gameWindow after dismissing makes any further run a no-op.
                    if (MyOnGlobalLayoutListener.this.gameWindow != null) {
                        MyOnGlobalLayoutListener.this.gameWindow.dismiss();
                        MyOnGlobalLayoutListener.this.gameWindow = null;
                    }
                }
            });
        }
    }

}
