/*
 * Two separate callbacks: onFcmToken for each token, and onNotificationData for each notification
 * with its id and Bundle.
 */
package com.welnevia.listener;

import android.os.Bundle;

/**
 * The game's receiver for FCM pushes: the registration token, and each notification message as
 * the Bundle BambooPCMService builds, under the id it was given.
 */
public interface FCMNotificationListener {
	void onFcmToken(String token);

	void onNotificationData(int id, Bundle data);
}
