/*
 * Reads the same app_config.json asset into a static, flattened map from key to value and answers
 * lookups through getConfig. init builds a temporary instance whose readConfig loads the file once
 * per process. It then resolves source channel, media source and ad position from saved
 * preferences, the install channel name and the map. getConfig returns those three resolved values
 * ahead of the map when they are non-empty, and any other name is a plain map lookup.
 */
package com.selteto.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.selteto.common.channel.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigTwo {
    private static final String TAG = "AppConfig";

    /**
     * Keys as spelled in app_config.json, for passing to getConfig. Because of flattening, a
     * nested key is looked up by its own name alone.
     */
    public static final String SDK_CHANNEL = "sdk_channel";
    public static final String LOG_DEBUG = "is_log_debug";
    public static final String CLOSE_PAY = "is_close_pay";
    public static final String CLOSE_REGISTER = "is_close_register";
    public static final String SOURCE_CHANNEL = "source_channel";
    public static final String MEDIA_SOURCE = "media_source";
    public static final String AD_POSITION = "ad_position";
    public static final String APP_ID = "app_id";
    public static final String CHANNEL_APP_ID = "channel_app_id";
    public static final String CHANNEL_APP_KEY = "channel_app_key";
    public static final String MERCHANT_ID = "channel_merchant_id";
    public static final String TA_APP_ID = "ta_app_id";
    public static final String TA_SERVER_URL = "ta_server_url";
    public static final String BA_APP_KEY = "ba_app_key";
    public static final String BA_APP_ID = "ba_app_id";
    public static final String BA_SERVER_URL = "ba_server_url";
    public static final String GM_API_URL = "gm_api_url";
    public static final String FACEBOOK_APP_ID = "facebook_app_id";
    public static final String FIREBASE_APP_ID = "firebase_app_id";
    public static final String APPSFLYER_DEV_KEY = "appsflyer_dev_key";
    public static final String LOG_URL = "log_url";
    public static final String ENABLE_MOBILE_LOGIN = "enable_mobile_login";
    public static final String ENABLE_EMAIL_ACCOUNT = "enable_email_login";
    public static final String VERIFY_EMAIL_CODE = "verify_email_code";
    public static final String AI_HELPER_KEY = "ai_helper_key";
    public static final String AI_HELPER_ID = "ai_helper_id";
    public static final String AI_HELPER_ROBOT = "ai_helper_robot";
    public static final String IS_FAST_LOGIN = "is_fast_login";
    public static final String RENRALIX_TIME_ZONE = "renralix_time_zone";
    public static final String GA_APP_KEY = "ga_app_key";
    public static final String GA_SECRET_ID = "ga_secret";
    public static final String TENJIN_APP_KEY = "tenjin_app_key";
    public static final String APP_STORE = "app_store";
    public static final String IS_DEV = "is_dev";
    public static final String IS_OVERSEAS = "is_over_sea";
    public static final String PAY_TEST = "is_pay_test";
    public static final String OPEN_AUTH = "is_open_auth";

    /**
     * Static, so the guard and the map are shared by every instance, and the read runs once
     * however many instances init creates.
     */
    private static boolean isInit = false;
    /**
     * Holds JSON leaf values as org.json returns them, such as String, Boolean, numbers or
     * JSONObject.NULL, so callers of getConfig must check the type.
     */
    private static HashMap<String, Object> mConfigMap = new HashMap<>();
    /**
     * Null until init, and they can stay null when no source provides a string.
     */
    private static String mediaSource = null;
    private static String sourceChannel = null;
    private static String adPosition = null;
    private static final String SourceName = "local_source";
    public static void init(Context context){
        AppConfigTwo appConfig = new AppConfigTwo();
        appConfig.readConfig(context);
    }
    /**
     * Before init, the overrides are null and the map is empty, so every lookup returns null. If
     * the channel name gives media source "m", getConfig("media_source") returns "m" even when the
     * file has another value. An empty resolved value falls through to the map.
     */
    public static Object getConfig(String name){
        if (name == null)
            return null;
        switch (name) {
            case SOURCE_CHANNEL:
                if (notEmpty(sourceChannel))
                    return sourceChannel;
                break;
            case MEDIA_SOURCE:
                if (notEmpty(mediaSource))
                    return mediaSource;
                break;
            case AD_POSITION:
                if (notEmpty(adPosition))
                    return adPosition;
                break;
        }
        return mConfigMap.get(name);
    }
    private static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }

    private void readConfig(Context context){
        Log.d(TAG, "init: " + isInit);
        if (isInit) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream;
        try {
            AssetManager am = context.getAssets();
            inputStream = am.open("app_config.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            // JSON errors are caught inside parserConfig, so resolution below still runs with
            // whatever reached the map.
            parserConfig(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when the asset is missing, so the channel name and saved values still apply
        // with an empty map.
        getChannelFromLocal(context);
        isInit = true;
    }

    private void parserConfig(String confStr) {
        try {
            JSONObject jsonObject = new JSONObject(confStr);
            parserJSONObj(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // flattens nested objects and arrays into mConfigMap
    private void parserJSONObj(JSONObject jsonObject) {
        // Keys of nested objects lose their parent name, and a key seen again overwrites the
        // earlier entry. For {"a":{"x":1},"x":2}, the map keeps only the x visited last.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object obj = jsonObject.opt(key);
            if (obj instanceof JSONObject) {
                parserJSONObj((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                parserJSONArr((JSONArray) obj);
            } else {
                mConfigMap.put(key, obj);
            }
        }
    }

    /**
     * Objects and arrays inside arrays are flattened the same way. Scalar elements have no key to
     * store under, so they are logged and dropped: for [1,2] nothing reaches the map.
     */
    private void parserJSONArr(JSONArray jsonArr) {
        int len = jsonArr.length();
        for (int i = 0; i < len; i++) {
            Object obj = jsonArr.opt(i);
            if (obj instanceof JSONObject) {
                parserJSONObj((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                parserJSONArr((JSONArray) obj);
            } else {
                SDKLog.e(TAG, "app_config.json error");
            }
        }
    }

    private void getChannelFromLocal(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SourceName, Context.MODE_PRIVATE);
        String media_source = sharedPreferences.getString(MEDIA_SOURCE,"");
        String ad_position = sharedPreferences.getString(AD_POSITION,"");
        String source_channel_cur = "";
        String media_source_cur = "";
        String ad_position_cur = "";
        // channel name has the form "<source channel>_<media source>_<ad position>"
        String appChannel = ChannelReaderUtil.getChannel(context);
        if(appChannel!=null) {
            // "ch_ms_ap" gives all three parts, and "ch" alone sets only the source channel. Parts
            // after the third, as in "a_b_c_d", are ignored.
            String parseArray[] = appChannel.split("_");

            if(parseArray.length>=1)
                source_channel_cur = parseArray[0];
            if(parseArray.length>=2)
                media_source_cur = parseArray[1];
            if(parseArray.length>=3)
                ad_position_cur = parseArray[2];
        }

        // The file value is used only if it is a String, so a numeric source_channel in the file
        // resolves to null.
        if(!source_channel_cur.equals(""))
            sourceChannel = source_channel_cur;
        else
            sourceChannel = mConfigMap.get(SOURCE_CHANNEL) instanceof String
                    ? (String)mConfigMap.get(SOURCE_CHANNEL) : null;

        if(!media_source.equals(""))
            mediaSource = media_source;
        else if(!source_channel_cur.equals(""))
            mediaSource = media_source_cur;
        else
            mediaSource = mConfigMap.get(MEDIA_SOURCE) instanceof String
                    ? (String)mConfigMap.get(MEDIA_SOURCE) : null;

        // Priority for ad position: saved preference, then the third channel part, then a String
        // from the file.
        if(!ad_position.equals(""))
            adPosition = ad_position;
        else if(!ad_position_cur.equals(""))
            adPosition = ad_position_cur;
        else
            adPosition = mConfigMap.get(AD_POSITION) instanceof String
                    ? (String)mConfigMap.get(AD_POSITION) : null;
    }

    /**
     * Touches only static state, so any instance affects what getConfig returns next. Saved values
     * outrank the channel name the next time readConfig runs in a new process, and empty strings
     * leave both the value and the preference unchanged.
     */
    public void saveMediaSource(Context context, String media_source, String ad_position){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SourceName,Context.MODE_PRIVATE);
        if(!media_source.equals("")){
            mediaSource = media_source;
            sharedPreferences.edit().putString(MEDIA_SOURCE,media_source).apply();
        }
        if(!ad_position.equals("")){
            adPosition = ad_position;
            sharedPreferences.edit().putString(AD_POSITION,ad_position).apply();
        }
    }

}
