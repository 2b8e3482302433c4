/*
 * Runnable walkthrough of the program's start that prints each step instead of asserting. It
 * starts GameServer, launches the splash from the launcher intent, sets up the game activity, then
 * calls the SDK the way the game's scripts would, waiting for the agreement answer before it logs
 * in. After login there are two endings. If the game started a page, the game is paused, the page
 * is built, and its visible view tree is dumped. Otherwise the game's own window is dumped.
 * waitFor never fails the run, so each later step prints whatever state was reached.
 */
package com.lorritix.moto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renralix.gamesdk.GameSDK;
import com.selteto.common.Common;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.UserInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

/**
 * The way to start the program here (README, "Start"): the stand-in server, the launcher (the app's
 * start, MotoApplication, runs first), and once the game activity has resumed the game's own part,
 * GameSDK.init, setLoginCallback, acceptAgreement and login. Each step prints what came back, and the end prints what the screen shows. Its name
 * keeps it out of `mvn test`; it runs on its own:
 * mvn test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void print(String step, Object result) {
        // The "[Start]" prefix keeps these lines apart from the Robolectric log output in the same
        // stream.
        System.out.println("[Start] " + step + ": " + result);
    }

    /** Runs the main looper until the condition holds or 5 s have passed (requests run on a pool). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Unlike the tests' waitFor this never throws: after 5000 ms it returns with the condition
        // possibly false, and as a do-while it always idles at least once, even when the condition
        // already holds.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static void printViews(View view, String indent) {
        // A hidden view ends the walk for its whole subtree, since isShown is false for every
        // child of a hidden parent.
        if (!view.isShown()) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that are not resources, such as ones from
            // View.generateViewId, so the raw number is printed in their place.
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                line += " #" + view.getId();
            }
        }
        // Empty texts are left out, so an empty field prints only its class and id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // Checkable views add [x] or [ ], so the state of a check box can be read from the dump.
        if (view instanceof CompoundButton) {
            line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Depth-first, two more spaces per level: the decor view prints at "  ", its children
            // at "    ", and so on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static Class<? extends Activity> pageClass(Intent page) {
        try {
            // Builds whatever activity the login path opened; a missing class becomes
            // IllegalStateException, and a non-Activity class fails asSubclass with
            // ClassCastException.
            return Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() {
        GameServer.start();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorritix.moto");
        print("launcher", launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        print("splash", "no image, bitmap or video, so it ends at once; finishing " + splash.isFinishing()
                + ", opens " + next.getComponent().getClassName());

        // The controller is kept so the game can be paused later, when a page opens over it.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup();
        Activity game = controller.get();
        // Both the Unity player's static and the base library's activity manager should report the
        // game activity once it has resumed.
        print("game activity", "resumed; UnityPlayer.currentActivity " + UnityPlayer.currentActivity.getClass().getName()
                + ", the base library's current activity " + Common.get().getActivityManager().getActivity().getClass().getName());

        // The game's part, as Unity's scripts do it once the game activity runs.
        GameSDK.init(game, "1002", (tag, data) -> print("event to the game", tag + " " + data));
        // init returns before any server answer; later results come through the event lambda on
        // the main looper.
        print("GameSDK.init", "returned");
        GameSDK.setLoginCallback(new GameSDK.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                print("login callback", "success, user " + userInfo.getUserID());
            }

            @Override
            public void onFail(int errorCode, String msg) {
                print("login callback", "fail " + errorCode + " " + msg);
            }

            @Override
            public void onCancel() {
                print("login callback", "cancel");
            }
        });
        // One-element array, so the anonymous listener can write the outcome; it stays null until
        // an answer arrives, which the wait below checks.
        final String[] agreement = new String[1];
        GameSDK.acceptAgreement(game, new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void result) {
                agreement[0] = "complete";
            }

            @Override
            public void onError(int code, String msg) {
                agreement[0] = "error " + code + " " + msg;
            }
        });
        waitFor(() -> agreement[0] != null);
        print("GameSDK.acceptAgreement", agreement[0]);
        // An empty login type leaves the choice of way to the SDK, from the saved login state and
        // the config.
        GameSDK.login(game, "");
        // peek rather than get leaves the intent queued for getNextStartedActivity below; if the
        // SDK draws its screen in the game's window, this just waits out the 5 s.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent page = shadowOf(game).getNextStartedActivity();
        // No started page means the login screen went into the game's own window, so that window
        // is dumped.
        if (page == null) {
            print("GameSDK.login", "no page opened; the game's screen shows:");
            printViews(game.getWindow().getDecorView(), "  ");
            return;
        }
        print("GameSDK.login", "opens " + page.getComponent().getClassName() + ", which shows:");
        // The game is paused before the page is built, the order Android uses when a new activity
        // covers an old one.
        controller.pause();
        Activity shown = Robolectric.buildActivity(pageClass(page), page).setup().get();
        printViews(shown.getWindow().getDecorView(), "  ");
    }
}
