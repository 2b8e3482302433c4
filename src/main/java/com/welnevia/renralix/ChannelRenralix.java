/*
 * Maps the platform's ChannelInterface calls onto GameSDK one to one. init hands over the
 * configured app id and the game's event callback, and pay converts the role into a ZZRoleInfo.
 * logout, exit and acceptAgreement forward almost unchanged. The listeners passed here only log,
 * and hasSupport offers nothing beyond the common calls.
 */
package com.welnevia.renralix;

import android.app.Activity;

import com.renralix.gamesdk.GameSDK;
import com.renralix.gamesdk.ZZRoleInfo;
import com.selteto.common.AppConfig;
import com.selteto.common.EventPenetrateCallback;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.RoleInfo;
import com.welnevia.ChannelInterface;
import com.welnevia.FunctionStated;

/**
 * The channel adapter of this app's channel: each call goes to the game SDK, whose results reach
 * the game through the callbacks it set on GameSDK; the rest are logged.
 */
public class ChannelRenralix extends ChannelInterface {
    private static final String TAG = "ChannelRenralix";

    @Override
    public void init(Activity ac, EventPenetrateCallback callback) {
        // The callback given here is the one Sdk.taEvent later reads from GameSDKImpl.
        GameSDK.init(ac, AppConfig.getInstance().getAppId(), callback);
    }

    /**
     * The SDK picks the login itself: the type used last, else one-tap.
     */
    @Override
    public void login(Activity ac, String serverId, int accountType) {
        // serverId and accountType are not used; GameSDK.login receives an empty string instead.
        GameSDK.login(ac, "");
    }

    @Override
    public void pay(Activity ac, OrderInfo orderInfo, RoleInfo roleInfo) {
        // Only id, name, server id and server name are copied; whatever else ZZRoleInfo holds
        // stays at its default.
        ZZRoleInfo role = new ZZRoleInfo();
        role.setRoleId(roleInfo.getRoleId());
        role.setRoleName(roleInfo.getRoleName());
        role.setServerId(roleInfo.getServerId());
        role.setServerName(roleInfo.getServerName());
        GameSDK.pay(ac, orderInfo, role, new OnPayCallback() {
            @Override
            public void onComplete(PaymentResult result) {
                SDKLog.i(TAG, "pay complete " + result);
            }

            @Override
            public void onFail(PaymentResult result, PaymentError error) {
                SDKLog.e(TAG, "pay fail " + result + " " + error);
            }

            @Override
            public void onCancel(PaymentResult result) {
                SDKLog.i(TAG, "pay cancel " + result);
            }
        });
    }

    /**
     * A switch is the player's own choice, so only a plain logout asks for confirmation.
     */
    @Override
    public void logout(Activity ac, boolean isSwitch) {
        // The flag is inverted: logout(ac, false) calls GameSDK.logout(ac, true).
        GameSDK.logout(ac, !isSwitch);
    }

    @Override
    public void exit(Activity ac) {
        // No listener is passed, so this adapter gets no report of how exit ends.
        GameSDK.exit(ac, null);
    }

    @Override
    public void acceptAgreement(Activity ac) {
        GameSDK.acceptAgreement(ac, new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void result) {
                SDKLog.i(TAG, "acceptAgreement complete");
            }

            @Override
            public void onError(int code, String msg) {
                SDKLog.e(TAG, "acceptAgreement error " + code + " " + msg);
            }
        });
    }

    @Override
    public FunctionStated hasSupport() {
        // A new, empty FunctionStated on each call.
        return new FunctionStated();
    }
}
