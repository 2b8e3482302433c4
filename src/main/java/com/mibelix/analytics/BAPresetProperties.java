/*
 * Collects device, app and channel attributes into a process-wide singleton and turns event names
 * plus caller properties into the JSON messages the SDK sends. The constructor takes a one-time
 * snapshot of device and app data. initParams and setChannelProperties update the channel fields,
 * while login, logout and the super-property calls change shared mutable state. getMessage then
 * combines preset, super and event properties through mergeProperties, where keys already present
 * win. initParams should run before messages are built so the channel fields hold the host's
 * values rather than the field defaults.
 */
package com.mibelix.analytics;

import android.graphics.Point;

import com.mibelix.analytics.storage.SPFStorage;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.helper.TimeHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BAPresetProperties {
    /**
     * Volatile so that the double-checked locking in shareInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile BAPresetProperties instance = null;

    private final String os;                    //操作系统
    private final String sub_os;                //子操作系统

    private final String bundleId;              //包名
    private final String androidId;             //唯一设备Id
    private final String appVersion;            //应用程序版本号
    private final int appVersionCode;           //应用程序版本号

    private final String osVersion;             //操作系统版本
    private final String systemLanguage;        //系统语言
    private final String manufacturer;          //设备厂商
    private final String deviceBrand;           //设备品牌
    private final String deviceModel;           //手机型号

    private final String networkType;           //网络类型
    private final int zoneOffset;               //时区偏移量
    private final int screenWidth;              //手机屏幕宽度
    private final int screenHeight;             //手机屏幕高度
    private final String cpuName;               //cpu名称
    private final int  isSimulator;             //是否是模拟器：1--是 0-- 否
    private final String carrier;               //运营商

    private final int totalSpace;               //总存储空间
    private final int availableSpace;           //可用存储空间
    private final int totalMemory;              //总内存
    private final int availableMemory;          //可用内存
    private final int deviceLevel;              //设备评级
    private final int cpuCore;
    private final int cpuFreq;                  //CPU 最大频率
    private final int refreshRate;             //刷新率

    private final String openGLESVersion;       //openGLES版本号

    /**
     * Loaded from SPFStorage at construction, so a login survives restarts. getMessage adds it as
     * #account_id only when it is not empty.
     */
    private String accountId;
    private String taDistinctId;
    /**
     * Stays null until initParams or setChannelProperties supplies source_channel.
     */
    private String sourceChannel;
    /**
     * Empty by default, so saveMediaSource in initParams and the preset JSON get a string even
     * when the host passes no value for this or ad_position.
     */
    private String mediaSource = "";
    private String adPosition = "";

    /**
     * Null until setSuperProperties is called. In getMessage for tracked events, preset keys take
     * precedence over these keys, and these take precedence over the event's own keys.
     */
    private JSONObject superProperties;

    /**
     * Milliseconds set by calibrateTime (device time minus a reference timestamp). It is passed to
     * TimeHelper.getTimeByDiff for each message's #time and stays zero until calibrated.
     */
    private long timeDiff = 0;

    /**
     * Lazily creates the singleton. The second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static BAPresetProperties shareInstance() {
        if (instance == null) {
            synchronized (BAPresetProperties.class) {
                if (instance == null) {
                    instance = new BAPresetProperties();
                }
            }
        }
        return instance;
    }

    /**
     * Every device field is read once here, so values that can change at runtime, such as network
     * type, available memory or carrier, keep the value they had when the singleton was created.
     * The SDK's init calls Common.get().init before creating this singleton, and that object
     * supplies the device id below.
     */
    public BAPresetProperties() {
        os = "Android";
        // sub_os is "HarmonyOS" on HarmonyOS devices and otherwise the manufacturer in lower case;
        // for example, a manufacturer "ABC" gives "abc".
        sub_os = DeviceHelper.isHarmonyOS() ? "HarmonyOS" : DeviceHelper.getManufacturer().toLowerCase();
        
        // 设备信息
        bundleId = PackageHelper.getPackageName();
        androidId = Common.get().getDistinctId();
        appVersion = PackageHelper.getAppVersion();
        appVersionCode = PackageHelper.getAppVersionCode();
        
        osVersion = DeviceHelper.getAndroidVersion();
        systemLanguage = DeviceHelper.getLanguage();
        manufacturer = DeviceHelper.getManufacturer();
        deviceBrand = DeviceHelper.getBrand();
        deviceModel = DeviceHelper.getDeviceModel();
        
        networkType = DeviceHelper.getNetworkState();
        zoneOffset = TimeHelper.getZoneOffset();
        DeviceHelper.StorageInfo info = DeviceHelper.queryStorage();
        Point displaySize = DeviceHelper.getDisplaySize();
        screenWidth = displaySize.x;
        screenHeight = displaySize.y;
        cpuName = DeviceHelper.getCpuName();
        // The simulator flag is stored as 1 or 0 rather than a boolean. It is judged from the CPU
        // name read on the previous line, so that read must come first.
        isSimulator = DeviceHelper.isSimulator(cpuName)?1:0;
        carrier = DeviceHelper.getNetworkOperatorName();
        totalSpace = info.totalSpace;
        availableSpace = info.availableSpace;
        totalMemory = DeviceHelper.getTotalMemory();
        availableMemory = DeviceHelper.getAvailMemory();
        deviceLevel = DeviceHelper.judgeDeviceLevel();
        cpuCore = DeviceHelper.getNumberOfCPUCores();
        cpuFreq = DeviceHelper.getCPUMaxFreq();
        refreshRate = DeviceHelper.getRefreshRate();
        openGLESVersion = DeviceHelper.getGLESVersion();

        accountId = SPFStorage.getValue("AccountId");
        // Empty until initParams receives ta_distinct_id. getMessage writes it as #distinct_id on
        // every message.
        taDistinctId = "";
    }

    /**
     * Each key is copied only when present, so an absent key keeps the field's current value.
     * After the copies, the current media source and ad position are saved to AppConfig even if
     * neither key was supplied. A JSONException is only printed, and any fields assigned before it
     * keep their new values.
     */
    public void initParams(JSONObject properties) {
        try {
            if (properties.has("ta_distinct_id")) {
                this.taDistinctId = properties.getString("ta_distinct_id");
            }

            if (properties.has("source_channel")) {
                this.sourceChannel = properties.getString("source_channel");
            }

            if (properties.has("media_source")) {
                this.mediaSource = properties.getString("media_source");
            }

            if (properties.has("ad_position")) {
                this.adPosition = properties.getString("ad_position");
            }

            AppConfig.getInstance().saveMediaSource(this.mediaSource,"",this.adPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getPresetProperties() {
        return getPresetProperties(false);
    }

    /**
     * Builds a fresh object on each call, so callers and mergeProperties can modify it without
     * touching the fields. The base set covers app, OS, device, network, screen and channel keys
     * plus the simulator, device-level and sub-OS keys. fullProperties adds version code, refresh
     * rate, OpenGL ES version, CPU, memory and storage values.
     */
    public JSONObject getPresetProperties(boolean fullProperties) {
        JSONObject presetPro = new JSONObject();
        try {
            presetPro.put("#bundle_id", bundleId);
            presetPro.put("#app_version", appVersion);
            presetPro.put("#os", os);
            // #lib repeats the os value "Android".
            presetPro.put("#lib", os);

            presetPro.put("#os_version", osVersion);
            presetPro.put("#system_language", systemLanguage);
            presetPro.put("#manufacturer", manufacturer);
            presetPro.put("#device_brand", deviceBrand);
            presetPro.put("#device_model", deviceModel);

            presetPro.put("#network_type", networkType);
            presetPro.put("#zone_offset", zoneOffset);
            presetPro.put("#screen_width", screenWidth);
            presetPro.put("#screen_height", screenHeight);
            presetPro.put("#carrier", carrier);
            presetPro.put("#device_id", androidId);
            presetPro.put("source_channel", sourceChannel);
            presetPro.put("media_source", mediaSource);
            presetPro.put("ad_position", adPosition);

            presetPro.put("zz_is_simulator",isSimulator);
            presetPro.put("zz_device_level",deviceLevel);
            presetPro.put("zz_sub_os",sub_os);
            if (fullProperties) {
                presetPro.put("zz_app_version_code",appVersionCode);
                presetPro.put("zz_refresh_rate",refreshRate);
                presetPro.put("zz_opengles_version",openGLESVersion);

                presetPro.put("zz_cpu_name",cpuName);
                presetPro.put("zz_cpu_core",cpuCore);
                presetPro.put("cpu_freq",cpuFreq);

                presetPro.put("zz_total_mem",totalMemory);
                presetPro.put("zz_available_mem",availableMemory);
                presetPro.put("zz_total_space",totalSpace);
                presetPro.put("zz_available_space",availableSpace);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return presetPro;
    }

    public void setTimeDiff(long diff) {
        this.timeDiff = diff;
    }

    public JSONObject getSuperProperties() {
        return this.superProperties;
    }

    public String getDistinctId() {
        return this.taDistinctId;
    }

    public String getSourceChannel() {
        return this.sourceChannel;
    }

    public String getMediaSource() {
        return this.mediaSource;
    }

    public String getAdPosition() {
        return this.adPosition;
    }

    /**
     * Persists the id before updating the field, so a later construction of this class reads it
     * back.
     */
    public void setAccountId(String accountId) {
        SPFStorage.saveValue("AccountId",accountId);
        this.accountId = accountId;
    }

    /**
     * Follows the same per-key rule as initParams, but nothing is saved to AppConfig and
     * ta_distinct_id is not read. Presets built afterwards carry the new channel values.
     */
    public void setChannelProperties(JSONObject properties) {
        try {
            if (properties.has("source_channel")) {
                this.sourceChannel = properties.getString("source_channel");
            }

            if (properties.has("media_source")) {
                this.mediaSource = properties.getString("media_source");
            }

            if (properties.has("ad_position")) {
                this.adPosition = properties.getString("ad_position");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call keeps the caller's object itself, and later calls merge new keys into it.
     * Because mergeProperties keeps existing keys, a key already set cannot change until
     * clearSuperProperties resets the whole object. Example: {level:1} followed by {level:2,
     * vip:true} leaves {level:1, vip:true}.
     */
    public void setSuperProperties(JSONObject superProperties) {
        if (this.superProperties == null) {
            this.superProperties = superProperties;
        } else {
            this.superProperties = mergeProperties(this.superProperties, superProperties);
        }
    }

    public void clearSuperProperties() {
        this.superProperties = null;
    }

    /**
     * Clears the id in memory and in storage. With an empty id, getMessage omits #account_id.
     */
    public void logout() {
        this.accountId = "";
        SPFStorage.delValue("AccountId");
    }

    /**
     * A null properties argument becomes an empty object. The event name is first mapped to a code
     * so that the second switch can group the three user operations.
     */
    public JSONObject getMessage(String eventName, JSONObject properties) {
        if(properties == null) {
            properties = new JSONObject();
        }
        JSONObject eventData = new JSONObject();
        JSONObject resProperties = new JSONObject();

        try {
            int nameCode = -1;
            // user_set, user_set_once, user_add and device_set get codes 0 to 3. Every other name
            // keeps -1 and is handled as a tracked event.
            switch (eventName) {
                case "user_set":
                    nameCode = 0;
                    break;
                case "user_set_once":
                    nameCode = 1;
                    break;
                case "user_add":
                    nameCode = 2;
                    break;
                case "device_set":
                    nameCode = 3;
                    break;
                default:
                    break;
            }
            switch (nameCode) {
                case 0://user_set
                case 1://user_set_once
                case 2://user_add
                    eventData.put("#type", eventName);
                    // User operations send the caller's own properties object as given, without
                    // preset or super properties.
                    resProperties = properties;
                    break;

                case 3://device_set
                    eventData.put("#type", eventName);
                    // Device updates send the full preset set with the caller's keys added. A
                    // caller key with the same name as a preset key is dropped.
                    resProperties = mergeProperties(getPresetProperties(true), properties);
                    break;
                default:
                    JSONObject presetProperty;
                    // ba_app_device, which BamBooTimer reports at app start, carries the full
                    // device set; all other tracked events get the base set.
                    if (eventName.equals("ba_app_device")) {
                        presetProperty = getPresetProperties(true);
                    }else {
                        presetProperty = getPresetProperties();
                    }

                    JSONObject superProperty = this.superProperties;
                    if (superProperty != null) {
                        // Precedence runs preset, then super, then event properties. Example:
                        // preset #os "Android", super {#os:"x", tier:"a"} and event {tier:"b",
                        // score:5} yield #os "Android", tier "a", score 5.
                        JSONObject combinedProperties = mergeProperties(presetProperty, superProperty);
                        resProperties = mergeProperties(combinedProperties, properties);
                    } else {
                        resProperties = mergeProperties(presetProperty, properties);
                    }

                    eventData.put("#type", "track");
                    eventData.put("#event_name", eventName);
                    break;
            }
            // accountId is "" after logout, so anonymous messages carry no #account_id.
            if (!accountId.equals("")) {
                eventData.put("#account_id", accountId);
            }
            eventData.put("#distinct_id", taDistinctId);
            // Each message gets its own time, shifted by timeDiff, and an id from
            // TimeHelper.makeMessageId.
            eventData.put("#time", TimeHelper.getTimeByDiff(timeDiff));
            eventData.put("#uuid", TimeHelper.makeMessageId());
            eventData.put("properties", resProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventData;
    }

    /**
     * Modifies and returns target, adding only keys it lacks; existing keys win. Example:
     * {a:1} merged with {a:2,b:3} becomes {a:1,b:3}.
     */
    private JSONObject mergeProperties(JSONObject target, JSONObject source) {
        try {
            // Merge JSONObject
            Iterator<String> iterator = source.keys();
            while (iterator.hasNext()) {
                String nextKey = iterator.next();
                if (!target.has(nextKey)) {
                    target.put(nextKey, source.get(nextKey));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Builds a new JSONObject holding every key of oriProp, so adding or removing keys on the copy
     * leaves oriProp unchanged.
     */
    private JSONObject shallowCopy(JSONObject oriProp) {
        JSONObject objCopy = new JSONObject();
        try {
            Iterator<String> iterator = oriProp.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                objCopy.put(key, oriProp.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objCopy;
    }
}
