/*
 * Bridges the app's analytics calls to the Adjust SDK. applicationCreate loads a map from internal
 * event names to Adjust event tokens out of the adjust_event.json asset, configures and starts
 * Adjust, and registers activity lifecycle callbacks that pass deep links, resume and pause on to
 * Adjust. taEvent sends only events found in that map and adds revenue for payments.
 * setSuperProperties and taLogin add session callback parameters. The distinct id stored by
 * setSuperProperties is applied at start only if it was set before applicationCreate runs.
 */
package com.welnevia.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.welnevia.AdvertInterface;
import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.WelneViaListener;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.model.BBPresetProperties;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustAdvert implements AdvertInterface {

    private static final String TAG = "AdjustAdvert";
    /**
     * Filled from the asset in applicationCreate; while it is empty, or if the asset can't be
     * read, every event is dropped.
     */
    HashMap<String, String> eventNameMap = new HashMap<>();
    /**
     * Kept from the super properties so applicationCreate can add it as a session parameter before
     * Adjust.onCreate.
     */
    private String taDistinctId = "";

    @Override
    public void init(Context context, WelneViaListener<Void> listener) {

    }

    @Override
    public void setSuperProperties(JSONObject superProperties) {
        if (null != superProperties) {
            try {
                // distinct_id is only stored here, while ta_distinct_id and ta_account_id below
                // are added to Adjust at once; a JSONException on one key skips the keys after it.
                if (superProperties.has("distinct_id")) {
                    taDistinctId = superProperties.getString("distinct_id");
                    Log.d("adjust", "adjust init taDistinctId" + taDistinctId);
                }
                if (superProperties.has("ta_distinct_id")) {
                    String valueDistinctId = superProperties.getString("ta_distinct_id");
                    Adjust.addSessionCallbackParameter("ta_distinct_id", valueDistinctId);
                    Log.d("adjust", "adjust ta_distinct_id" + valueDistinctId);
                }
                if (superProperties.has("ta_account_id")) {
                    String valueAccountId = superProperties.getString("ta_account_id");
                    Adjust.addSessionCallbackParameter("ta_account_id", valueAccountId);
                    Log.d("adjust", "adjust ta_account_id" + valueAccountId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void taEvent(String eventName, JSONObject properties) {
        // Names with no token in the map are ignored.
        String token = eventNameMap.get(eventName);
        if (token != null) {
            AdjustEvent event = new AdjustEvent(token);
            // Matches any name containing bamboo_pay_success. money is divided by 100.0, so 1299
            // with USD gives revenue 12.99 USD; if either field is missing, the event is still
            // tracked without revenue.
            if (eventName.contains("bamboo_pay_success")) {
                //支付成功上报
                try {
                    double money = properties.getInt("money") / 100.0;
                    String currency = properties.getString("currency");
                    event.setRevenue(money, currency);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Adjust.trackEvent(event);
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
        // Uses the same session parameter key that setSuperProperties uses for ta_account_id.
        Adjust.addSessionCallbackParameter("ta_account_id", accountId);
    }

    @Override
    public void taLogout() {

    }

    @Override
    public void applicationCreate(Context context, AdvertListener listener) {

        try {
            // Lines are joined without separators and each top-level key maps to its token string;
            // a parse failure keeps any entries already put in the map.
            try (InputStream inputStream = context.getAssets().open("adjust_event.json");
                 BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder message = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    message.append(line);
                }
                JSONObject jsonObject = new JSONObject(message.toString());
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    eventNameMap.put(key, jsonObject.getString(key));
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        String token = AppConfig.getInstance().getAdjustToken();
        // Debug logging selects the sandbox environment; otherwise production is used.
        String environment = AppConfig.getInstance().isLogDebug() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, token, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setNeedsCost(true);
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                SDKLog.i(TAG, "launchReceivedDeeplink: " + uri);
                if (Adjust.getAttribution() != null) {
                    SDKLog.i(TAG, "launchReceivedDeeplink AdjustAttribution: " + Adjust.getAttribution().toString());
                }
                // Returning true lets the SDK open the deferred deep link itself; this handler
                // only logs it.
                return true;
            }
        });
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                SDKLog.i(TAG, "onAttributionChanged: " + adjustAttribution);
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                SDKLog.i(TAG, "onFinishedEventTrackingSucceeded: " + adjustEventSuccess);
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                SDKLog.i(TAG, "onFinishedEventTrackingFailed: " + adjustEventFailure);
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                SDKLog.i(TAG, "onFinishedSessionTrackingSucceeded: " + adjustSessionSuccess);
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                SDKLog.i(TAG, "onFinishedSessionTrackingFailed: " + adjustSessionFailure);
            }
        });
        // Added before Adjust.onCreate, and only if setSuperProperties already supplied a
        // distinct_id.
        if (!taDistinctId.equals("")) {
            Adjust.addSessionCallbackParameter("ta_distinct_id", taDistinctId);
        }
        Adjust.onCreate(config);

        // Resume and pause are forwarded to Adjust.onResume and Adjust.onPause, which drive its
        // session tracking.
        Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Intent intent = activity.getIntent();

                Uri uri = intent.getData();
                SDKLog.i(TAG, "onActivityCreated: " + uri);
                // A launch URI is sent to the listener as
                // {"sdk_source":"adjust","deepLink":{"status":1,"deepLinkData":<uri>}} with the
                // type DeepLink.
                if (uri != null) {
                    try {
                        JSONObject deeplink_json = new JSONObject();
                        deeplink_json.put("status", 1);
                        deeplink_json.put("deepLinkData", uri.toString());

                        JSONObject allInfo = new JSONObject();
                        allInfo.put("sdk_source", "adjust");
                        allInfo.put("deepLink", deeplink_json);
                        listener.onComplete("DeepLink", allInfo.toString());
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                // Called even when the intent has no data, so the URI passed here may be null.
                Adjust.appWillOpenUrl(uri, activity.getApplicationContext());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                SDKLog.i(TAG, "onActivityResumed");
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                SDKLog.i(TAG, "onActivityPaused");
                Adjust.onPause();
            }
        });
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

    }

    @Override
    public void setFCMNotificationListener(FCMNotificationListener listener) {

    }

    @Override
    public BBPresetProperties getBBPresetProperties() {
        return null;
    }
}
