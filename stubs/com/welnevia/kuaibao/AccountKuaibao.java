package com.welnevia.kuaibao;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selteto.common.ThirdPartyAccountCallback;
import com.selteto.common.model.ThirdPartyUserInfo;

import java.util.UUID;

/**
 * Stand-in for the 4399 Kuaibao sign-in SDK (it can't be had here; no Kuaibao account is asked).
 * The player of this install signs in at once: a Kuaibao uid kept in the app's preferences and a
 * new access token per login. Results are posted to the main thread as the SDK's are.
 */
public class AccountKuaibao {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ThirdPartyAccountCallback mCallback;

    public void init(Activity activity, ThirdPartyAccountCallback callback) {
        mCallback = callback;
        mHandler.post(callback::onInitComplete);
    }

    public void login(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("kuaibao_standin", Activity.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(10000000 + (UUID.randomUUID().getLeastSignificantBits() & 0xFFFFFF));
            sp.edit().putString("uid", uid).apply();
        }
        ThirdPartyUserInfo info = new ThirdPartyUserInfo();
        info.setType("HaoYouKuaiBao");
        info.setUID(uid);
        info.setName("Kuaibao_" + uid);
        info.setToken(UUID.randomUUID().toString().replace("-", ""));
        mHandler.post(() -> mCallback.onLoginComplete(info));
    }

    public void logout(Activity activity) {
        mHandler.post(mCallback::onLogoutComplete);
    }

    public void exit(Activity activity) {
        mHandler.post(mCallback::onExitComplete);
    }
}
