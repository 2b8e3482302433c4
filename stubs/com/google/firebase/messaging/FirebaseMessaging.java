package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

/**
 * Stand-in for the Firebase Cloud Messaging client (it needs Google Play services, which are not
 * here): getToken() answers with a registration token of its own making, random and kept for the
 * life of the process.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * The token is made here at random and never fetched, unlike Firebase, whose token comes from
     * the FCM servers.
     */
    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return new Task<>(token, null);
    }
}
