/*
 * Connects the SDK's attribution interface to the ByteDance AppLog library. initChannel reads the
 * install channel through HumeSDK and falls back to "def". sendActive sets up and initializes
 * AppLog once per instance. sendEvent turns named game events into GameReportHelper or AppLog
 * calls and then flushes them, using the AppLog that sendActive set up.
 */
package com.welnevia.bytedance;

import android.app.Activity;
import android.util.Log;

import com.welnevia.advert.BambooAttribution;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.bytedance.applog.convert.hume.readapk.HumeSDK;
import com.bytedance.applog.game.GameReportHelper;
import com.selteto.common.ActivityManager;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;

import java.util.Map;

public class BytedanceAttribution implements BambooAttribution {
    private static final String TAG = "BytedanceAttribution";
    /**
     * This flag is set only after AppLog.init. Because sendActive is synchronized and the flag is
     * volatile, concurrent or repeated calls initialize only once.
     */
    private volatile boolean mIsInit;
    /**
     * Holds the last channel read by initChannel. It stays "def" when the read fails or returns
     * empty.
     */
    private String mediaAdPosition = "def";

    @Override
    public String initChannel(Activity context) {
        SDKLog.e(TAG, "initChannel");
        try {
            // A throwing read is caught and logged, and mediaAdPosition keeps its earlier value
            // before the empty check runs.
            mediaAdPosition = HumeSDK.getChannel(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //渠道为空时使用默认值
        if (mediaAdPosition == null || mediaAdPosition.equals("")) {
            mediaAdPosition = "def";
        }
        return mediaAdPosition;
    }

    @Override
    public synchronized String sendActive(Activity activity, boolean isDebug) {
        SDKLog.e(TAG, "sendActive");
        // Later calls return a status string at once and do not re-initialize. The return value is
        // a message, not data.
        if (mIsInit) {
            return "已经sendActive";
        }
        String appId = AppConfig.getInstance().getAdvertChannelId();
        //初始化，设置渠道
        InitConfig config = new InitConfig(appId, "toutiao");
        config.setUriConfig(0);
        // Debug builds send plain, uncompressed data with logging on. Release builds encrypt and
        // compress, with logging off.
        if (isDebug) {
            AppLog.setEncryptAndCompress(false);
            config.setLogEnable(true);
        } else {
            AppLog.setEncryptAndCompress(true);
            config.setLogEnable(false);
        }

        //自动采集OAID
        config.setOaidEnabled(true);
        config.setEnablePlay(true);
        //设置是否进行AutoTrack采集
        config.setAutoTrackEnabled(true);

        // 优先使用传入的有效activity，否则从ActivityManager获取
        Activity tryActivity = null;
        if (ActivityManager.isValid(activity)) {
            tryActivity = activity;
        } else {
            ActivityManager activityManager = Common.get().getActivityManager();
            if (activityManager != null) {
                tryActivity = activityManager.getActivity();
            }
        }
        // Init with an Activity when a valid one was found, otherwise with the global context from
        // Common.
        if (ActivityManager.isValid(tryActivity)) {
            AppLog.init(tryActivity.getApplicationContext(), config, tryActivity);
        } else {
            AppLog.init(Common.get().getContext(), config);
        }

        // The flag is set before the null check, so a null activity still counts as initialized.
        // In that case the ALink listener is never registered.
        mIsInit = true;
        if (activity == null) {
            return "Activity为空";
        }
        // Each callback only logs. The maps and exceptions are dropped.
        AppLog.setALinkListener(new IALinkListener() {
            @Override
            public void onALinkData(Map<String, String> map, Exception e) {
                Log.d(TAG, "onALinkData");
            }

            @Override
            public void onAttributionData(Map<String, String> map, Exception e) {
                Log.d(TAG, "onAttributionData");
            }

            @Override
            public void onAttributionFailedCallback(Exception e) {
                Log.d(TAG, "onAttributionFailedCallback");
            }
        });
        Log.d(TAG, "bytedance " + AppLog.getSdkVersion() + " " +
                activity.getClass().getName() +
                " " + activity.isDestroyed() + " " + activity.isFinishing());
        // Reports the activity's class and lifecycle state to the caller.
        return activity.getClass().getName() +
                " " + activity.isDestroyed() + " " + activity.isFinishing();
    }

    @Override
    public void sendEvent(String eventName, JSONHelper jsonHelper) {
        SDKLog.e(TAG, "sendEvent " + eventName + "  " + jsonHelper);
        switch (eventName) {
            case "PURCHASE":
                String commodityCode = jsonHelper.getString("item_id");
                String currency = jsonHelper.getString("currency");
                // Money is treated as cents and divided with integers: 250 gives 2, and 99 gives
                // 0, which the next line raises to 1. The default of 1 also ends as 1.
                int money = jsonHelper.getInt("money", 1) / 100;
                money = money < 1 ? 1 : money;
                //记录用户支付
                GameReportHelper.onEventPurchase("consume", commodityCode, commodityCode, 1,
                        "pay", currency, true, money);
                break;
            case "REGISTER_ACCOUNT":
                GameReportHelper.onEventRegister(jsonHelper.getString("open_id"), true);
                break;
            case "REGISTER_ROLE":
                GameReportHelper.onEventCreateGameRole(jsonHelper.getString("role_id"));
                break;
            case "ACCOUNT_LOGIN":
                GameReportHelper.onEventLogin("def", true);
                break;
            case "BAMBOO_ADDICTION":
                AppLog.onEventV3("game_addiction");
                break;
            // Unknown event names report nothing, but still reach the flush.
            default:
                break;
        }

        // Pushes any queued events right away instead of waiting for AppLog's own schedule.
        AppLog.flush();
    }

}
