package com.mibelix.analytics;

import android.content.Context;

import org.json.JSONObject;

/**
 * BamBooAnalytics 对外 API 接口
 */
interface BamBooAnalyticsAPI {
    /**
     * BamBooAnalytics 初始化
     * @param context 上下文，推荐使用 Application 级别的 Context
     * @param appKey APP Key
     * @param appUrl APP 上传端
     */
    void init(Context context, String appKey, String appUrl);

    /**
     * App 是否开启 Debug 模式
     */
    void setDebug(boolean isDebug);

    /**
     * Aligns event times with a reference timestamp in milliseconds. The implementation ignores
     * zero or negative values and calls made before init.
     */
    void calibrateTime(long timeStamp);

    /**
     * 获取预置属性
     */
    JSONObject getPresetProperties();

    /**
     * 获取通用属性
     */
    JSONObject getSuperProperties();

    /**
     * 设置用户通用属性
     */
    void setSuperProperties(JSONObject superProperty);

    /**
     * 删除所有已设置的事件通用属性
     */
    void clearSuperProperties();

    /**
     * 登出
     */
    void logout();

    /**
     * 设置用户 ID
     */
    void login(String distinctId);

    /**
     * 设置渠道相关属性
     * @param property 渠道参数：source_channel,media_source,ad_position
     */
    void setChannelProperties(JSONObject property);

    /**
     * 获取 distinctId 唯一标识
     * @return 当前用户的 distinctId
     */
    String getDistinctId();

    /**
     * 设置用户属性
     * @param property 用户属性
     */
    void userSet(JSONObject property);

    /**
     * 设置设备属性
     * @param property 设备属性
     */
    void deviceSet(JSONObject property);

    /**
     * 设置用户属性
     * @param property 用户属性
     */
    void userSetOnce(JSONObject property);

    /**
     * 累加操作
     * @param property 用户属性
     */
    void userAdd(JSONObject property);

    /**
     * 事件
     * @param eventName 事件名称
     */
    void track(String eventName);

    /**
     * Starts timing the named event; the timing itself is kept by DataHandler.
     */
    void timeEvent (String eventName);

    /**
     * 事件
     * @param eventName 事件名称
     * @param properties 事件属性
     */
    void track(String eventName, JSONObject properties);
}
