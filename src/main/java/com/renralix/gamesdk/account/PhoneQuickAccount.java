/*
 * Implements one-tap login with the device's phone number through RichAuth. init sets up the
 * library and starts a background pre-login. login then either opens the authorization page at
 * once, when a pre-login has succeeded, or runs a pre-login first and opens the page from its
 * callback. The token the page returns goes to the server in loginPhoneQuick, and the parsed user
 * becomes the SDK's current user. PreLoginRunnable and the preLogging, preLoginTime and
 * isPreLoginSuccess fields space pre-logins apart and let a later caller take over the listener of
 * one already running.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.ui.AgreementConfirmDialog;
import com.renralix.gamesdk.ui.GameWindowManager;
import com.renralix.gamesdk.ui.OtherLoginLayout;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.ActivityManager;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.SPHelper;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import org.json.JSONObject;

public class PhoneQuickAccount implements AccountInterface {

    private static final String TAG = "PhoneQuickAccount";
    /**
     * Guards the listener and activity fields of preLoginRunnable, which preLogin writes and the
     * pre-login callbacks read.
     */
    private final Object LOCK = new Object();
    private boolean isInitSuccess;
    /**
     * Static, so every instance shares it. Each pre-login result sets it, and it is cleared after
     * each authorization page opens, so one successful pre-login serves one page.
     */
    public static boolean isPreLoginSuccess;
    /**
     * True from the moment a PreLoginRunnable runs until its callback arrives. While true,
     * preLogin reuses the running runnable instead of starting another.
     */
    private boolean preLogging;
    /**
     * Start time of the last pre-login. It is 0 until the first one, so the first preLogin runs at
     * once.
     */
    private long preLoginTime;
    private PreLoginRunnable preLoginRunnable;
    private String localPhoneAppId = "";
    /**
     * Set only when login opens the page directly; calls less than 500 ms after it are dropped.
     */
    private long lastLoginTime;

    /**
     * Rereads the AppId on every call so that login sees the configured value. Both init outcomes
     * complete the listener, so callers cannot tell success from failure this way; login checks
     * isInitSuccess itself and calls init again when it is false.
     */
    @Override
    public void init(final Activity activity, final RenralixCallback<Void> listener) {
        localPhoneAppId = AppConfig.getInstance().getLocalPhoneAppId();
        if (TextUtils.isEmpty(localPhoneAppId) || isInitSuccess) {
            // no AppId configured or already initialized: call listener directly
            if (listener != null) listener.onComplete(null);
            return;
        }
        // The loading indicator is posted 1000 ms late and removed in both callbacks, so an init
        // that answers within a second never shows it.
        final Runnable runnable = GameWindowManager::showLoading;
        Common.getMainHandler().postDelayed(runnable, 1000L);
        RichAuth.getInstance().init(activity, localPhoneAppId, new InitCallback() {
            @Override
            public void onInitSuccess() {
                SDKLog.i(TAG, "号码认证Init Success");
                Common.getMainHandler().removeCallbacks(runnable);
                GameWindowManager.hideLoading();
                isInitSuccess = true;
                if (listener != null) listener.onComplete(null);
                // Starts a pre-login with no listener right after init, so a later login may find
                // isPreLoginSuccess already true and open the page without waiting.
                preLogin(activity, null);
            }

            @Override
            public void onInitFailure(String errorMsg) {
                SDKLog.e(TAG, "号码认证Init Failure: " + errorMsg);
                Common.getMainHandler().removeCallbacks(runnable);
                GameWindowManager.hideLoading();
                isInitSuccess = false;
                if (listener != null) listener.onComplete(null);
            }
        }, 6000L);
    }

    /**
     * Starts a pre-login, or joins the one in flight. A non-null listener replaces the listener
     * and activity of the running runnable, so only the latest caller hears its result. A null
     * listener leaves the running one untouched.
     */
    private void preLogin(Activity activity, RenralixCallback<Void> listener) {
        SDKLog.i(TAG, "preLogging: " + preLogging + "  preLoginRunnable:" + (preLoginRunnable != null));
        if (preLogging && preLoginRunnable != null) {
            synchronized (LOCK) {
                if (listener != null) {
                    preLoginRunnable.listener = listener;
                    preLoginRunnable.activity = activity;
                }
            }
        } else {
            synchronized (LOCK) {
                preLoginRunnable = new PreLoginRunnable();
                preLoginRunnable.listener = listener;
                preLoginRunnable.activity = activity;
            }
            // If the last pre-login started 400 ms ago, delayTime is 400 and the runnable is
            // posted 1100 ms later. With preLoginTime still 0, the difference is the whole clock
            // value, so the runnable runs at once.
            long delayTime = System.currentTimeMillis() - preLoginTime;
            SDKLog.i(TAG, "preLogin  delayTime: " + delayTime);
            // keep at least 1500ms between two pre-logins
            if (delayTime < 1500L) {
                Common.getMainHandler().postDelayed(preLoginRunnable, 1500L - delayTime);
            } else {
                // run() is called directly here, so the pre-login request starts on the caller's
                // thread.
                preLoginRunnable.run();
            }
        }
    }

    /**
     * The checks run in order. A missing AppId gives error 500. If the auth page is already on
     * top, or the call comes within 500 ms of the last page opening, login returns without any
     * callback. A missing init starts init and reports 500 at once, so the caller has to try
     * again.
     */
    @Override
    public void login(Activity activity, RenralixCallback<UserInfo> listener) {
        // 未配置本机号码AppId
        if (TextUtils.isEmpty(localPhoneAppId)) {
            listener.onError(500, "");
            return;
        }
        // 授权页面已在展示
        Activity topActivity = Common.get().getActivityManager().getActivity();
        if (topActivity instanceof GenLoginAuthActivity && ActivityManager.isValid(topActivity)) {
            return;
        }
        // 避免快速点击时重复展示授权页面
        if ((System.currentTimeMillis() - lastLoginTime) < 500L) {
            return;
        }

        if (!isInitSuccess) {
            init(activity, null);
            listener.onError(500, "");
            return;
        }
        GameWindowManager gameWindowManager = GameSDKImpl.get().getGameWindowManager();
        // The page reports through this callback. Success sends the code to the server; failure
        // hides loading and shows a toast from the JSON msg field, or a fixed text, and leaves the
        // listener uncalled.
        TokenCallback tokenCallback = new TokenCallbackAdapter() {
            @Override
            public void onTokenSuccessResult(String code, String carrier) {
                // 获取token成功之后重新预登录一次
                preLogin(activity, null);
                // The code from the page is passed as the access token, together with the carrier.
                loginPhoneQuick(carrier, code, listener);
            }

            @Override
            public void onTokenFailureResult(String msg) {
                GameWindowManager.hideLoading();
                SDKLog.i(TAG, "号码认证Token获取失败: " + msg);
                JSONHelper jsonHelper = new JSONHelper(msg);
                String errorMsg = jsonHelper.getString("msg");
                if (TextUtils.isEmpty(errorMsg)) {
                    gameWindowManager.showBadToast("登录失败");
                } else {
                    gameWindowManager.showBadToast(errorMsg);
                }
            }
        };
        SDKLog.i(TAG, "PreLogin Stated: " + isPreLoginSuccess);
        // A ready pre-login lets the page open at once. The flag is cleared after opening because
        // each pre-login result is used for one page only.
        if (isPreLoginSuccess) {
            JSONHelper data = new JSONHelper();
            data.put("init_success", isInitSuccess);
            data.put("pre_login_success", isPreLoginSuccess);
            GameSDKImpl.sendEvent("renralix_phone_quick_show", data);
            lastLoginTime = System.currentTimeMillis();
            RichAuth.getInstance().login(activity, tokenCallback, createUIConfigBuild(activity));
            isPreLoginSuccess = false;
        } else {
            // Otherwise loading is shown and the page opens from the pre-login callback. If
            // another call has already brought the page up by then, the callback only hides
            // loading.
            GameWindowManager.showLoading();
            preLogin(activity, new RenralixCallback<Void>() {
                @Override
                public void onComplete(Void data) {
                    Activity topActivity = Common.get().getActivityManager().getActivity();
                    if (topActivity instanceof GenLoginAuthActivity && ActivityManager.isValid(topActivity)) {
                        GameWindowManager.hideLoading();
                        return;
                    }
                    GameWindowManager.hideLoading();
                    RichAuth.getInstance().login(activity, tokenCallback, createUIConfigBuild(activity));
                    isPreLoginSuccess = false;
                }

                @Override
                public void onError(int code, String error) {
                    // Pre-login failure reaches the caller as 501, distinct from the 500 of the
                    // earlier checks.
                    listener.onError(501, "");
                    GameWindowManager.hideLoading();
                }
            });
        }
    }

    /**
     * Exchanges the carrier and token for a user on the server. On success it closes the page,
     * masks the mobile, and stores the user and the login type. On failure the page stays open,
     * because auto close is off in createUIConfigBuild, and only a toast is shown; the listener is
     * not called.
     */
    private void loginPhoneQuick(String carrier, String accessToken, final RenralixCallback<UserInfo> listener) {
        GameWindowManager.showLoading();
        GameSDKImpl.sendEvent("renralix_account_phone_quick_submit", null);
        HttpClient.loginPhoneQuick(carrier, localPhoneAppId, accessToken, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // 登录接口成功后才关闭号码认证页面
                RichAuth.getInstance().closeOauthPage();
                GameSDKImpl.sendEvent("renralix_phone_quick_success", null);
                ThirdPartyUserInfo thirdPartyInfo = new ThirdPartyUserInfo();
                thirdPartyInfo.setType("Phone_Quick");
                UserInfo userInfo = Helper.parserUserinfo(data);
                userInfo.setThirdPartyUserInfo(thirdPartyInfo);
                userInfo.setAccountType("Phone_Quick");
                // Characters 4 to 7 are masked, so 12345678901 becomes 123****8901. The masked
                // text replaces both the user name and the mobile.
                if (userInfo.getMobile() != null && userInfo.getMobile().length() >= 11) {
                    StringBuilder sb = new StringBuilder(userInfo.getMobile());
                    sb.replace(3, 7, "****");
                    userInfo.setUserName(sb.toString());
                    userInfo.setMobile(sb.toString());
                }
                GameSDKImpl.get().setUserInfo(userInfo);
                Storage.save("login_type", "Phone_Quick");
                // The login goes on once the closed page has given way to the game's screen, so
                // the checks, float ball and title that follow find a live activity.
                Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
                    @Override
                    public void onActivityResumed(Activity resumed) {
                        Common.get().unregisterLifecycleCallback(this);
                        listener.onComplete(userInfo);
                    }
                });
                GameWindowManager.hideLoading();
            }

            @Override
            public void onFail(int code, String error) {
                GameWindowManager.hideLoading();
                GameWindowManager gameWindowManager = GameSDKImpl.get().getGameWindowManager();

                // Server text comes first, then a message resource when codeToMsg returns a
                // positive id, then a fixed text.
                if (error != null && error.length() > 0) {
                    gameWindowManager.showBadToast(error);
                } else {
                    int msgId = HttpClient.codeToMsg(code);
                    if (msgId > 0) {
                        gameWindowManager.showBadToast(msgId);
                    } else {
                        gameWindowManager.showBadToast("登录验证失败");
                    }
                }
            }
        });
    }

    /**
     * Builds the page style. The page is a 330 by 340 window with getContentView as its body, the
     * number and button are placed by Y offsets, and the agreement box starts unchecked.
     */
    private UIConfigBuild createUIConfigBuild(Activity activity) {
        // 自定义授权页面样式
        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();
        builder.setAuthContentView(getContentView(activity));
        builder.setStatusBar(Color.TRANSPARENT, true);
        builder.setFitsSystemWindows(true);

        Configuration configuration = activity.getResources().getConfiguration();
        //号码栏属性
        builder.setNumberColor(Color.BLACK);
        // Sizes are divided by the system font scale, so larger font settings give smaller values.
        // At fontScale 1.3, 30 / 1.3 truncates to 23.
        builder.setNumberSize((int) (30f / configuration.fontScale), true);
        builder.setNumberOffsetX(0);
        builder.setNumFieldOffsetY(102);
        //登录按钮属性
        builder.setLoginBtnBg(R.drawable.renralix_game_sdk_select_phone_quick_login);
        builder.setLoginBtnText("本机号码一键登录");
        builder.setLoginBtnTextSize((int) (16f / configuration.fontScale));
        builder.setLoginBtnTextBold(false);
        builder.setLoginBtnWidth(278);
        builder.setLoginBtnHight(40);
        builder.setLoginBtnTextColor(Color.BLACK);
        builder.setLogBtnOffsetY(168);
        builder.setLogBtnMarginLeft(30);
        builder.setLogBtnMarginRight(30);
        //协议选择框属性
        builder.setProtocolSelected(false);
        builder.setCheckTipText("请勾选同意服务条款");
        //底部协议栏属性
        String appId = AppConfig.getInstance().getAppId();
        builder.setProtocol("隐私政策", "https://pages.studio.example/privacyAgreement/" + appId + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel());
        builder.setSecondProtocol("用户协议", "https://pages.studio.example/userAgreement/" + appId + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel());
        builder.setPrivacyContentText("阅读并同意$$运营商条款$$隐私政策 用户协议");
        builder.setPrivacyBookSymbol(true);
        builder.setPrivacyAnimationBoolean(true);
        builder.setPrivacyColor(0xFF4DE5BD, 0xFF666666);
        builder.setPrivacyOffsetY(280);
        builder.setPrivacyMarginLeft(30);
        builder.setPrivacyMarginRight(30);
        builder.setPrivacyTextSize((int) (14f / configuration.fontScale));
        builder.setClauseBaseColor(0xFF666666);
        builder.setClauseColor(0xFF4DE5BD);
        builder.setIsGravityCenter(true);
        builder.setCheckBoxLocation(1);
        builder.setCheckBoxImageWidth(18);
        builder.setCheckBoxImageheight(18);

        builder.setPrivacyNavBgColor(0xFF0000FF);
        builder.setPrivacyNavTextColor(0xFF666666);
        builder.setPrivacyNavTextSize((int) (16f / configuration.fontScale));
        builder.setPrivacyNavReturnBackClauseLayoutResID(R.layout.renralix_game_sdk_phone_quick_title);

        // 设置窗口授权时属性setAuthPageWindowMode
        builder.setAuthPageWindowMode(true)
                .setAuthPageWindowWith(330)
                .setAuthPageWindowHight(340)
                .setAuthPageWindowOffsetX(0)
                .setAuthPageWindowOffsetY(0)
                .setAuthPageWindowThemeId(R.style.renralix_sdk_style_phone_login_dialog)
                .setAuthPageWindowBottom(0)
                .setBackButton(false);

        // Kept off so the page stays open after the token arrives. loginPhoneQuick closes it only
        // after the server accepts the login.
        builder.setAutoClosAuthPage(false);
        // 设置应用语言
        builder.setAppLanguageType(0);

        return builder.build();
    }

    /**
     * Inflates the page body and registers a one-shot resume callback. On the auth page, that
     * callback restores the agreement box and routes taps on the login button through the
     * agreement check.
     */
    private View getContentView(final Activity activity) {
        RelativeLayout contentView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);

        // The RelativeLayout serves only as the parent for layout params. attachToRoot is false,
        // and mainLayout is returned, not contentView.
        LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.renralix_gamse_sdk_phone_quick_login, contentView, false);
        OtherLoginLayout otherLoginLayout = mainLayout.findViewById(R.id.game_sdk_phone_quick_other);
        otherLoginLayout.setListener(new OtherLoginLayout.LoginListener() {
            @Override
            public void loginSuccess() {
                // A successful login by another way closes the phone page.
                RichAuth.getInstance().closeOauthPage();
            }

            @Override
            public void loginFail(int errCode, String errMsg) {
            }
        });

        // Removes itself on the first resume of any activity. If that activity is not the auth
        // page, the customisation is skipped.
        Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
            @Override
            public void onActivityResumed(Activity activity) {
                Common.get().unregisterLifecycleCallback(this);
                if (!(activity instanceof GenLoginAuthActivity)) {
                    return;
                }
                // Tags every CheckBox in this container so the touch handler can find it by tag.
                // Each box is checked unless the stored checkAgreement value is 1.
                RelativeLayout relativeLayout = activity.findViewById(34952);
                int childCount = relativeLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = relativeLayout.getChildAt(i);
                    if (view instanceof CheckBox) {
                        CheckBox cb = (CheckBox) view;
                        cb.setTag("game_sdk_agreement_rb");
                        cb.setChecked(SPHelper.get("checkAgreement", 0) != 1);
                    }
                }
                ViewGroup loginLayout = activity.findViewById(17476);
                final Rect rect = new Rect();
                // ACTION_DOWN is consumed and records the button bounds so that ACTION_UP is
                // delivered here too. Other actions, and releases outside the bounds, return
                // false.
                loginLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                rect.set(loginLayout.getLeft(), loginLayout.getTop(), loginLayout.getRight(), loginLayout.getBottom());
                                return true;
                            case MotionEvent.ACTION_UP:
                                // Event coordinates are local to the button, so adding its left
                                // and top puts them in the parent frame of rect. With left 30 and
                                // top 168, a release at (10, 5) becomes (40, 173), which lies
                                // inside.
                                int x = (int) event.getX() + loginLayout.getLeft();
                                int y = (int) event.getY() + loginLayout.getTop();
                                if (rect.contains(x, y)) {
                                    RelativeLayout relativeLayout = activity.findViewById(34952);
                                    final CheckBox checkBoxAgreement = relativeLayout.findViewWithTag("game_sdk_agreement_rb");
                                    // An unchecked box shows the confirm dialog, and confirming
                                    // checks the box before clicking. The click therefore happens
                                    // only with the box checked.
                                    if (!checkBoxAgreement.isChecked()) {
                                        GameWindowManager gameWindowManager = GameSDKImpl.get().getGameWindowManager();
                                        gameWindowManager.showAgreementConfirmWindow(activity, new AgreementConfirmDialog.ConfirmClickListener() {
                                            @Override
                                            public void onConfirm() {
                                                checkBoxAgreement.setChecked(true);
                                                // callOnClick runs the button's click listener
                                                // directly, since this touch listener has consumed
                                                // the events.
                                                loginLayout.callOnClick();
                                            }
                                        });
                                    } else {
                                        loginLayout.callOnClick();
                                    }
                                    return true;
                                }
                        }
                        return false;
                    }
                });
            }
        });

        return mainLayout;
    }

    /**
     * Does nothing and does not call the listener.
     */
    @Override
    public void logout(Activity activity, RenralixCallback<Void> listener) {
    }

    @Override
    public void exit(Activity activity, RenralixCallback<Void> listener) {

    }

    /**
     * Runs one pre-login. It sets preLogging and the start time before the request. Each callback
     * clears preLogging and sets the static result flag before notifying.
     */
    class PreLoginRunnable implements Runnable {
        public RenralixCallback<Void> listener;
        public Activity activity;

        @Override
        public void run() {
            preLogging = true;
            preLoginTime = System.currentTimeMillis();
            RichAuth.getInstance().preLogin(activity, new PreLoginCallback() {
                @Override
                public void onPreLoginSuccess() {
                    SDKLog.e(TAG, "号码认证预登录成功");
                    isPreLoginSuccess = true;
                    preLogging = false;
                    // The listener is read under LOCK, so a listener that preLogin swapped in
                    // during the request is the one notified.
                    synchronized (LOCK) {
                        if (listener != null) listener.onComplete(null);
                    }
                }

                @Override
                public void onPreLoginFailure(String msg) {
                    SDKLog.e(TAG, "号码认证预登录失败:" + msg);
                    isPreLoginSuccess = false;
                    preLogging = false;
                    synchronized (LOCK) {
                        if (listener != null) listener.onError(-1, msg);
                    }
                }
            });
        }
    }

    /**
     * Supplies empty handlers so login overrides only success and failure. A click on the page's
     * button shows loading, which the failure path or loginPhoneQuick later hides.
     */
    abstract static class TokenCallbackAdapter implements TokenCallback {
        @Override
        public void onLoginClickStart(Context context, JSONObject jsonObject) {
            GameWindowManager.showLoading();
        }

        @Override
        public void onCheckboxChecked(Context context, JSONObject jsonObject) {

        }

        @Override
        public void onCheckboxCheckedChange(boolean isChecked) {

        }

        @Override
        public void onOtherLoginWayResult() {

        }

        @Override
        public void onLoginClickComplete(Context context, JSONObject jsonObject) {

        }

        @Override
        public void onBackPressedListener() {

        }
    }
}
