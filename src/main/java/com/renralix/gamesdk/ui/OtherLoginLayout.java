/*
 * Row of alternative login entry points (guest, phone code, password, and channel-specific TapTap
 * and HaoYouKuaiBao buttons) shown under a main login screen. The account_type XML attribute names
 * the current screen's type, and the matching entry is hidden. AppConfig flags and the source
 * channel decide the rest, with spacer views placed between visible items. Clicks route through
 * login(name). From a "Phone_Quick" screen, a switch to Phone, Password or Guest is deferred until
 * the next activity resume. TapTap and HaoYouKuaiBao run an account login, then an anti-addiction
 * check, reporting to the LoginListener.
 */
package com.renralix.gamesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.account.PhoneQuickAccount;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.model.UserInfo;

public class OtherLoginLayout extends LinearLayout implements View.OnClickListener {
    private View mRootView;

    /**
     * Receives loginSuccess either right away, for a deferred switch from Phone_Quick, or after
     * the anti-addiction check. It receives loginFail with the SDK's code and message.
     */
    public interface LoginListener {
        void loginSuccess();

        void loginFail(int code, String message);
    }

    private LoginListener listener;

    public OtherLoginLayout(Context context) {
        super(context);
        initView(context, null, -1);
    }

    public OtherLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, -1);
    }

    public OtherLoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Type of the hosting screen; defaults to "" so the equals checks in setVisible and login
     * never see null.
     */
    private String currentLoginType;

    /**
     * Scans only the attributes actually set and keeps account_type if present. The TypedArray is
     * recycled before the layout is inflated into this view.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OtherLoginLayout, defStyleAttr, 0);
        int length = typedArray.getIndexCount();
        for (int i = 0; i < length; i++) {
            int index = typedArray.getIndex(i);
            int attr = R.styleable.OtherLoginLayout_account_type;
            if (index == attr) {
                currentLoginType = typedArray.getString(attr);
            }
        }
        typedArray.recycle();
        if (currentLoginType == null) {
            currentLoginType = "";
        }
        mRootView = LayoutInflater.from(context).inflate(R.layout.renralix_game_sdk_other_login, this);

        setVisible();
    }

    /**
     * The counter `visible` counts items shown so far. Each spacer is shown only when its item is
     * visible and an earlier item was, so no leading gap appears. Example: guest off, phone on
     * (spacer hidden, count 1), password on (spacer shown, count 2).
     */
    private void setVisible() {
        int visible = 0;
        boolean showGuest = AppConfig.getInstance().isEnableGuest();
        if (showGuest) {
            showGuest = !"Guest".equals(currentLoginType);
        }
        TextView guestTv = mRootView.findViewById(R.id.game_sdk_other_guest);
        guestTv.setVisibility(showGuest ? VISIBLE : GONE);
        if (showGuest) {
            visible++;
            guestTv.setOnClickListener(this);
        }

        boolean showPhoneNumber = !"Phone".equals(currentLoginType);
        TextView phoneNumberTv = mRootView.findViewById(R.id.game_sdk_other_code);
        View phoneNumberEmpty = mRootView.findViewById(R.id.game_sdk_other_code_empty);
        phoneNumberTv.setVisibility(showPhoneNumber ? VISIBLE : GONE);
        phoneNumberEmpty.setVisibility(showPhoneNumber && visible > 0 ? VISIBLE : GONE);
        if (showPhoneNumber) {
            visible++;
            phoneNumberTv.setOnClickListener(this);
        }

        // Password login needs both the config flag and a screen type other than "Password".
        boolean showPasswordLogin = AppConfig.getInstance().isEnablePasswordLogin() && !"Password".equals(currentLoginType);
        TextView passwordLoginTv = mRootView.findViewById(R.id.game_sdk_other_password_login);
        View passwordLoginEmpty = mRootView.findViewById(R.id.game_sdk_other_password_login_empty);
        passwordLoginEmpty.setVisibility(showPasswordLogin && visible > 0 ? VISIBLE : GONE);
        passwordLoginTv.setVisibility(showPasswordLogin ? VISIBLE : GONE);
        if (showPasswordLogin) {
            visible++;
            passwordLoginTv.setOnClickListener(this);
        }

        // Channel buttons appear when the source channel string contains the lowercase channel
        // key.
        String sourceChannel = AppConfig.getInstance().getSourceChannel();
        boolean showKuaiBao = sourceChannel.contains("kuaibao");
        LinearLayout kuaibao = mRootView.findViewById(R.id.game_sdk_other_kuaibao);
        View kuaibaoEmpty = mRootView.findViewById(R.id.game_sdk_other_kuaibao_empty);
        kuaibao.setVisibility(showKuaiBao ? VISIBLE : GONE);
        kuaibaoEmpty.setVisibility(showKuaiBao && visible > 0 ? VISIBLE : GONE);
        if (showKuaiBao) {
            visible++;
            kuaibao.setOnClickListener(this);
        }

        boolean showTapTap = sourceChannel.contains("taptap");
        LinearLayout tapTap = mRootView.findViewById(R.id.game_sdk_other_tap);
        View tapTapEmpty = mRootView.findViewById(R.id.game_sdk_other_tap_empty);
        tapTap.setVisibility(showTapTap ? VISIBLE : GONE);
        tapTapEmpty.setVisibility(showTapTap && visible > 0 ? VISIBLE : GONE);
        if (showTapTap) {
            visible++;
            tapTap.setOnClickListener(this);
        }


        // With four or more items, the password entry and its spacer are hidden afterwards, though
        // it still counts. Example: guest, phone, password and taptap give 4, so only guest, phone
        // and taptap remain.
        if (visible >= 4) {
            passwordLoginTv.setVisibility(GONE);
            passwordLoginEmpty.setVisibility(GONE);
        }

        // With fewer than three items there is room for the longer phone-login label.
        if (visible < 3) {
            if (showPhoneNumber) {
                phoneNumberTv.setText(R.string.renralix_game_sdk_phone_login);
            }
        }
        // If no entry qualifies, the whole row disappears.
        if (visible == 0) {
            mRootView.setVisibility(GONE);
        }

    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Any tap made inside GenLoginAuthActivity sets PhoneQuickAccount.isPreLoginSuccess before
        // routing, whichever option was tapped.
        if (v.getContext() instanceof GenLoginAuthActivity) {
            PhoneQuickAccount.isPreLoginSuccess = true;
        }
        int id = v.getId();
        if (id == R.id.game_sdk_other_password_login) {
            login("Password");
        } else if (id == R.id.game_sdk_other_code) {
            login("Phone");
        } else if (id == R.id.game_sdk_other_guest) {
            login("Guest");
        } else if (id == R.id.game_sdk_other_tap) {
            Activity activity = Common.get().getActivityManager().getActivity();
            // On the one-tap auth page, the agreement checkbox lives in that activity, so
            // phoneQuick checks it there. Elsewhere an AgreementLayout tagged
            // "RenralixAgreementLayout" must exist under this view's grandparent.
            if (activity instanceof GenLoginAuthActivity) {
                phoneQuick("TapTap");
            } else {
                String agreement = "RenralixAgreementLayout";
                AgreementLayout agreementLayout =
                        ((ViewGroup) mRootView.getParent().getParent()).findViewWithTag(agreement);
                // When the agreement is not accepted, isNotAccept is given a lambda that calls
                // login("TapTap") and this path returns. Otherwise login starts at once.
                if (agreementLayout.isNotAccept(() -> login("TapTap"))) {
                    return;
                }
                login("TapTap");
            }
        } else if (id == R.id.game_sdk_other_kuaibao) {
            Activity activity = Common.get().getActivityManager().getActivity();
            if (activity instanceof GenLoginAuthActivity) {
                phoneQuick("HaoYouKuaiBao");
            } else {
                // Same agreement gate as the TapTap branch, using the grandparent lookup by tag.
                String agreement = "RenralixAgreementLayout";
                AgreementLayout agreementLayout =
                        ((ViewGroup) mRootView.getParent().getParent()).findViewWithTag(agreement);
                if (agreementLayout.isNotAccept(() -> login("HaoYouKuaiBao"))) {
                    return;
                }
                login("HaoYouKuaiBao");
            }
        }
    }

    /**
     * Requires the current activity to hold the one-tap container with a CheckBox tagged
     * "game_sdk_agreement_rb". If it is unchecked, a confirm window appears and confirming ticks
     * the box before logging in. If it is already checked, login proceeds directly.
     */
    private void phoneQuick(String name) {
        Activity activity = Common.get().getActivityManager().getActivity();
        // container view id used by the one-tap login auth page
        RelativeLayout content = activity.findViewById(34952);
        CheckBox checkBox = content.findViewWithTag("game_sdk_agreement_rb");
        if (!checkBox.isChecked()) {
            GameSDKImpl.get().getGameWindowManager().showAgreementConfirmWindow(activity, new AgreementConfirmDialog.ConfirmClickListener() {
                @Override
                public void onConfirm() {
                    checkBox.setChecked(true);
                    login(name);
                }
            });
        } else {
            login(name);
        }
    }

    /**
     * Two paths. When the screen type is "Phone_Quick" and the target is Phone, Password or Guest,
     * a one-shot lifecycle callback is registered and loginSuccess fires at once. The requested
     * window then opens on the next activity resume. Every other case switches immediately; a name
     * matching no case does nothing.
     */
    private void login(String name) {
        if (currentLoginType.equals("Phone_Quick") && (name.equals("Phone") || name.equals("Password") || name.equals("Guest"))) {
            MyActivityLifecycleCallback callback = new MyActivityLifecycleCallback();
            callback.phoneQuickLoginType = name;
            Common.get().registerLifecycleCallback(callback);
            if (listener != null) {
                listener.loginSuccess();
            }
        } else {
            Activity activity = Common.get().getActivityManager().getActivity();
            GameWindowManager gameWindowManager = GameSDKImpl.get().getGameWindowManager();
            switch (name) {
                case "TapTap":
                case "HaoYouKuaiBao":
                    login(activity, name);
                    break;
                case "Guest":
                    gameWindowManager.showGuest();
                    break;
                case "Phone":
                    gameWindowManager.showPhoneLogin();
                    break;
                case "Password":
                    gameWindowManager.showAccountLogin();
                    break;
            }
        }

    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the loading indicator, then asks the account module to log in with the given type.
     */
    private void login(Activity activity, String loginType) {
        GameWindowManager gameWindowManager = GameSDKImpl.get().getGameWindowManager();
        GameWindowManager.showLoading();
        GameSDKImpl.get().getAccount().loginType(activity, loginType, new RenralixCallback<UserInfo>() {
            @Override
            public void onComplete(UserInfo data) {
                // A TapTap account result goes straight to callbackLoginComplete. It skips the
                // anti-addiction check and the listener.
                if ("TapTap".equals(data.getAccountType())) {
                    GameSDKImpl.get().getAccount().callbackLoginComplete(data);
                } else {
                    // Other account types must pass the anti-addiction check for this login type
                    // before success is reported.
                    gameWindowManager.checkAntiAddiction(loginType, new RenralixCallback<Void>() {
                        @Override
                        public void onComplete(Void v) {
                            if (listener != null) {
                                listener.loginSuccess();
                            }
                            GameWindowManager.hideLoading();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                            if (listener != null) {
                                listener.loginFail(errorCode, errorMessage);
                            }
                            GameWindowManager.hideLoading();
                            // A non-empty error message is shown as a toast; otherwise a fixed
                            // fallback text is used.
                            if (errorMessage != null && errorMessage.length() > 0) {
                                gameWindowManager.showBadToast(errorMessage);
                            } else {
                                gameWindowManager.showBadToast("登录失败");
                            }
                        }
                    });
                }
            }

            // Account login failure follows the same reporting as an anti-addiction failure:
            // notify the listener, hide loading, then toast the message or the fallback.
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.loginFail(errorCode, errorMessage);
                }
                GameWindowManager.hideLoading();
                if (errorMessage != null && errorMessage.length() > 0) {
                    gameWindowManager.showBadToast(errorMessage);
                } else {
                    gameWindowManager.showBadToast("登录失败");
                }
            }
        });
    }

    /**
     * One-shot deferral used by login(name): it unregisters itself on the first resumed activity,
     * then opens the window recorded in phoneQuickLoginType. Only Guest, Phone and Password are
     * handled; any other value opens nothing.
     */
    static class MyActivityLifecycleCallback extends ActivityLifecycleCallback {
        public String phoneQuickLoginType;

        @Override
        public void onActivityResumed(Activity activity) {
            Common.get().unregisterLifecycleCallback(this);
            GameWindowManager gameWindowManager = GameSDKImpl.get().getGameWindowManager();

            switch (phoneQuickLoginType) {
                case "Guest":
                    gameWindowManager.showGuest();
                    break;
                case "Phone":
                    gameWindowManager.showPhoneLogin();
                    break;
                case "Password":
                    gameWindowManager.showAccountLogin();
                    break;
            }
        }


    }

}
