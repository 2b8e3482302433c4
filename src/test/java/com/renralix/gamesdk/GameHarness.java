/*
 * Builds a game activity with the SDK initialised against GameServer, then acts for the player or
 * the game: accepting the agreement, logging in as a guest, paying, typing, tapping, and opening
 * and closing started pages. Every callback the game registers writes into the events, logins,
 * agreement and calls lists. Tests read those lists after waitFor has driven the main looper until
 * an answer arrives. post and seed talk to GameServer over HTTP to prepare server users before the
 * SDK logs in. Static helpers read the screen: the latest toast, the float ball, and views in any
 * window, popups included. acceptAgreement must come before a login, since login does nothing
 * without it.
 */
package com.renralix.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.lorritix.moto.Singletons;
import com.renralix.gamesdk.account.PhoneQuickAccount;
import com.selteto.common.AppConfig;
import com.selteto.common.OnPayCallback;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.UserInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.GameServer;

/**
 * A game activity that has initialised the SDK, against the stand-in server; each test makes one
 * (or one per start of the game).
 */
final class GameHarness {
    /**
     * The ID number seedAdult registers; the tests treat its user as an adult who has passed the
     * real-name check.
     */
    static final String ADULT_ID_CARD = "110101199001011234";

    /**
     * Kept so pages can pause and resume the game in lifecycle order.
     */
    final ActivityController<Activity> controller;
    final Activity game;
    /**
     * Each SDK event as "tag data".
     */
    final List<String> events = new ArrayList<>();
    final List<UserInfo> logins = new ArrayList<>();
    /**
     * Holds "complete" or "error <code>"; acceptAgreement waits until one entry is there.
     */
    final List<String> agreement = new ArrayList<>();
    /**
     * What the game's logout, exit, bind and pay callbacks heard.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * A new start of the game: the SDK's singletons are made anew, the app's storage stays.
     */
    GameHarness() {
        // The singletons are reset so init below makes them anew, and the static pre-login flag is
        // cleared as well, so one harness's one-tap pre-login does not carry into the next.
        Singletons.reset();
        PhoneQuickAccount.isPreLoginSuccess = false;
        // Sends android.util.Log output to standard out.
        ShadowLog.stream = System.out;
        GameServer.start();
        // Only create() runs before init, so the SDK is initialised before the activity starts,
        // and its start and resume come afterwards.
        controller = Robolectric.buildActivity(Activity.class).create();
        game = controller.get();
        GameSDK.init(game, "1002", (tag, data) -> events.add(tag + " " + data));
        controller.start().resume().visible();
        // Only successes are recorded; tests detect a failed login by logins staying empty.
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
        GameSDK.setLogoutCallback(new GameSDK.LogoutCallback() {
            @Override
            public void onCancel() {
                calls.add("logout cancel");
            }

            @Override
            public void onSuccess() {
                calls.add("logout");
            }
        });
    }

