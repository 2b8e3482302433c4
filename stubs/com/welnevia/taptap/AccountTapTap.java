package com.welnevia.taptap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selteto.common.ThirdPartyAccountCallback;
import com.selteto.common.model.ThirdPartyUserInfo;

import java.util.UUID;

/**
 * Stand-in for the TapTap sign-in SDK (it can't be had here; no TapTap account is asked). The
 * player of this install signs in at once: a TapTap id kept in the app's preferences, a new
 * access token per login, and the extras the game server gets (token type, mac key and algorithm,
 * scopes, and the Integer "age", which this stand-in gives as ADULT_AGE). Results are posted to the
 * main thread as the SDK's are.
 */
public class AccountTapTap {
    /**
     * The age TapTap's real-name data reports for the player here: an adult.
     */
    public static final int ADULT_AGE = 18;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ThirdPartyAccountCallback mCallback;

    public void init(Activity activity, ThirdPartyAccountCallback callback) {
        mCallback = callback;
        mHandler.post(callback::onInitComplete);
    }

    public void login(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("taptap_standin", Activity.MODE_PRIVATE);
        String kid = sp.getString("kid", null);
        if (kid == null) {
            kid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("kid", kid).apply();
        }
        ThirdPartyUserInfo info = new ThirdPartyUserInfo();
        info.setType("TapTap");
        info.setUID(kid);
        info.setName("TapTap_" + kid.substring(0, 6));
        info.setToken(UUID.randomUUID().toString().replace("-", ""));
        info.getExtraMap().put("token_type", "mac");
        info.getExtraMap().put("mac_key", UUID.randomUUID().toString().replace("-", ""));
        info.getExtraMap().put("mac_algorithm", "hmac-sha-1");
        info.getExtraMap().put("scopeSet", "public_profile");
        info.getExtraMap().put("age", ADULT_AGE);
        mHandler.post(() -> mCallback.onLoginComplete(info));
    }

    public void logout(Activity activity) {
        mHandler.post(mCallback::onLogoutComplete);
    }

    public void exit(Activity activity) {
        mHandler.post(mCallback::onExitComplete);
    }
}
