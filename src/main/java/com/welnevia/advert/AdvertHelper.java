/*
 * Static helpers that set up ThinkingData analytics and Bugly crash reporting from AppConfig
 * values, plus two configuration checks. Both initializers skip setup when the configured app id
 * is empty, and they catch any exception and print its stack trace instead of throwing.
 */
package com.welnevia.advert;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.tencent.bugly.crashreport.CrashReport;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告数数助手类
 */
public class AdvertHelper {
    private static final String TAG = "AdvertHelper";
    /**
     * Set on the first call before the app id is checked, so later calls return at once even if
     * the first had no id or failed.
     */
    private static boolean isInitBugly = false;

    /**
     * 初始化ThinkingAnalytics
     *
     * @param context        Context
     * @param superProperties JSONObject
     * @return ThinkingAnalytics
     */
    public static ThinkingAnalyticsSDK initThinkingAnalytics(Context context, JSONObject superProperties) {
        // Returns null when no app id is configured or when setup throws, so callers must check
        // the result.
        ThinkingAnalyticsSDK thinkingAnalyticsSDK = null;
        String appId = AppConfig.getInstance().getTaAppId();

        if (!TextUtils.isEmpty(appId)) {
            try {
                TDConfig config = TDConfig.getInstance(context, appId, AppConfig.getInstance().getTaServerUrl());
                // Dev builds switch ThinkingData into debug mode.
                if (AppConfig.getInstance().getIsDev()) {
                    config.setMode(TDConfig.ModeEnum.DEBUG);
                }
                thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);

                // Install, start and end events are auto-tracked, and then the given super
                // properties are applied.
                List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackEventTypeList = new ArrayList<>();
                autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
                autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
                autoTrackEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
                thinkingAnalyticsSDK.enableAutoTrack(autoTrackEventTypeList);
                thinkingAnalyticsSDK.setSuperProperties(superProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return thinkingAnalyticsSDK;
    }

    /**
     * 初始化Bugly
     *
     * @param context Context
     */
    public static void initBugly(Context context) {
        if (isInitBugly) {
            return;
        }
        isInitBugly = true;

        String appId = AppConfig.getInstance().getBuglyAppId();

        if (!TextUtils.isEmpty(appId)) {
            try {
                // The dev flag is passed as Bugly's debug switch; channel, device model and device
                // id are then attached to crash reports.
                CrashReport.initCrashReport(context, appId, AppConfig.getInstance().getIsDev());
                CrashReport.setAppChannel(context, AppConfig.getInstance().getSdkChannel());
                CrashReport.setDeviceModel(context, DeviceHelper.getDeviceModel());
                CrashReport.setDeviceId(context, Common.get().getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否是使用高级归因方式
     *
     * @return true=使用高级归因方式
     */
    public static boolean isApiAttribution() {
        return AppConfig.getInstance().isApiAttribution();
    }

    /**
     * SDK是否加载过config配置
     *
     * @return true=加载过
     */
    public static boolean isLoadConfig(){
        // Reads the is_load_config preference, returning false when it was never stored.
        return SPHelper.get("is_load_config",false);
    }
}
