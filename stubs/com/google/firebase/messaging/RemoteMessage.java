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
        private final Bundle n;

        Notification(Bundle bundle) {
            this.n = bundle;
        }

        @SuppressWarnings({"unchecked", "deprecation"})
        private <T> T value(String key) {
            return (T) n.get(key);
        }

        private Uri uri(String key) {
            String s = n.getString(key);
            return s == null ? null : Uri.parse(s);
        }

        public String getTitle() { return n.getString("title"); }
        public String getBody() { return n.getString("body"); }
        public String getIcon() { return n.getString("icon"); }
        public Uri getImageUrl() { return uri("imageUrl"); }
        public Uri getLink() { return uri("link"); }
        public String getChannelId() { return n.getString("channelId"); }
        public String getTag() { return n.getString("tag"); }
        public String getTitleLocalizationKey() { return n.getString("titleLocalizationKey"); }
        public String getBodyLocalizationKey() { return n.getString("bodyLocalizationKey"); }
        public String[] getBodyLocalizationArgs() { return n.getStringArray("bodyLocalizationArgs"); }
        public Integer getNotificationPriority() { return value("notificationPriority"); }
        public Integer getVisibility() { return value("visibility"); }
        public Integer getNotificationCount() { return value("notificationCount"); }
        public String getClickAction() { return n.getString("clickAction"); }
        public String getColor() { return n.getString("color"); }
        public boolean getDefaultSound() { return n.getBoolean("defaultSound"); }
        public String getSound() { return n.getString("sound"); }
        public boolean getDefaultLightSettings() { return n.getBoolean("defaultLightSettings"); }
        public boolean getDefaultVibrateSettings() { return n.getBoolean("defaultVibrateSettings"); }
        public Long getEventTime() { return value("eventTime"); }
        public boolean getLocalOnly() { return n.getBoolean("localOnly"); }
        public boolean getSticky() { return n.getBoolean("sticky"); }
        public long[] getVibrateTimings() { return n.getLongArray("vibrateTimings"); }
        public int[] getLightSettings() { return n.getIntArray("lightSettings"); }
        public String getTicker() { return n.getString("ticker"); }
    }
}
