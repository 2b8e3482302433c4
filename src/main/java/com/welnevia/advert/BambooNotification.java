/*
 * Holds the FCM token and notification bundles until a listener is set, then replays them to it;
 * after that, setFCMToken and setFCMData pass their values straight to the listener. All three
 * methods are synchronized on the instance, so buffering and replay cannot interleave.
 */
package com.welnevia.advert;

import android.os.Bundle;

import com.welnevia.listener.FCMNotificationListener;

import java.util.HashMap;
import java.util.Map;

public class BambooNotification {
	private static final String TAG = "BambooNotification";

	private FCMNotificationListener fcmNotificationListener;
	private String fcmToken;
	private HashMap<Integer, Bundle> fcmNotifyMap;

	public synchronized void setFCMNotificationListener(FCMNotificationListener listener) {
		if (listener == null) {
			return;
		}
		this.fcmNotificationListener = listener;
		// Only the latest undelivered token is kept, and it is cleared after delivery so it is
		// never replayed twice.
		if (this.fcmToken != null) {
			this.fcmNotificationListener.onFcmToken(fcmToken);
			this.fcmToken = null;
		}
		if (this.fcmNotifyMap != null && this.fcmNotifyMap.size() > 0) {
			for (Map.Entry<Integer, Bundle> entry : fcmNotifyMap.entrySet()) {
				this.fcmNotificationListener.onNotificationData(entry.getKey(), entry.getValue());
			}
			this.fcmNotifyMap.clear();
		}
	}

	public synchronized void setFCMToken(String token) {
		if (this.fcmNotificationListener != null) {
			this.fcmNotificationListener.onFcmToken(token);
		} else {
			this.fcmToken = token;
		}
	}

	public synchronized void setFCMData(int id, Bundle bundle) {
		if (this.fcmNotificationListener != null) {
			this.fcmNotificationListener.onNotificationData(id, bundle);
		} else {
			if (this.fcmNotifyMap == null) {
				this.fcmNotifyMap = new HashMap<>();
			}
			// Buffered bundles are keyed by id, so a later bundle with the same id replaces the
			// earlier one; replay order follows the HashMap.
			this.fcmNotifyMap.put(id, bundle);
		}
	}
}
