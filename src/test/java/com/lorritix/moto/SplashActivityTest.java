/*
 * Robolectric tests of the app's launch path. The launcher intent resolves to SplashActivity,
 * which inflates its base layout, finishes itself and starts UnityPlayerActivity, and the game
 * activity then sets UnityPlayer.currentActivity to itself. The second test plays the game's
 * scripts on that activity: init, login callback, agreement, then a guest login. It fills the
 * real-name screen and waits until the login callback reports a user who has passed the check.
 * waitFor drives the main looper, because the SDK's answers arrive from other threads.
 */
package com.lorritix.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.renralix.gamesdk.GameSDK;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.UserInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.welnevia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * The application is made on first use, after reset(), so its start runs for each test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {

    @Before
    public void reset() {
        // Runs before anything touches the application, so the application start that follows sees
        // freshly reset singletons.
        Singletons.reset();
    }

    @Test
    public void launcherShowsTheSplashThenOpensTheGame() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorritix.moto");
        // The manifest must name SplashActivity as the launcher entry; a null launch intent fails
        // here with NullPointerException.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, resume and visible, and the splash finishes and starts its
        // successor inside these calls, so no looper idling is needed before the checks.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(splash.findViewById(R.id.bamboo_core_splash_base) != null);
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the recorded intent, so a second call would return the
        // next one, or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        // assertSame checks identity, so the static must point at this very instance and not just
        // at another UnityPlayerActivity.
        assertSame(game, UnityPlayer.currentActivity);
    }

    /**
     * Polls the condition and idles the main looper between checks, so callbacks posted by worker
     * threads get delivered; the 10 ms sleep gives those threads time to post, and 5000 ms of wall
     * time ends it with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    @Test
    public void gameInitAfterItsActivityResumedGetsTheRealNameScreenAndTheLogin() {
        // The SDK's requests in this test go to this local GameServer, so it must be running
        // before init.
        GameServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorritix.moto");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        // The game's scripts, once its activity runs.
        GameSDK.init(game, "1002", (tag, data) -> { });
        // Collects only successful logins; the anonymous callback can add to it because the
        // reference never changes.
        List<UserInfo> logins = new ArrayList<>();
        GameSDK.setLoginCallback(new GameSDK.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                logins.add(userInfo);
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }

            @Override
            public void onCancel() {
            }
        });
        // Either outcome adds an entry, because the wait below needs an answer, not success.
        List<String> agreement = new ArrayList<>();
        GameSDK.acceptAgreement(game, new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void data) {
                agreement.add("complete");
            }

            @Override
            public void onError(int code, String msg) {
                agreement.add("error");
            }
        });
        waitFor(() -> !agreement.isEmpty());
        // Login is sent only once the agreement has been answered, since login does nothing before
        // acceptance.
        GameSDK.login(game, "Guest");

        // A guest with no real-name record is shown the real-name screen before any login callback
        // fires.
        waitFor(() -> game.findViewById(com.renralix.gamesdk.R.id.game_sdk_real_auth) != null);
        ((TextView) game.findViewById(com.renralix.gamesdk.R.id.game_sdk_account_real_auth_name)).setText("张三");
        ((TextView) game.findViewById(com.renralix.gamesdk.R.id.game_sdk_real_auth_ic_card)).setText("110101199001011234");
        // The submit reads both fields on the click, so they must be filled before it.
        game.findViewById(com.renralix.gamesdk.R.id.game_sdk_real_auth).performClick();
        waitFor(() -> !logins.isEmpty());
        // The callback comes only after the server has accepted the real-name data, so its user
        // reports getRealAuth true.
        assertTrue(logins.get(0).getRealAuth());
    }
}