    GameHarness acceptAgreement() {
        // Waits for either outcome, so an error does not fail here; it shows only in agreement.
        GameSDK.acceptAgreement(game, new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void data) {
                agreement.add("complete");
            }

            @Override
            public void onError(int code, String msg) {
                agreement.add("error " + code);
            }
        });
        waitFor(() -> !agreement.isEmpty());
        return this;
    }

    /**
     * Logs in as the guest of this device, whose server user has the age of the ID number (none
     * yet when null).
     */
    GameHarness loginGuest(String idCard) {
        if (idCard != null) {
            // Creates this device's guest user through the visitor path first and passes its
            // real-name check, so the SDK's own guest login gets that user.
            seed("/login/visitor", "device_id=" + DeviceInfo.getDeviceId(), idCard);
        }
        // Does not wait; tests call awaitLogin or wait for a screen.
        GameSDK.login(game, "Guest");
        return this;
    }

    /**
     * Sets the server's clock to this China time ("2025-06-06T20:30").
     */
    static void serverTime(String localTime) {
        ZoneId china = ZoneId.of("Asia/Shanghai");
        // A fixed clock keeps server time still for the whole check, and the zone is applied
        // before conversion, so the string is read as China time whatever the JVM's zone.
        GameServer.setClock(Clock.fixed(LocalDateTime.parse(localTime).atZone(china).toInstant(), china));
    }

    void pay(int money) {
        ZZOrderInfo order = new ZZOrderInfo();
        // The order id carries the amount: 600 gives "cp600".
        order.setCpOrderId("cp" + money);
        order.setItemId("gems");
        order.setMoney(money);
        order.setNum(1);
        ZZRoleInfo role = new ZZRoleInfo();
        role.setRoleId("7");
        role.setServerId("1");
        // Each outcome lands in calls; failures keep their code and message, as "pay fail 80 "
        // plus the message.
        GameSDK.pay(game, order, role, new OnPayCallback() {
            @Override
            public void onComplete(PaymentResult result) {
                calls.add("paid");
            }

            @Override
            public void onCancel(PaymentResult result) {
                calls.add("pay cancel");
            }

            @Override
            public void onFail(PaymentResult result, PaymentError error) {
                calls.add("pay fail " + error.getCode() + " " + error.getMsg());
            }
        });
    }

    static void idle() {
        // Runs only tasks already due on the main looper; it does not wait for worker threads,
        // which is what waitFor adds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (requests run on a pool).
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Checks before idling, so a condition that already holds returns at once; after 5000 ms
        // it throws AssertionError, failing the test.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            SystemClock.sleep(10);
        }
    }

    /**
     * Waits for the login callback and returns its user.
     */
    UserInfo awaitLogin() {
        waitFor(() -> !logins.isEmpty());
        // Returns only the first login; later ones are appended but not returned.
        return logins.get(0);
    }

    <T extends View> T view(int id) {
        // Idles first so screens posted by earlier calls are in the layout; findViewById searches
        // the game's own window only, so popups need findInWindows.
        idle();
        return game.findViewById(id);
    }

    void tap(int id) {
        // A view absent from the game's window gives NullPointerException here, failing the test
        // at the tap.
        view(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    static void touch(View view) {
        // Down and up at the point (5, 5), 50 ms apart, well short of a long press, for views that
        // react to touches rather than to performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /**
     * The auth page the one-tap login started, with the game paused under it.
     */
    ActivityController<GenLoginAuthActivity> openAuthPage() {
        return openPage(GenLoginAuthActivity.class);
    }

    /**
     * The page (activity) the game started last, with the game paused under it.
     */
    <T extends Activity> ActivityController<T> openPage(Class<T> type) {
        idle();
        android.content.Intent intent = shadowOf(game).getNextStartedActivity();
        // The intent is consumed either way; a different class fails the test with the intent that
        // was found.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no " + type.getSimpleName() + " started: " + intent);
        }
        // The game pauses before the page is created and resumed, the order Android uses.
        controller.pause();
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        idle();
        return page;
    }

    /**
     * Once the page has finished itself, the game comes back on top.
     */
    void closePage(ActivityController<? extends Activity> page) {
        // Waits for the page to finish itself, then follows Android's order on return: page
        // paused, game resumed, page stopped and destroyed.
        waitFor(() -> page.get().isFinishing());
        page.pause();
        controller.resume();
        page.stop().destroy();
        idle();
    }

    /**
     * Runs the code with System.exit refused (SystemHelper.killProcess ends with it), so the test
     * JVM lives on; returns how many times it was called.
     */
    @SuppressWarnings("removal")
    static int exitsDuring(Runnable run) {
        // Array so the anonymous manager can count.
        int[] exits = {0};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                // Throwing refuses the exit; the exception unwinds out of run and is caught below,
                // so nothing after the exit call in run executes.
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            run.run();
        } catch (SecurityException e) {
            // The exit, refused.
        } finally {
            // Removed in finally even when run throws something else, so later tests run with no
            // manager.
            System.setSecurityManager(null);
        }
        return exits[0];
    }

    static String lastToast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the SDK's own toast layout, so only toasts built with that layout
        // can be read; null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.renralix_game_sdk_toast_tv)).getText().toString();
    }

    /**
     * Sets a field of the app's config, as a build's app_config.json would.
     */
    static void setConfig(String field, Object value) throws Exception {
        // Writes the private field of the current AppConfig instance by reflection; a misspelt
        // name throws NoSuchFieldException.
        Field f = AppConfig.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(AppConfig.getInstance(), value);
    }

    /**
     * The float ball's image, when one is on screen.
     */
    static View floatBall() {
        // Found by the drawable resource its image was created from.
        return findInWindows(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.renralix_game_sdk_suspended_ball_lift);
    }

    /**
     * A view in any window on screen (popups included).
     */
    static View findInWindows(Predicate<View> test) {
        idle();
        // WindowManagerGlobal lists the root view of every added window, so popups and floating
        // windows are searched along with the activity.
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = find(root, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Predicate<View> test) {
        // Children of a view that fails the test are still searched, but under a hidden parent
        // isShown is false too, so nothing there matches.
        if (view.isShown() && test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean textShown(String text) {
        // A substring match on any shown TextView, in any window.
        return findInWindows(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    static String post(String path, String form) {
        try {
            // Plain POST to GameServer's port on the local host, with the form as the UTF-8 body.
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + GameServer.PORT + path).openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, including an error status raised by getInputStream, becomes
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the user a login request would make on the server an adult who has passed the
     * real-name check; returns its token.
     */
    static String seedAdult(String path, String form) {
        return seed(path, form, ADULT_ID_CARD);
    }

    /**
     * The same with the age of the given ID number.
     */
    static String seed(String path, String form, String idCard) {
        try {
            // Takes data.token from the login answer and posts the real-name data with it, so the
            // server user passes the check with that ID number's age; a missing key becomes
            // IllegalStateException.
            String token = new JSONObject(post(path, form)).getJSONObject("data").getString("token");
            post("/user/realauth", "token=" + token + "&realname=张三&idcard=" + idCard);
            return token;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
