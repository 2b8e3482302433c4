/*
 * Holds process-wide identity and SDK metadata in static fields and builds the common query string
 * sent with requests. initDeviceInfo copies the channel and app id from AppConfig. initDistinctId
 * settles a stable device id: first a GUID already saved through SPHelper, then the system Android
 * ID, then a random UUID, which it saves. getBambooCommonParams reads these fields together with
 * AppConfig values, so it should run after both init methods; otherwise app_id, sdk_channel and
 * device_id go out empty. The imei value is also mirrored into the default preference file under
 * the DeviceId key.
 */
package com.selteto.common.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.SPHelper;

import java.util.UUID;

public class DeviceInfo {
    private static int appServerId;
    private static int userId;
    /**
     * Empty until initDistinctId runs; the emptiness check there lets later calls skip the lock
     * and the preference read.
     */
    private static String distinctId = "";
    private static String openId = "";
    private static String deviceId = "";
    private static String imei;
    private static String sdkChannel = "";
    private static String plat = "renralix";
    private static String agent = "welnevia_android";
    private static String appId = "";
    private static final String deviceType = "android";
    private static final String sdkVersion = "1.0.15";
    private static final Object mDistinctLock = new Object();
    private static String oaid;

    public static String getAppId() {
        return appId;
    }

    public static String getPlat() {
        return plat;
    }

    public static String getSdkChannel() {
        return sdkChannel;
    }

    public static String getAgent() {
        return agent;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceid) {
        deviceId = deviceid;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String openid) {
        openId = openid;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        DeviceInfo.userId = userId;
    }

    public static String getDistinctId() {
        return distinctId;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * When no IMEI was set in this process, this falls back to one a previous setImei stored, or
     * to an empty string.
     */
    public static String getImei() {
        if (imei == null || imei.length() < 1)
            return SPHelper.getParams(Common.get().getContext(), "DeviceId", "");

        return imei;
    }

    public static void setImei(String imei) {
        // Null or empty values are ignored, so a value once set can't be cleared through this
        // setter; setOaid behaves the same way.
        if (imei != null && imei.length() > 0) {
            DeviceInfo.imei = imei;

            SPHelper.saveParams(Common.get().getContext(), "DeviceId", imei);
        }
    }

    public static String getOaid() {
        return oaid==null ? "" : oaid;
    }

    public static void setOaid(String oaid) {
        if (oaid != null && oaid.length() > 0) {
            DeviceInfo.oaid = oaid;
        }
    }

    public static String getBambooCommonParams() {
        String params;
        // One channel value is swapped for a shorter alias here, and any other channel passes
        // through unchanged.
        String channel = "m4399".equals(getSdkChannel()) ? "4399" : getSdkChannel();

        params = "app_id=" + getAppId() +
                "&sdk_channel=" + channel +
                "&device_id=" + getDistinctId() +
                "&agent=" + getAgent() +
                "&sdk_version=" + getSdkVersion() +
                "&device_type=" + getDeviceType() +
                "&source_channel=" + AppConfig.getInstance().getSourceChannel() +
                "&media_source=" + AppConfig.getInstance().getMediaSource() +
                "&ad_position=" + AppConfig.getInstance().getAdPosition();
        // Optional parts are appended only when known: with openId empty and userId 0, the string
        // ends at ad_position.
        if (!openId.equals(""))
            params += "&open_id=" + openId;

        if (userId != 0)
            params += "&user_id=" + userId;

        return params;
    }

    public static void initDeviceInfo() {
        sdkChannel = AppConfig.getInstance().getSdkChannel();
        appId = AppConfig.getInstance().getAppId();
    }

    public static String initDistinctId() {
        if (distinctId != null && distinctId.length() > 0)
            return distinctId;

        // A second caller that waited here finds the GUID the first one saved, because apply
        // updates the in-memory preferences at once, so both end with the same id.
        synchronized (DeviceInfo.mDistinctLock) {
            String id = SPHelper.getGUID();
            if (TextUtils.isEmpty(id)) {
                Context context = Common.get().getContext();
                if (context != null) {
                    // Any failure reading the Android ID is printed and leaves id null, which the
                    // check below turns into a random UUID.
                    try {
                        id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        SDKLog.i("DeviceInfo", "initDistinctId:" + id);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (id == null || id.equals("")) {
                    id = UUID.randomUUID().toString();
                }

                // Saved so the same id, even a random one, is returned on later launches through
                // getGUID.
                SPHelper.saveGUID(id);
            }
            distinctId = id;

            // deviceId takes the distinct id only when nothing set it earlier, so an id given
            // through setDeviceId is kept.
            if (deviceId == null || deviceId.length() < 1)
                deviceId = distinctId;

            return id;
        }
    }
}
