/*
 * Reads the Google Play install referrer and reports each distinct payload once. attribution
 * stores the context, Advert and listener, builds an InstallReferrerClient and a Timer, and calls
 * connection. When the client is ready and answers OK, the ReferrerDetails are fetched inside a
 * BambooTask task and passed to report; a client that is not ready, or a dropped service, goes to
 * reconnection, which re-runs connection after 10 seconds. report turns the details into JSON,
 * records it in the "WelneVia" shared preferences, sends a "bamboo_install_referrer" event through
 * advert, and calls distributeReferrer, which parses the referrer query string and hands it to the
 * listener as JSON.
 */
package com.welnevia.advert;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.welnevia.listener.AdvertListener;
import com.selteto.common.BambooTask;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.helper.JSONHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AttributionGooglePlay {
	private static final String TAG = "AttributionGooglePlay";

	private Advert advert;
	private Context context;
	private InstallReferrerClient referrerClient;
	/**
	 * Used only for delayed retries; report cancels it and sets it to null on the first successful
	 * fetch.
	 */
	private Timer timer;
	private AdvertListener listener;
	/**
	 * Counts scheduled reconnects and is reset to 0 once the cap in reconnection is passed.
	 */
	private int retryCount = 0;

	/**
	 * Each call replaces the stored context, advert and listener and builds a new client and
	 * timer.
	 */
	public void attribution(Context context, Advert advert, AdvertListener listener) {
		this.listener = listener;
		this.context = context;
		this.advert = advert;
		this.timer = new Timer();
		this.referrerClient = InstallReferrerClient.newBuilder(context).build();
		this.connection(context, advert);
	}

	private void connection(final Context context, final Advert advert) {
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				SDKLog.i(TAG,"onInstallReferrerSetupFinished:" + responseCode);
				// A client that is not ready is retried whatever responseCode says.
				if(!referrerClient.isReady()) {
					reconnection();
					return;
				}
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established
						// 连接成功，上报install referrer
						BambooTask.addATask(() -> {
							// Runs inside the task given to BambooTask.addATask; the finally block
							// closes the client whether report succeeds or throws.
							try {
								ReferrerDetails response = referrerClient.getInstallReferrer();
								report(context, advert, response);
							} catch (Exception e) {
								e.printStackTrace();
								ErrorReporter.reportException("AdvertOverseas", "InstallReferrerSetupFinished", e);
								timer.cancel();
							} finally {
								// 关闭连接
								referrerClient.endConnection();
							}
						});
						break;
					// This case has no break, so FEATURE_NOT_SUPPORTED gets the same handling as
					// SERVICE_UNAVAILABLE; a code that matches no case leaves the client and timer
					// as they are.
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app.
						// API 并不支持当前的 Play Store app
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection couldn't be established.
						// 无法建立链接
						referrerClient.endConnection();
						timer.cancel();
						break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
				reconnection();
			}
		});
	}

	private void reconnection(){
		// Worked count: retryCount climbs from 0 to 11 over 11 reconnects spaced 10000 ms apart;
		// the twelfth call sees 11 > 10, closes the client and stops the timer.
		if(retryCount>10){
			retryCount = 0;
			referrerClient.endConnection();
			timer.cancel();
			return;
		}
		retryCount += 1;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				//重连操作
				connection(context, advert);
			}
		}, 10000);
	}

	private void report(Context context, Advert advert, ReferrerDetails referrerDetails) {
		// Cancelling here stops a pending reconnect from opening another connection after a
		// successful fetch.
		if(timer != null){
			//停止计时器
			timer.cancel();
			timer = null;
		}
		String referrer = referrerDetails.getInstallReferrer();
		String appVersion = referrerDetails.getInstallVersion();
		boolean isGooglePlayInstant = referrerDetails.getGooglePlayInstantParam();
		long referrerClickTime = referrerDetails.getReferrerClickTimestampSeconds();
		long appInstallTime = referrerDetails.getInstallBeginTimestampSeconds();
		long referrerClickTimeServer  = referrerDetails.getReferrerClickTimestampServerSeconds();
		long appInstallTimeServer = referrerDetails.getInstallBeginTimestampServerSeconds();

		try {
			JSONObject props = new JSONObject();
			props.put("referrer", referrer);
			props.put("instant_param", isGooglePlayInstant);
			props.put("install_version", appVersion);
			props.put("click_seconds", referrerClickTime);
			props.put("click_server_seconds", referrerClickTimeServer);
			props.put("begin_seconds", appInstallTime);
			props.put("begin_server_seconds", appInstallTimeServer);
			String installReferrer = props.toString();

			long nowTime = System.currentTimeMillis();
			SharedPreferences sharedPrefs = context.getSharedPreferences("WelneVia", Context.MODE_PRIVATE);
			boolean isExist = false;
			// Every value in the "WelneVia" prefs is compared with this JSON string. The event
			// and the referrer callback fire only the first time a given payload is seen. The key
			// is the current millis, so each new payload gets its own entry.
			for(Map.Entry<String, ?> entry : sharedPrefs.getAll().entrySet()){
				if(installReferrer.equals(entry.getValue())){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				sharedPrefs.edit().putString(String.valueOf(nowTime), installReferrer).apply();
				advert.taEvent("bamboo_install_referrer", props);
				distributeReferrer(referrer);
			}
			// The payload is logged whether or not it was new; exceptions are printed and
			// swallowed, so in that case the listener gets nothing.
			SDKLog.i(TAG, "report: " + props);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void distributeReferrer(String referrer){
		if(referrer == null){
			return;
		}
		// Example: "utm_source=google-play&utm_medium=organic" yields two pairs and is dropped
		// below, while adding "&c=x" gives three pairs and is forwarded; pieces without "=" are
		// skipped, and "a=b=c" keeps only "b" as the value of "a".
		String[] params = referrer.split("&");
		if(params.length <=0 ){
			return;
		}
		HashMap<String, String> referrerMap = new HashMap<>();
		for(String param : params){
			String[] kv = param.split("=");
			if(kv.length >= 2){
				referrerMap.put(kv[0], kv[1]);
			}
		}
		if(referrerMap.size() <= 0){
			return;
		}
		if(referrerMap.size() == 2) {
			String source = referrerMap.get("utm_source");
			String medium = referrerMap.get("utm_medium");
			if("google-play".equals(source) && "organic".equals(medium)){
				return;
			}
		}
		// HashMap order is unspecified, so the keys may appear in any order in the JSON.
		JSONHelper helper = new JSONHelper();
		for(Map.Entry<String, String> entry : referrerMap.entrySet()){
			helper.put(entry.getKey(), entry.getValue());
		}
		this.callback(helper.toString());
	}

	/**
	 * Nothing is sent for a null or empty string, or when no listener was given.
	 */
	private void callback(String referrer){
		if(referrer == null || referrer.length() <= 0){
			return;
		}
		if(listener != null){
			listener.onComplete("Referrer", referrer);
		}
	}
}
