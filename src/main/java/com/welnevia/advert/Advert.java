/*
 * getBambooNotification builds the shared instance on its first call; because it is synchronized,
 * simultaneous first calls still share one. mFCMToken is a bare public field.
 */
package com.welnevia.advert;

/**
 * The advert hub. Only its FCM part is here: the last push token and the process-wide
 * BambooNotification that holds the token and notification data for the game.
 */
public class Advert {
	public static String mFCMToken;

	private static BambooNotification bambooNotification;

	public static synchronized BambooNotification getBambooNotification() {
		if (bambooNotification == null) {
			bambooNotification = new BambooNotification();
		}
		return bambooNotification;
	}
}
