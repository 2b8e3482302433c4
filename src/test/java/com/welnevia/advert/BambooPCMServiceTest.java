/*
 * Tests BambooPCMService, the Firebase messaging service, and how it passes the push token and
 * notifications to the game's FCMNotificationListener through Advert's notification holder. Before
 * each test, the static holder and token are cleared, the holder by reflection, so nothing held in
 * one test reaches the next. Starting the service fetches a token, and each notification message
 * becomes a Bundle for the listener. When no listener is set yet, both the token and the
 * notification are kept and passed to the first listener that is set.
 */
package com.welnevia.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lorritix.moto.Singletons;
import com.selteto.common.AppConfig;
import com.welnevia.listener.FCMNotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BambooPCMServiceTest {

    /** What the game's listener was handed. */
    private static class GameListener implements FCMNotificationListener {
        /**
         * Tokens are kept in arrival order, and notifications are keyed by the id the service
         * chose.
         */
        final List<String> tokens = new ArrayList<>();
        final Map<Integer, Bundle> notifications = new HashMap<>();

        @Override
        public void onFcmToken(String token) {
            tokens.add(token);
        }

        @Override
        public void onNotificationData(int id, Bundle data) {
            notifications.put(id, data);
        }
    }

    @Before
    public void reset() throws Exception {
        Singletons.reset();
        // bambooNotification is private and static, so it is set to null through reflection to
        // drop any listener or held data from earlier tests.
        Field field = Advert.class.getDeclaredField("bambooNotification");
        field.setAccessible(true);
        field.set(null, null);
        Advert.mFCMToken = null;
        // AppConfig is initialised on its own here, without Common.init.
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Starts the service as Firebase does and lets the token fetch answer. */
    private static BambooPCMService startService() {
        BambooPCMService service = Robolectric.buildService(BambooPCMService.class).create().get();
        // The token fetch answers through the main looper, so idling it delivers the token before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static RemoteMessage message(Bundle notification) {
        // This map becomes the message's data payload. A notification bundle is added only when
        // one is given, so null builds a data-only message.
        Bundle data = new Bundle();
        data.putString("reward", "gold");
        Bundle extras = new Bundle();
        extras.putString("messageId", "0:1700000000");
        extras.putString("from", "1234567890");
        extras.putBundle("data", data);
        if (notification != null) {
            extras.putBundle("notification", notification);
        }
        return new RemoteMessage(extras);
    }

    @Test
    public void tokenAndNotificationReachTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest has to map the messaging event action to this service, or the service would
        // never be started for incoming messages.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(BambooPCMService.class.getName(), services.get(0).serviceInfo.name);

        GameListener game = new GameListener();
        Advert.getBambooNotification().setFCMNotificationListener(game);
        BambooPCMService service = startService();

        assertEquals(1, game.tokens.size());
        assertNotNull(game.tokens.get(0));
        assertEquals(game.tokens.get(0), Advert.mFCMToken);

        Bundle notification = new Bundle();
        notification.putString("title", "Daily ride");
        notification.putString("body", "Your bike is waiting");
        notification.putString("channelId", "events");
        notification.putString("icon", "bamboo_notify_small_icon");
        notification.putString("tag", "daily");
        service.onMessageReceived(message(notification));

        assertEquals(1, game.notifications.size());
        int id = game.notifications.keySet().iterator().next();
        // The notification id has to fall within the range 0 to 99998.
        assertTrue(id >= 0 && id < 99999);
        Bundle bundle = game.notifications.get(id);
        // The message id becomes FCMNotifyId, and the data payload arrives as a serializable map.
        // With no imageUrl, the icon name is used as LargeIcon.
        assertEquals("0:1700000000", bundle.getString("FCMNotifyId"));
        assertEquals("daily", bundle.getString("FCMNotifyTag"));
        assertEquals("Daily ride", bundle.getString("NotifyTitle"));
        assertEquals("Your bike is waiting", bundle.getString("NotifyMessage"));
        assertEquals("events", bundle.getString("ChannelId"));
        assertEquals("gold", ((Map<?, ?>) bundle.getSerializable("NotifyDataMap")).get("reward"));
        assertEquals("bamboo_notify_small_icon", bundle.getString("LargeIcon"));
    }

    @Test
    public void tokenAndNotificationAreHeldUntilTheGameSetsItsListener() {
        BambooPCMService service = startService();
        Bundle notification = new Bundle();
        notification.putString("title", "Race tonight");
        notification.putString("imageUrl", "https://example.com/race.png");
        // No listener is set yet, so the token and this notification have to be held.
        service.onMessageReceived(message(notification));

        GameListener game = new GameListener();
        Advert.getBambooNotification().setFCMNotificationListener(game);
        assertEquals(1, game.tokens.size());
        assertEquals(Advert.mFCMToken, game.tokens.get(0));
        assertEquals(1, game.notifications.size());
        Bundle bundle = game.notifications.values().iterator().next();
        assertEquals("Race tonight", bundle.getString("NotifyTitle"));
        assertEquals("https://example.com/race.png", bundle.getString("LargeIcon"));

        // Handed over once: a listener set later gets nothing held.
        GameListener later = new GameListener();
        Advert.getBambooNotification().setFCMNotificationListener(later);
        assertTrue(later.tokens.isEmpty());
        assertTrue(later.notifications.isEmpty());
    }

    @Test
    public void dataOnlyMessageIsOnlyLogged() {
        BambooPCMService service = startService();
        GameListener game = new GameListener();
        Advert.getBambooNotification().setFCMNotificationListener(game);

        // A message with no notification part logs each data entry as key and value separated by
        // three spaces, and never reaches the listener.
        service.onMessageReceived(message(null));

        assertTrue(game.notifications.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("BambooPCMService").stream()
                .anyMatch(log -> log.msg.equals("onMessageReceived: reward   gold")));
    }

    @Test
    public void emptyNewTokenIsIgnored() {
        BambooPCMService service = startService();
        String token = Advert.mFCMToken;
        GameListener game = new GameListener();
        Advert.getBambooNotification().setFCMNotificationListener(game);

        // An empty token changes neither the stored token nor what the listener has received.
        service.onNewToken("");
        assertEquals(token, Advert.mFCMToken);
        assertEquals(List.of(token), game.tokens);

        // A non-empty token replaces the stored one and is passed on to the listener.
        service.onNewToken("fresh-token");
        assertEquals("fresh-token", Advert.mFCMToken);
        assertEquals(List.of(token, "fresh-token"), game.tokens);
    }
}
