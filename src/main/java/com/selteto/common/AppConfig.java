/*
 * Holds SDK-wide settings in one lazily created instance. init reads the bundled app_config.json
 * asset once, and parseConfig copies its keys into fields, keeping the defaults from field
 * initializers and the constructor for keys that are absent. getChannelFromLocal should run after
 * init so that advert_channel and the file's media source and ad position are known. It then picks
 * the effective media source and ad position from saved preferences, the channel name or the file.
 * saveMediaSource writes new values into both the fields and the same preferences file, using the
 * Context stored by init. A few setters let callers override parsed values at runtime.
 */
package com.selteto.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.selteto.common.channel.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    /**
     * Named string values a login_type entry may hold; parseConfig copies entries as they are,
     * without checking them against these.
     */
    public static class LoginType{
        public static final String MoMoYu="MoMoYu";
        public static final String HaoYouKuaiBao="HaoYouKuaiBao";
        public static final String TapTap="TapTap";
    }

    private static final String TAG="AppConfig";
    /**
     * Created by the first getInstance call and kept in this static field for the rest of the
     * process.
     */
    private static AppConfig instance;
    /**
     * Guards init, so the asset is read at most once per instance.
     */
    private boolean isInit=false;
    private boolean isMiniGameOpen =false;

    /**
     * These int flags count as on only when equal to 1, so a file value of 2 or -1 makes
     * isLogDebug, isClosePay and isCloseRegister all return false.
     */
    private int isLogDebug = 0;
    private int isClosePay = 0;
    private int isCloseRegister = 0;
    private String sdkChannel = "";
    private String sourceChannel = "";
    private String mediaSource = "";
    private String adPosition = "";
    private String mediaSourceConfig = "";
    private String adPositionConfig = "";
    /**
     * These defaults stay when app_id or channel_app_id is missing from the file.
     */
    private String appId = "1002";
    private String channelAppId = "1001";
    private String channelAppKey = "";
    private String merchantId = "";
    private String taAppId = "";
    private String taServerUrl = "";
    private String baAppKey = "";
    private String baAppId = "";
    private String baServerUrl = "";
    private String gmApiUrl = "";
    private String facebookAppId = "";
    private String firebaseAppId = "";
    private String appsflyerDevKey = "";
    private String logUrl = "";
    private String bambooUrl = "";
    private String renralixUrl = "";
    private String payUrl = "";
    private boolean isFastLogin = false;
    private boolean enableMobileLogin = true;
    /**
     * gaAppKey, gaSecretId, tenjinAppKey and appStore stay null when their keys are absent. The
     * four advert fields become empty strings once parseConfig runs, because it reads them with
     * optString and an empty default.
     */
    private String gaAppKey;
    private String gaSecretId;
    private String advertChannel;
    private String advertApiChannel;
    private String advertChannelId;
    private String advertChannelKey;
    private String tenjinAppKey;
    private String appStore;
    /**
     * Preferences file name shared by getChannelFromLocal and saveMediaSource; AppConfigTwo uses
     * the same name and the same two keys, so each class sees values the other saved.
     */
    private final String SourceName = "local_source";
    private boolean isDev = false;
    private String buglyAppId = "";
    private boolean isTimeSync = true;
    private int timeSyncSecond = 300;
    private String localPhoneAppId = "";
    private String renralixTimeZone="GMT+08";
    /**
     * These start false, but parseConfig assigns each one through optBoolean with its own default
     * (verifyEmailCode, isOpenAuth and mAiHelperSupport become true when their keys are missing).
     * The field defaults therefore hold only before init or when the JSON text cannot be parsed at
     * all.
     */
    private boolean verifyEmailCode;
    private boolean mEnableEmailAccount;
    private String mAiHelperAppKey;
    private String mAiHelperAppId;
    private boolean mAiHelperSupport;
    private boolean mAwaitAgreement;
    private boolean networkDiagnosis;
    private boolean isShowLoginTitle;
    private boolean enableFloatBall;
    private boolean isOpenAuth;
    private boolean onlyPhoneNumberLogin;
    private boolean enableGuest = true;
    private boolean enablePasswordLogin = true;
    private boolean switchAccountAndRestart;

    /**
     * Stays null unless login_type is a non-empty array, so a missing or empty array gives null
     * rather than a zero-length array.
     */
    private String[] loginType;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Context from the first init call; saveMediaSource does nothing while this is still null.
     */
    private Context currentContext;

    public void init(Context context) {
        Log.d(TAG, "init: " + isInit);
        // Any later call returns at once, even with a different Context, so currentContext keeps
        // the first one.
        if (isInit) {
            return;
        }
        currentContext = context;
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream;
        try {
            AssetManager am = context.getAssets();

            inputStream = am.open("app_config.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators; this does not affect JSON parsing, because
                // whitespace between tokens is optional.
                stringBuilder.append(line);
            }
            br.close();
            // JSON errors are caught inside parseConfig, so only failures to open or read the
            // asset reach the catch below.
            parseConfig(stringBuilder);
        } catch (IOException e) {
            SDKLog.e(TAG, "app_config.json net found, Please confirm that app config.json has been placed in the assets directory");
            e.printStackTrace();
        }
        // Set even after the asset could not be opened or read, so a failed init is not retried
        // and every field keeps its default.
        isInit = true;
    }

    private boolean isOverseas = false;


    public boolean isOverseas() {
        return isOverseas;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFireBaseAppId() {
        return firebaseAppId;
    }

    public boolean isOpenAuth(){
        return isOpenAuth;
    }

    public boolean isLogDebug() {
        return isLogDebug == 1;
    }

    /**
     * Same rule as the file value: only 1 turns debug logging on.
     */
    public void setLogDebug(int value){
        isLogDebug = value;
    }


    public String getSdkChannel() {
        return sdkChannel;
    }
    public String getSourceChannel(){
        return sourceChannel;
    }
    public String getMediaSource(){
        return mediaSource;
    }
    public String getAdPosition(){
        return adPosition;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getGmApiUrl() {
        return gmApiUrl;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTaAppId() {
        return taAppId;
    }

    public String getTaServerUrl() {
        return taServerUrl;
    }

    public String getBaAppId() {
        return baAppId;
    }

    public String getBaServerUrl() {
        return baServerUrl;
    }

    public String getLocalPhoneAppId() {
        return localPhoneAppId;
    }

    private boolean isPayTest;

    public boolean isPayTest() {
        return isPayTest;
    }

    public boolean isClosePay() {
        return isClosePay == 1;
    }
    public boolean isMiniGameOpen() {
        return isMiniGameOpen;
    }

    public void setMiniGameOpen(boolean isOpen){
        this.isMiniGameOpen = isOpen;
    }

    public boolean isCloseRegister() {
        return isCloseRegister == 1;
    }

    public String getBaAppKey() {
        return baAppKey;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getBambooUrl() {
        return bambooUrl;
    }

    public String getRenralixUrl() {
        return renralixUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getGaAppKey() {
        return gaAppKey;
    }

    public String getGaSecretId() {
        return gaSecretId;
    }

    public String getAdvertChannel() {
        return advertChannel;
    }

    public String getAdvertApiChannel() {
        return advertApiChannel;
    }
    public String getAdvertChannelId() {
        return advertChannelId;
    }
    public String getAdvertChannelKey() {
        return advertChannelKey;
    }
    public String getAppStore() {
        return appStore;
    }
    public String getTenjinAppKey() {
        return tenjinAppKey;
    }

    public void setBaAppKey(String baAppKey){
        this.baAppKey = baAppKey;
    }

    public String getRenralixTimeZone(){
        return renralixTimeZone;
    }

    public boolean getIsTimeSync(){
        return isTimeSync;
    }

    public int getTimeSyncSecond(){
        return timeSyncSecond;
    }

    public boolean isEnableEmailAccount() {
        return mEnableEmailAccount;
    }

    public void setEnableEmailAccount(boolean enable) {
        mEnableEmailAccount = enable;
    }

    public boolean getIsFastLogin(){
        return isFastLogin;
    }

    public void setIsFastLogin(boolean isFastLogin){
        this.isFastLogin = isFastLogin;
    }
    public boolean isEnableMobileLogin(){
        return enableMobileLogin;
    }

    public boolean isVerifyEmailCode() {
        return verifyEmailCode;
    }

    public boolean getIsDev(){
        return isDev;
    }

    public String getBuglyAppId(){
        return buglyAppId;
    }

    public void setRenralixTimeZone(String timeZone){
        renralixTimeZone = timeZone;
    }

    public String getAiHelperAppKey() {
        return mAiHelperAppKey;
    }

    public String getAiHelperAppId() {
        return mAiHelperAppId;
    }

    public boolean getAiHelperSupport() {
        return mAiHelperSupport;
    }

    public boolean isAwaitAgreement() {
        return mAwaitAgreement;
    }

    public boolean isNetworkDiagnosis() {
        return networkDiagnosis;
    }

    public boolean isShowLoginTitle() {
        return isShowLoginTitle;
    }

    public boolean enableFloatBall() {
        return enableFloatBall;
    }
    /**
     * Phone-number login only: the login screens offer no other way.
     */
    public boolean onlyPhoneNumberLogin() {
        return onlyPhoneNumberLogin;
    }

    public void enableGuest(boolean enable) {
        enableGuest = enable;
    }

    public boolean isEnableGuest() {
        return enableGuest;
    }

    public void enablePasswordLogin(boolean enable) {
        enablePasswordLogin = enable;
    }

    public boolean isEnablePasswordLogin() {
        return enablePasswordLogin;
    }

    /**
     * Switching account from a play-time overlay restarts the process instead of opening login.
     */
    public boolean isSwitchAccountAndRestart() {
        return switchAccountAndRestart;
    }

    public String[] getLoginType(){
        return loginType;
    }

    private String adjustToken;
    public String getAdjustToken(){
        return adjustToken;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance. It sets the two server URLs
     * that serve as defaults until ta_server_url or ba_server_url replaces them.
     */
    private AppConfig() {
        taServerUrl = "https://receiver.ta.game-sdk.example";
        baServerUrl = "https://collect.game-sdk.example";
    }

    /**
     * Reads in two styles. The opt calls always assign and fall back to their default when a key
     * is missing. The has/get blocks assign only when the key exists, so the field initializer
     * survives otherwise. A get call throws JSONException when a value cannot be converted, for
     * example is_over_sea given as "yes". That ends the method early: keys handled before it keep
     * their new values, and those after it keep their defaults.
     */
    private void parseConfig(StringBuilder stringBuilder) {
        JSONObject config;

        try {
            config = new JSONObject(stringBuilder.toString());
            mEnableEmailAccount = config.optBoolean("enable_email_login", false);
            verifyEmailCode = config.optBoolean("verify_email_code",true);
            mAiHelperAppKey = config.optString("ai_helper_key");
            mAiHelperAppId = config.optString("ai_helper_id");
            mAiHelperSupport = config.optBoolean("ai_helper_support", true);
            isOpenAuth = config.optBoolean("is_open_auth", true);
            mAwaitAgreement = config.optBoolean("await_agreement",false);
            networkDiagnosis = config.optBoolean("network_diagnosis",false);
            isShowLoginTitle = config.optBoolean("show_login_title",true);
            advertChannel = config.optString("advert_channel", "");
            advertChannelId = config.optString("advert_channel_id", "");
            advertChannelKey = config.optString("advert_channel_key","");
            advertApiChannel = config.optString("advert_api_channel", "");
            // With no default given, a missing key yields false.
            enableFloatBall = config.optBoolean("enable_float_ball");
            onlyPhoneNumberLogin = config.optBoolean("only_phone_login", false);
            enableGuest = config.optBoolean("enable_guest", true);
            enablePasswordLogin = config.optBoolean("enable_password_login", true);
            switchAccountAndRestart = config.optBoolean("switch_account_restart", false);
            // With no default given, a missing key yields an empty string, not null.
            adjustToken = config.optString("adjust_token");
            JSONArray jsonArray = config.optJSONArray("login_type");
            if(jsonArray!=null&&jsonArray.length()>0){
                loginType = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries are copied in array order, and duplicates are kept.
                    loginType[i] = jsonArray.getString(i);
                }
            }
            if (config.has("sdk_channel")) {
                sdkChannel = config.getString("sdk_channel");
            }
            if (config.has("bamboo_url")) {
                bambooUrl = config.getString("bamboo_url");
            }
            if(config.has("renralix_url")){
                renralixUrl = config.getString("renralix_url");
            }
            if (config.has("pay_url")) {
                payUrl = config.getString("pay_url");
            }
            // The source channel goes straight into the served field, unlike media source and ad
            // position below.
            if(config.has("source_channel"))
                sourceChannel = config.getString("source_channel");
            if(config.has("media_source"))
                mediaSourceConfig = config.getString("media_source");
            if(config.has("ad_position")){
                adPositionConfig = config.getString("ad_position");
            }
            if (config.has("app_id")) {
                appId = config.getString("app_id");
            }
            if (config.has("channel_app_id")) {
                channelAppId = config.getString("channel_app_id");
            }
            if (config.has("channel_app_key")) {
                channelAppKey = config.getString("channel_app_key");
            }
            if (config.has("channel_merchant_id")) {
                merchantId = config.getString("channel_merchant_id");
            }
            if (config.has("ta_app_id")) {
                taAppId = config.getString("ta_app_id");
            }
            if (config.has("ta_server_url")) {
                taServerUrl = config.getString("ta_server_url");
            }
            if (config.has("ba_app_key")) {
                baAppKey = config.getString("ba_app_key");
            }
            if (config.has("ba_app_id")) {
                baAppId = config.getString("ba_app_id");
            }
            if (config.has("ba_server_url")) {
                baServerUrl = config.getString("ba_server_url");
            }
            if (config.has("is_over_sea")) {
                isOverseas = config.getBoolean("is_over_sea");
            }
            if (config.has("is_pay_test")) {
                isPayTest = config.getBoolean("is_pay_test");
            }
            if (config.has("is_close_register")) {
                // getInt truncates a fractional number, so 1.9 becomes 1 and counts as on.
                isCloseRegister = config.getInt("is_close_register");
            }
            if (config.has("is_close_pay")) {
                isClosePay = config.getInt("is_close_pay");
            }
            if (config.has("gm_api_url")) {
                gmApiUrl = config.getString("gm_api_url");
            }
            if (config.has("is_log_debug")) {
                isLogDebug = config.getInt("is_log_debug");
            }
            if (config.has("appsflyer_dev_key")) {
                appsflyerDevKey = config.getString("appsflyer_dev_key");
            }
            if (config.has("facebook_app_id")) {
                facebookAppId = config.getString("facebook_app_id");
            }
            if (config.has("firebase_app_id")) {
                firebaseAppId = config.getString("firebase_app_id");
            }
            if (config.has("log_url")) {
                logUrl = config.getString("log_url");
            }
            if (config.has("renralix_time_zone")) {
                renralixTimeZone = config.getString("renralix_time_zone");
            }
            if (config.has("is_fast_login")) {
                isFastLogin = config.getBoolean("is_fast_login");
            }
            if (config.has("ga_app_key")) {
                gaAppKey = config.getString("ga_app_key");
            }
            if (config.has("ga_secret")) {
                gaSecretId = config.getString("ga_secret");
            }
            if (config.has("tenjin_app_key")) {
                tenjinAppKey = config.getString("tenjin_app_key");
            }
            if (config.has("app_store")) {
                appStore = config.getString("app_store");
            }
            if (config.has("enable_mobile_login")) {
                enableMobileLogin = config.getBoolean("enable_mobile_login");
            }
            if (config.has("bugly_appid")) {
                buglyAppId = config.getString("bugly_appid");
            }
            if (config.has("is_time_sync")) {
                isTimeSync = config.getBoolean("is_time_sync");
            }
            if (config.has("time_sync_second")) {
                timeSyncSecond = config.getInt("time_sync_second");
            }
            if (config.has("local_phone_appid")) {
                localPhoneAppId = config.getString("local_phone_appid");
            }
            if (config.has("is_dev")) {
                isDev = config.getBoolean("is_dev");
            }
            if (config.has("is_mini_game_open")) {
                isMiniGameOpen = config.getBoolean("is_mini_game_open");
            }

        } catch (JSONException e) {
            // There is no rollback: fields assigned before the failing key keep their values.
            e.printStackTrace();
        }


    }

    /**
     * Before init has parsed advert_channel, advertChannel is null and the channel name is unused.
     * Each of media source and ad position is resolved on its own, in this priority: the value
     * saved by saveMediaSource, then the channel name (only when advert_channel is "api"), then
     * the config file.
     */
    public void getChannelFromLocal(Context context){
        // Saved values default to empty, and an empty value is what lets the next source in the
        // priority win.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SourceName,Context.MODE_PRIVATE);
        String media_source = sharedPreferences.getString("media_source","");
        String ad_position = sharedPreferences.getString("ad_position","");
        String media_source_name = "";
        String ad_position_name = "";
        if("api".equals(advertChannel)){
            // channel name has the form "<media source>__<ad position>"
            String appChannel = ChannelReaderUtil.getChannel(context);
            if(appChannel!=null) {
                String parseArray[] = appChannel.split("__");
                // A name without "__", such as "store", or one like "a__" (trailing empty parts
                // are dropped by split) yields one part, so both names stay empty. With "a__b__c",
                // only "a" and "b" are used.
                if (parseArray.length >= 2) {
                    media_source_name = parseArray[0];
                    ad_position_name = parseArray[1];
                }
            }
        }
        // Worked case: saved "x", channel "m__p" and file "f" give mediaSource "x". With nothing
        // saved, they give "m".
        if(!media_source.equals("")) {
            mediaSource = media_source;
        } else if(!media_source_name.equals("")) {
            mediaSource = media_source_name;
        } else {
            mediaSource = mediaSourceConfig;
        }
        if(!ad_position.equals("")){
            adPosition = ad_position;
        }else if(!ad_position_name.equals("")){
            adPosition = ad_position_name;
        }else {
            adPosition = adPositionConfig;
        }
    }
    /**
     * Each non-empty argument replaces the in-memory value and is persisted with apply, which
     * writes in the background. Null or empty arguments leave both untouched. Before init has
     * stored a Context, the method returns without doing anything.
     */
    public void saveMediaSource(String media_source,String source_channel,String ad_position){
        Context context = currentContext;
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SourceName,Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(media_source)){
            mediaSource = media_source;
            sharedPreferences.edit().putString("media_source",media_source).apply();
        }
        if (!TextUtils.isEmpty(ad_position)){
            adPosition = ad_position;
            sharedPreferences.edit().putString("ad_position",ad_position).apply();
        }
    }

}
