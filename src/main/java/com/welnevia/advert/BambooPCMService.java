/*
 * Receives Firebase Cloud Messaging tokens and messages and forwards them to the
 * BambooNotification returned by Advert.getBambooNotification(). onCreate asks FirebaseMessaging
 * for the current token and onNewToken handles refreshes; both store the token in Advert.mFCMToken
 * and pass it on. onMessageReceived logs every message. Only messages with a notification payload
 * go through buildNotification, which packs the fields into a Bundle under a random id and hands
 * it to setFCMData. Messages that carry only data are logged and go no further.
 */
package com.welnevia.advert;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selteto.common.AppConfig;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BambooPCMService extends FirebaseMessagingService {
	private static final String TAG = "BambooPCMService";
	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					if (!task.isSuccessful()) {
						Log.w(TAG, "Fetching FCM registration token failed", task.getException());
						return;
					}
					String token = task.getResult();
					Advert.mFCMToken = token;
					Advert.getBambooNotification().setFCMToken(token);
					// The token goes to the SDK log only when AppConfig.getIsDev() is true.
					if(AppConfig.getInstance().getIsDev()){
						SDKLog.i(TAG, "getFCMToken Complete: "+token);
					}
				});
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Logging comes before any checks, so every incoming message is printed, including its
		// full data map.
		printRemoteMessage(remoteMessage);

		Map<String, String> datas = remoteMessage.getData();
		if (datas.size() > 0) {
			for (Map.Entry<String, String> item : datas.entrySet()) {
				SDKLog.i(TAG, "onMessageReceived: " + item.getKey() + "   " + item.getValue());
			}
		}

		RemoteMessage.Notification notification = remoteMessage.getNotification();
		if (notification != null) {
			printNotification(notification);
			// Any exception while building the bundle is printed and reported through
			// ErrorReporter under "AdvertOverseas", so it does not escape onMessageReceived.
			try {
				buildNotification(remoteMessage);
			} catch (Exception e) {
				e.printStackTrace();
                ErrorReporter.reportException("AdvertOverseas", "BambooPCMService_onMessageReceived", e);
			}
		}
	}

	@Override
	public void onNewToken(String token) {
		// An empty token is ignored, leaving the stored token unchanged.
		if (token.length() <= 0) {
			return;
		}
		if(AppConfig.getInstance().getIsDev()){
			SDKLog.i(TAG, "Refreshed token: " + token);
		}
		Advert.mFCMToken = token;
		Advert.getBambooNotification().setFCMToken(token);
	}

	private void buildNotification(RemoteMessage remoteMessage) {
		// Repeats the null check from onMessageReceived so the method also stands on its own.
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		if (notification == null) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("FCMNotifyId", remoteMessage.getMessageId());
		bundle.putString("FCMNotifyTag", notification.getTag());
		bundle.putString("NotifyTitle", notification.getTitle());
		bundle.putString("NotifyMessage", notification.getBody());
		bundle.putString("ChannelId", notification.getChannelId());
		// The data map is copied into a HashMap because Bundle.putSerializable needs a
		// Serializable value; "NotifyDataMap" holds that copy.
		bundle.putSerializable("NotifyDataMap", new HashMap<String, String>(remoteMessage.getData()));

		String largeIcon = notification.getIcon();
		// The icon name wins; only when it is null or empty does the image URL become "LargeIcon",
		// and with neither value the key is left out.
		if (TextUtils.isEmpty(largeIcon)) {
			Uri image = notification.getImageUrl();
			if (image != null) {
				largeIcon = image.toString();
			}
		}
		if (largeIcon != null) {
			bundle.putString("LargeIcon", largeIcon);
		}
		// The id is drawn from 0 to 99998 for each message, and BambooNotification uses it as the
		// key for buffered bundles.
		int notifyId = new Random().nextInt(99999);
		Advert.getBambooNotification().setFCMData(notifyId, bundle);
	}

	private void printNotification(RemoteMessage.Notification notification) {
		// The try/catch keeps a failure while formatting these fields from affecting message
		// handling.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("RemoteMessage.Notification: \n")
					.append("Icon:      ").append(notification.getIcon()).append("\n")
					.append("ChannelId: ").append(notification.getChannelId()).append("\n")
					.append("Title:     ").append(notification.getTitle()).append("\n")
					.append("Body:      ").append(notification.getBody()).append("\n")
					.append("ImageUrl:  ").append(notification.getImageUrl()).append("\n")
					.append("Link:      ").append(notification.getLink()).append("\n")
					.append("TitleLocalizationKey: ").append(notification.getTitleLocalizationKey()).append("\n")
					.append("BodyLocalizationKey:  ").append(notification.getBodyLocalizationKey()).append("\n")
					.append("NotificationPriority: ").append(notification.getNotificationPriority()).append("\n")
					.append("Visibility:           ").append(notification.getVisibility()).append("\n")
					.append("NotificationCount:    ").append(notification.getNotificationCount()).append("\n")
					.append("ClickAction:          ").append(notification.getClickAction()).append("\n")
					.append("Color:                ").append(notification.getColor()).append("\n")
					.append("DefaultSound:         ").append(notification.getDefaultSound()).append("\n")
					.append("Sound:                ").append(notification.getSound()).append("\n")
					.append("BodyLocalizationArgs: ").append(notification.getBodyLocalizationArgs()).append("\n")
					.append("DefaultLightSettings: ").append(notification.getDefaultLightSettings()).append("\n")
					.append("DefaultVibrateSettings: ").append(notification.getDefaultVibrateSettings()).append("\n")
					.append("EventTime:              ").append(notification.getEventTime()).append("\n")
					.append("LocalOnly:              ").append(notification.getLocalOnly()).append("\n")
					.append("Sticky:                 ").append(notification.getSticky()).append("\n")
					.append("Tag:                    ").append(notification.getTag()).append("\n")
					.append("VibrateTimings:         ").append(notification.getVibrateTimings()).append("\n")
					.append("LightSettings:          ").append(notification.getLightSettings()).append("\n")
					.append("Ticker:                 ").append(notification.getTicker());
			// Written through Log.e, so this diagnostic dump appears at error level, outside
			// SDKLog.
			Log.e(TAG, "printNotification: " + sb.toString() );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void printRemoteMessage(RemoteMessage remoteMessage) {
		// Gathers the message metadata for one multi-line SDKLog entry; unlike printNotification,
		// this method has no try/catch.
		String collapseKey = remoteMessage.getCollapseKey();
		Map customData = remoteMessage.getData();
		String sender = remoteMessage.getFrom();
		String senderId = remoteMessage.getSenderId();
		String messageId = remoteMessage.getMessageId();
		String type = remoteMessage.getMessageType();
		int originPriority = remoteMessage.getOriginalPriority();
		int priority = remoteMessage.getPriority();
		long sentTime = remoteMessage.getSentTime();
		String destination = remoteMessage.getTo();
		int ttl = remoteMessage.getTtl();

		StringBuilder sb = new StringBuilder();
		sb.append("RemoteMessage {\n")
				.append("collapseKey:    ").append(collapseKey).append("\n")
				.append("customData:    ").append(customData).append("\n")
				.append("sender:        ").append(sender).append("\n")
				.append("senderId:      ").append(senderId).append("\n")
				.append("messageId:     ").append(messageId).append("\n")
				.append("messageType:   ").append(type).append("\n")
				.append("originPriority:").append(originPriority).append("\n")
				.append("priority:      ").append(priority).append("\n")
				.append("sentTime:      ").append(sentTime).append("\n")
				.append("destination:   ").append(destination).append("\n")
				.append("ttl:           ").append(ttl).append("}\n");
		SDKLog.i(TAG, sb.toString());
	}


}
