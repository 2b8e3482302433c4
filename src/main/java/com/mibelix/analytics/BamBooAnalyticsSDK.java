/*
 * Exposes the analytics API as a singleton facade. init sets up common services, configuration,
 * the preset-property store, the event cache and lifecycle callbacks, and starts app-start
 * reporting once. Property and identity calls go to BAPresetProperties, while event calls go to
 * DataHandler. Every method other than init, setDebug and calibrateTime dereferences the preset
 * store, so init must run first.
 */
package com.mibelix.analytics;

import android.app.Activity;
import android.content.Context;

import com.mibelix.analytics.storage.EventCache;
import com.mibelix.analytics.storage.SPFStorage;
import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BamBooAnalyticsSDK implements BamBooAnalyticsAPI {
    public static final String MODULE_NAME = "BamBooAnalytics";
    private static final String TAG = "BamBooAnalyticsSDK";

    private volatile boolean mIsTimerStart;
    private BAPresetProperties baPropertiesInstance;
    private TimeZone timeZone;
    private Context mContext;
    private static final String defaultSourceChannel = "renralix";
    private static final String defaultMediaSource = "";
    private static final String defaultAdPosition = "0";

    private static BamBooAnalyticsSDK mInstance;

    private BamBooAnalyticsSDK() {}

    public static BamBooAnalyticsSDK shareInstance() {
        if (mInstance == null) {
            mInstance = new BamBooAnalyticsSDK();
        }

        return mInstance;
    }

    /**
     * Defaults give every message a channel even when the host passes none: source "renralix", empty
     * media source, ad position "0".
     */
    @Override
    public void init(Context context, String appId, String serverUrl) {
        JSONObject params = new JSONObject();
        try {
            params.put("source_channel",defaultSourceChannel);
            params.put("media_source",defaultMediaSource);
            params.put("ad_position",defaultAdPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.init(context, appId, serverUrl, params);
    }

    /**
     * Order matters here. Common is initialised with the application context before
     * BAPresetProperties is created, because its constructor reads the device id from Common.
     * BAConfig is set up before AppConfig's time zone is read. Only the application context is
     * stored.
     */
    public void init(Context context, String appId, String serverUrl, JSONObject params) {
        SDKLog.i(TAG,"INIT Version:" + "2.2.89" + " Url:" + serverUrl);

        this.mContext = context.getApplicationContext();
        Common.get().init(this.mContext);

        /* 1. 初始化 SDK 配置 */
        BAConfig.getInstance(context, appId, serverUrl);
        timeZone = TimeZone.getTimeZone(AppConfig.getInstance().getRenralixTimeZone());

        /* 2. 初始化逻辑处理器 */
        baPropertiesInstance = BAPresetProperties.shareInstance();
        // The host's params set the preset store's channel fields; with the three-argument init
        // they are the defaults.
        baPropertiesInstance.initParams(params);

        /* 3. 初始化数据的持久化缓存 */
        EventCache.getInstance().init(mContext);
        SPFStorage.setAcrossHour(context,"");
        /* 4. 初始化全局事件监听 */
        Common.get().registerLifecycleCallback(new AnalyticsLifecycleCallback());
        // mIsTimerStart ensures that only the first of init and the lifecycle callback triggers
        // BamBooTimer.appStart.
        if (!mIsTimerStart) {
            mIsTimerStart = true;
            BamBooTimer.appStart();
        }
    }

    public Context getContext() {return this.mContext;}

    @Override
    public void setDebug(boolean debug) {
        SDKLog.setEnable(debug);
    }

    /**
     * Stores device time minus the given timestamp. Example: a device clock of 10,000 and a
     * timestamp of 7,000 give a diff of 3,000. Non-positive timestamps, and calls made before
     * init, are ignored.
     */
    @Override
    public void calibrateTime(long timeStamp) {
        if (timeStamp > 0 && baPropertiesInstance != null) {
            long timeDiff = System.currentTimeMillis() - timeStamp;
            baPropertiesInstance.setTimeDiff(timeDiff);
        }
    }

    @Override
    public String getDistinctId() {
        return baPropertiesInstance.getDistinctId();
    }

    @Override
    public void setChannelProperties(JSONObject properties) {
        SDKLog.i(TAG,"setChannelProperties: ");
        baPropertiesInstance.setChannelProperties(properties);
    }

    @Override
    public JSONObject getPresetProperties() {
        SDKLog.i(TAG,"getPresetProperties: ");
        // Returns the full preset set, unlike BAPresetProperties.getPresetProperties(), which
        // defaults to the base set.
        return baPropertiesInstance.getPresetProperties(true);
    }

    @Override
    public JSONObject getSuperProperties() {
        SDKLog.i(TAG,"getSuperProperties: ");
        return baPropertiesInstance.getSuperProperties();
    }

    @Override
    public void setSuperProperties(JSONObject superProperties) {
        SDKLog.i(TAG,"setSuperProperties: ");
        baPropertiesInstance.setSuperProperties(superProperties);
    }

    @Override
    public void clearSuperProperties() {
        SDKLog.i(TAG,"clearSuperProperties");
        baPropertiesInstance.clearSuperProperties();
    }

    @Override
    public void logout() {
        SDKLog.i(TAG,"logout");
        baPropertiesInstance.logout();
        SPFStorage.delAcrossHour(mContext);
    }

    @Override
    public void login(String accountID) {
        SDKLog.i(TAG,"login: ");
        baPropertiesInstance.setAccountId(accountID);
    }

    @Override
    public void userSet(JSONObject properties) {
        SDKLog.i(TAG,"userSet: ");
        DataHandler.getInstance().sendEvent("user_set",properties);
    }

    @Override
    public void deviceSet(JSONObject properties) {
        SDKLog.i(TAG,"deviceSet: ");
        DataHandler.getInstance().sendEvent("device_set",properties);
    }

    @Override
    public void userSetOnce(JSONObject properties) {
        SDKLog.i(TAG,"userSetOnce: ");
        DataHandler.getInstance().sendEvent("user_set_once",properties);
    }

    @Override
    public void userAdd(JSONObject properties) {
        SDKLog.i(TAG,"userAdd: " + properties);
        DataHandler.getInstance().sendEvent("user_add",properties);
    }

    @Override
    public void track(String eventName) {
        SDKLog.i(TAG,"track: " + eventName);
        DataHandler.getInstance().sendEvent(eventName);
    }
    @Override
    public void timeEvent(String eventName) {
        SDKLog.i(TAG,"timeEvent: " + eventName);
        DataHandler.getInstance().timeEvent(eventName);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        SDKLog.i(TAG,"track: " + eventName );
        DataHandler.getInstance().sendEvent(eventName,properties);
    }

    /**
     * Forwards activity events to BamBooTimer. An activity start reports app start only if that
     * has not yet been triggered. Each destroyed activity lets appEnd check whether the app has
     * left the foreground. Low memory is tracked as its own event.
     */
    class AnalyticsLifecycleCallback extends ActivityLifecycleCallback{
        @Override
        public void onActivityStarted(Activity activity) {
            SDKLog.i(TAG,"onActivityStarted");
            if (!mIsTimerStart) {
                mIsTimerStart = true;
                BamBooTimer.appStart();
            }
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            BamBooTimer.appEnd();
        }
        @Override
        public void onLowMemory() {
            BamBooAnalyticsSDK.shareInstance().track("ba_app_low_memory");
        }
    }
}
