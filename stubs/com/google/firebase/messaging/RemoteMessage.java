package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is not here): a push message
 * made from a Bundle that holds each field under its getter's name without "get" (messageId, from,
 * ttl, ...), the data as a Bundle of strings under "data" and the notification part, when the
 * message has one, as a Bundle under "notification" (its fields named the same way).
 */
public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        Bundle bundle = extras.getBundle("data");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public Notification getNotification() {
        Bundle bundle = extras.getBundle("notification");
        return bundle == null ? null : new Notification(bundle);
    }

    /**
     * These getters read plain keys such as messageId and ttl, unlike Firebase's RemoteMessage,
     * which reads google.-prefixed keys from its Bundle. getPriority also returns the stored int
     * as it is, where Firebase maps a priority string to its PRIORITY constants.
     */
    public String getMessageId() { return extras.getString("messageId"); }
    public String getCollapseKey() { return extras.getString("collapseKey"); }
    public String getFrom() { return extras.getString("from"); }
    public String getSenderId() { return extras.getString("senderId"); }
    public String getMessageType() { return extras.getString("messageType"); }
    public int getOriginalPriority() { return extras.getInt("originalPriority"); }
    public int getPriority() { return extras.getInt("priority"); }
    public long getSentTime() { return extras.getLong("sentTime"); }
    public String getTo() { return extras.getString("to"); }
    public int getTtl() { return extras.getInt("ttl"); }

    /** The notification part of a message. */
    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        @SuppressWarnings({"unchecked", "deprecation"})
        private <T> T value(String key) {
            return (T) bundle.get(key);
        }

        private Uri uri(String key) {
            String text = bundle.getString(key);
            return text == null ? null : Uri.parse(text);
        }

        public String getTitle() { return bundle.getString("title"); }
        public String getBody() { return bundle.getString("body"); }
        public String getIcon() { return bundle.getString("icon"); }
        public Uri getImageUrl() { return uri("imageUrl"); }
        public Uri getLink() { return uri("link"); }
        public String getChannelId() { return bundle.getString("channelId"); }
        public String getTag() { return bundle.getString("tag"); }
        public String getTitleLocalizationKey() { return bundle.getString("titleLocalizationKey"); }
        public String getBodyLocalizationKey() { return bundle.getString("bodyLocalizationKey"); }
        public String[] getBodyLocalizationArgs() { return bundle.getStringArray("bodyLocalizationArgs"); }
        public Integer getNotificationPriority() { return value("notificationPriority"); }
        public Integer getVisibility() { return value("visibility"); }
        public Integer getNotificationCount() { return value("notificationCount"); }
        public String getClickAction() { return bundle.getString("clickAction"); }
        public String getColor() { return bundle.getString("color"); }
        public boolean getDefaultSound() { return bundle.getBoolean("defaultSound"); }
        public String getSound() { return bundle.getString("sound"); }
        public boolean getDefaultLightSettings() { return bundle.getBoolean("defaultLightSettings"); }
        public boolean getDefaultVibrateSettings() { return bundle.getBoolean("defaultVibrateSettings"); }
        public Long getEventTime() { return value("eventTime"); }
        public boolean getLocalOnly() { return bundle.getBoolean("localOnly"); }
        public boolean getSticky() { return bundle.getBoolean("sticky"); }
        public long[] getVibrateTimings() { return bundle.getLongArray("vibrateTimings"); }
        public int[] getLightSettings() { return bundle.getIntArray("lightSettings"); }
        public String getTicker() { return bundle.getString("ticker"); }
    }
}
