/*
 * Bridges the app's analytics calls to the AppsFlyer SDK. applicationCreate builds and starts the
 * shared AppsFlyerLib instance. taEvent then turns internal event names into AppsFlyer event names
 * and value maps before logging them. initAppsFlyer registers conversion and deep-link callbacks
 * that send attribution and deep-link data back as JSON strings through the AdvertListener. The
 * instance and the application context are shared state set only by applicationCreate, so taEvent
 * and acceptAgreement do nothing until it has run with a non-empty dev key.
 */
package com.welnevia.advert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.welnevia.AdvertInterface;
import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.WelneViaListener;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.model.BBPresetProperties;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AFAdvert implements AdvertInterface {

    private static final String TAG = "AFAdvert";
    /**
     * Application context captured in applicationCreate and passed to each logEvent call; it is
     * null until then.
     */
    private Context context;
    /**
     * Stays null if applicationCreate has not run or the dev key is empty; every use checks it
     * first.
     */
    private AppsFlyerLib appsflyerInstance = null;

    @Override
    public void init(Context context, WelneViaListener<Void> listener) {

    }

    @Override
    public void setSuperProperties(JSONObject superProperties) {

    }

    @Override
    public void taEvent(String eventName, JSONObject properties) {
        // An empty name means nothing is logged; a case leaves it empty to skip reporting, as the
        // role-upgrade case does outside levels 1 to 8.
        String afEventName = "";
        // Stays null for bamboo_addiction and for ad_ events, which are logged with no values.
        Map<String, Object> eventValues = null;
        switch (eventName){
            case "bamboo_account_register" :  {//注册
                eventValues = new HashMap<>();
                // optString falls back to an empty string, so a missing open_id is sent as empty
                // rather than throwing.
                eventValues.put("open_id", properties.optString("open_id",""));
                afEventName = "af_complete_registration";
                break;
            }

            case "bamboo_account_login" :{ //登录
                eventValues = new HashMap<>();
                eventValues.put("open_id", properties.optString("open_id",""));
                afEventName = "af_account_login";
                break;
            }

            case "bamboo_role_enter" :
            case "bamboo_role_create" : {
                String role_id = properties.optString("role_id","");
                String server_id = properties.optString("server_id","");
                eventValues = new HashMap<>();
                eventValues.put("role_id", role_id);
                eventValues.put("server_id", server_id);
                // Both role events keep their internal names as the AppsFlyer event name.
                afEventName = eventName;
                break;
            }
            case "bamboo_pay_success": {
                String item_id = "";
                int money = 0;
                String currency = "";
                String order_id = "";
                // The first missing field stops the reads, so it and every field after it keep
                // their defaults (empty string or 0), and the purchase is still logged.
                try {
                    item_id = properties.getString("item_id");
                    money = properties.getInt("money");
                    currency = properties.getString("currency");
                    order_id = properties.getString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // money is divided by 100 for af_revenue: 1299 gives 12.99f, and a missing money
                // gives 0.0f.
                float revenue = money / 100f;

                eventValues = new HashMap<>();
                eventValues.put("af_content_id", item_id);//用户购买的物品SKU
                eventValues.put("af_revenue", revenue);//收入的现金金额
                eventValues.put("af_currency", currency);//收入的货币类型
                eventValues.put("af_order_id", order_id);//购买的订单号。

                afEventName = "af_purchase";
                break;
            }
            case "bamboo_role_upgrade": { //角色升级
                String role_id = "";
                String server_id = "";
                String role_level = "";
                try {
                    role_id = properties.getString("role_id");
                    server_id = properties.getString("server_id");
                    role_level = properties.getString("role_level");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                eventValues = new HashMap<>();
                eventValues.put("role_id", role_id);
                eventValues.put("server_id", server_id);
                eventValues.put("role_level", role_level);

                //上报角色等级1-8
                int roleLevel = 0;
                try {
                    roleLevel = Integer.parseInt(role_level);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (roleLevel > 8 || roleLevel <= 0){
                    afEventName = "";
                }else {
                    // The raw string is appended: "3" gives bamboo_role_upgrade_lv3, but "03"
                    // passes the range check as 3 and gives bamboo_role_upgrade_lv03.
                    afEventName = eventName + "_lv" +role_level;
                }

                break;
            }
            case "retention2":
            case "retention3":
            case "retention7": {
                // Retention events pass through under their own names with only open_id attached.
                String open_id  =  properties.optString("open_id","");

                eventValues = new HashMap<>();
                eventValues.put("open_id", open_id);

                afEventName = eventName;
                break;
            }
            case "bamboo_addiction": {
                afEventName = eventName;
                break;
            }
            // Raised by the start error callback in applicationCreate, with the error code and
            // description carried in msg.
            case "af_start_error": {
                eventValues = new HashMap<>();
                eventValues.put("msg", properties.optString("msg", ""));
                afEventName = eventName;
                break;
            }
            default: {
                // Any other name is dropped unless it starts with ad_, in which case it is logged
                // unchanged with no values.
                if (!eventName.startsWith("ad_")){
                    return;
                } else {
                    afEventName = eventName;
                }
                break;
            }
        }
        // Events are logged only once applicationCreate has set the instance; earlier events are
        // lost, not queued.
        if (!afEventName.equals("")){
            if (appsflyerInstance != null) {
                appsflyerInstance.logEvent(context, afEventName, eventValues);
            }
        }
    }

    @Override
    public void taDeviceSet(JSONObject properties) {

    }

    @Override
    public void taUserSetOnce(JSONObject properties) {

    }

    @Override
    public void taUserSet(JSONObject properties) {

    }

    @Override
    public void taUserUnSet(String... name) {

    }

    @Override
    public void taUserAdd(JSONObject properties) {

    }

    @Override
    public void taUserDelete() {

    }

    @Override
    public void timeEvent(String eventName) {

    }

    @Override
    public void taCalibrateTime(long timestamp) {

    }

    @Override
    public void taLogin(String accountId) {

    }

    @Override
    public void taLogout() {

    }

    @Override
    public void applicationCreate(Context context, AdvertListener listener) {
        // Only the application context is stored, but the caller's context still goes to
        // initAppsFlyer and start.
        this.context = context.getApplicationContext();
        // Callbacks are registered before start; a null result, when no dev key is configured,
        // skips start entirely.
        appsflyerInstance = initAppsFlyer(context, listener);
        if (appsflyerInstance != null){
            String key = AppConfig.getInstance().getAppsflyerDevKey();
            appsflyerInstance.start(context, key,new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError(int code, String description) {
                    JSONObject propertiesJSONObj = new JSONObject();
                    try {
                        propertiesJSONObj.put("msg", "code:" + code + " desc:" + description);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    taEvent("af_start_error", propertiesJSONObj);
                    Log.d("appsflyer", "Launch failed to be sent:\n" +
                            "Error code: " + code + "\n"
                            + "Error description: " + description);
                }
            });
        }
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void activeAttribution(Activity activity) {

    }

    @Override
    public void initAttribution(Activity activity) {

    }

    @Override
    public void acceptAgreement(Activity activity, WelneViaListener<Void> listener) {
        if (appsflyerInstance != null) {
            // Ties the AppsFlyer customer user id to the device id once the agreement is accepted;
            // does nothing if the SDK was not set up.
            appsflyerInstance.setCustomerUserId(DeviceInfo.getDeviceId());
        }
    }

    /**
     * Returns the shared AppsFlyerLib after init and the deep-link subscription, or null when the
     * dev key is empty; starting it is left to the caller.
     */
    public AppsFlyerLib initAppsFlyer(Context context, final AdvertListener listener) {
        String afKey = AppConfig.getInstance().getAppsflyerDevKey();

        if (!TextUtils.isEmpty(afKey)) {
            AppsFlyerLib conversionTracker = AppsFlyerLib.getInstance();
            conversionTracker.init(afKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    Log.d(TAG, "onConversionDataSuccess: " + conversionData);
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d(TAG, "onConversionDataFail:" + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                        Log.d(TAG, "onAppOpenAttribution Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    }
                    // Every attribution entry is copied into a JSON object tagged
                    // sdk_source=appsflyer and sent to the listener with the type
                    // AppOpenAttribution.
                    JSONHelper af = new JSONHelper();
                    for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                        af.put(entry.getKey(), entry.getValue());
                    }
                    af.put("sdk_source", "appsflyer");
                    listener.onComplete("AppOpenAttribution", af.toString());
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d(TAG, "onAttributionFailure:" + errorMessage);
                }
            }, context);
            conversionTracker.subscribeForDeepLink(new DeepLinkListener() {
                @Override
                public void onDeepLinking(DeepLinkResult deepLinkResult) {
                    // The click event is read only when a deep link object exists, so not-found
                    // results log null instead of throwing.
                    Log.d(TAG, "onDeepLinking: " + (deepLinkResult.getDeepLink() != null ? deepLinkResult.getDeepLink().getClickEvent() : null));
                    try {
                        // Only a found deep link is forwarded, as
                        // {"sdk_source":"appsflyer","deepLink":{"status":1,"deepLinkData":<click
                        // event>}} with the type DeepLink; other statuses are only logged.
                        if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND) {
                            JSONObject deeplink_json = new JSONObject();
                            deeplink_json.put("status", 1);
                            deeplink_json.put("deepLinkData", deepLinkResult.getDeepLink().getClickEvent());

                            JSONObject allInfo = new JSONObject();
                            allInfo.put("sdk_source","appsflyer");
                            allInfo.put("deepLink",deeplink_json);
                            listener.onComplete("DeepLink", allInfo.toString());
                        }
                    } catch (JSONException je) {
                        // A failure while building the JSON is rethrown unchecked instead of being
                        // ignored.
                        throw new RuntimeException(je);
                    }
                }
            });
            return conversionTracker;
        }
        return null;
    }

    @Override
    public void setFCMNotificationListener(FCMNotificationListener listener) {
    }

    @Override
    public BBPresetProperties getBBPresetProperties() {
        return null;
    }
}
