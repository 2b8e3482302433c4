package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the carrier one-tap login SDK (it can't be had here; no carrier is asked).
 * init needs an app id, and the pre-login then succeeds (the SIM is taken as present). login opens
 * a plain auth page, GenLoginAuthActivity, built here: the custom content view, the masked number,
 * the login button (view id 17476) and the agreement box (view id 34952, holding the CheckBox).
 * A tap on the login button with the agreement ticked answers onTokenSuccessResult with the carrier
 * token "mobile:<number>:<nonce>", where the number is the device's line number, or DEFAULT_NUMBER
 * when the device has none (or the app may not read it). The account server's /login/rapidAuth
 * takes the number from that token.
 */
public class RichAuth {
    /**
     * The SIM's number when the device gives none.
     */
    public static final String DEFAULT_NUMBER = "13800000000";
    /**
     * The carrier this stand-in plays: China Mobile, tagged 2 like the wrapper's model does.
     */
    private static final String CARRIER = "2";
    private static RichAuth instance;
    private String appId;
    private TokenCallback tokenCallback;
    private UIConfigBuild config;
    private Activity page;

    public static synchronized RichAuth getInstance() {
        if (instance == null) {
            instance = new RichAuth();
        }
        return instance;
    }

    public void init(Context context, String appId, InitCallback callback, long timeoutMs) {
        if (TextUtils.isEmpty(appId)) {
            callback.onInitFailure("{\"code\":-1,\"msg\":\"appId is empty\"}");
            return;
        }
        this.appId = appId;
        callback.onInitSuccess();
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        if (appId == null) {
            callback.onPreLoginFailure("{\"code\":-1,\"msg\":\"not initialised\"}");
            return;
        }
        callback.onPreLoginSuccess();
    }

    public void login(Activity activity, TokenCallback callback, UIConfigBuild uiConfig) {
        tokenCallback = callback;
        config = uiConfig;
        activity.startActivity(new Intent(activity, GenLoginAuthActivity.class));
    }

    public void closeOauthPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    /**
     * Lays out the auth page; GenLoginAuthActivity calls it from onCreate. Rows sit at the
     * configured offsets (dp) over the custom content.
     */
    public void showPage(Activity authPage) {
        page = authPage;
        if (config.windowThemeId != 0) {
            authPage.setTheme(config.windowThemeId);
        }
        float density = authPage.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(authPage);
        root.setBackgroundColor(Color.WHITE);
        if (config.contentView != null) {
            if (config.contentView.getParent() != null) {
                ((ViewGroup) config.contentView.getParent()).removeView(config.contentView);
            }
            root.addView(config.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        String number = lineNumber(authPage);
        TextView numberView = new TextView(authPage);
        numberView.setText(number.substring(0, 3) + "****" + number.substring(7));
        numberView.setTextColor(config.numberColor);
        numberView.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(numberView, rowParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, config.numFieldOffsetY, density));

        LinearLayout loginButton = new LinearLayout(authPage);
        loginButton.setId(17476);
        loginButton.setGravity(Gravity.CENTER);
        if (config.loginBtnBg != 0) {
            loginButton.setBackgroundResource(config.loginBtnBg);
        }
        TextView loginText = new TextView(authPage);
        loginText.setText(config.loginBtnText);
        loginText.setTextColor(config.loginBtnTextColor);
        loginButton.addView(loginText);
        int width = config.loginBtnWidth > 0 ? (int) (config.loginBtnWidth * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = config.loginBtnHeight > 0 ? (int) (config.loginBtnHeight * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.addView(loginButton, rowParams(width, height, config.logBtnOffsetY, density));

        RelativeLayout agreement = new RelativeLayout(authPage);
        agreement.setId(34952);
        CheckBox checkBox = new CheckBox(authPage);
        checkBox.setId(View.generateViewId());
        checkBox.setChecked(config.protocolSelected);
        checkBox.setOnCheckedChangeListener((button, checked) -> tokenCallback.onCheckboxCheckedChange(checked));
        agreement.addView(checkBox);
        TextView privacy = new TextView(authPage);
        privacy.setText(config.privacyContentText.replace("$$运营商条款$$", "《运营商条款》"));
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyParams.addRule(RelativeLayout.RIGHT_OF, checkBox.getId());
        privacyParams.addRule(RelativeLayout.CENTER_VERTICAL);
        agreement.addView(privacy, privacyParams);
        root.addView(agreement, rowParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, config.privacyOffsetY, density));

        loginButton.setOnClickListener(v -> onLoginTap(authPage, checkBox.isChecked(), number));
        authPage.setContentView(root);
        if (config.windowMode && config.windowWidth > 0 && config.windowHeight > 0) {
            authPage.getWindow().setLayout((int) (config.windowWidth * density), (int) (config.windowHeight * density));
        }
    }

    /**
     * Back on the auth page: the callback is told and the page closes without a token.
     */
    public void onPageBack(Activity authPage) {
        tokenCallback.onBackPressedListener();
        authPage.finish();
    }

    private void onLoginTap(Activity authPage, boolean agreed, String number) {
        JSONObject result = new JSONObject();
        if (!agreed) {
            Toast.makeText(authPage, config.checkTipText, Toast.LENGTH_SHORT).show();
            tokenCallback.onCheckboxChecked(authPage, result);
            return;
        }
        tokenCallback.onLoginClickStart(authPage, result);
        String token = "mobile:" + number + ":" + UUID.randomUUID().toString().replace("-", "");
        tokenCallback.onLoginClickComplete(authPage, result);
        if (config.autoClose) {
            closeOauthPage();
        }
        tokenCallback.onTokenSuccessResult(token, CARRIER);
    }

    private static FrameLayout.LayoutParams rowParams(int width, int height, int offsetY, float density) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) (offsetY * density);
        return params;
    }

    /**
     * The last 11 digits of the device's line number, or DEFAULT_NUMBER.
     */
    private static String lineNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String line = manager == null ? null : manager.getLine1Number();
            if (line != null) {
                line = line.replaceAll("\\D", "");
                if (line.length() >= 11) {
                    return line.substring(line.length() - 11);
                }
            }
        } catch (SecurityException e) {
            // The app may not read the number: the default stands.
        }
        return DEFAULT_NUMBER;
    }
}
