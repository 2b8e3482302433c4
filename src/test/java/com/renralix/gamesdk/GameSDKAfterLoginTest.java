/*
 * Drives the after-login flows of GameSDK under Robolectric: each test builds a GameHarness,
 * accepts the agreement, logs in, then taps views and waits on GameServer replies before checking
 * UserInfo, Storage, toasts, harness call lists and process exits. Server time and age limits are
 * set on GameServer before login, because the anti-addiction outcome is decided from them during
 * login. Private state of AntiAddiction, AntiAddictionHandler and HttpBuilder is read through
 * field() by reflection, so renaming those fields breaks these tests. setUp and tearDown keep each
 * test from inheriting the previous one's server data or running play timer.
 */
package com.renralix.gamesdk;

import static com.renralix.gamesdk.GameHarness.findInWindows;
import static com.renralix.gamesdk.GameHarness.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renralix.gamesdk.anti.AntiAddiction;
import com.renralix.gamesdk.anti.AntiAddictionHandler;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.ui.WebViewActivity;
import com.selteto.common.Common;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.GameServer;

/**
 * The jobs after login, each from a game activity through GameSDK, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKAfterLoginTest {
    /**
     * The tests treat this card as a minor. The reminder test asserts it yields age 15, which sits
     * under the age limit of 16 and over the limit of 12 that the overlay test sets.
     */
    static final String MINOR_ID_CARD = "110101201001011234";

    @Before
    public void setUp() {
        GameServer.start();
        // Reset runs after start so every test begins without users, SMS codes, play logs or
        // limits seeded by an earlier test.
        GameServer.reset();
    }

    @After
    public void tearDown() {
        // Stops a play-time timer, which runs on the wall clock.
        AntiAddiction.logout();
    }

    /**
     * Looks the field up only on the given class, not its superclasses, because getDeclaredField
     * is used. A null owner reads a static field, and a missing name throws NoSuchFieldException,
     * so a rename fails the test instead of passing silently.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void newUserPassesRealNameAndPlays() {
        // Passing a null card means the guest has no real name yet, so login stops at the
        // real-name form instead of completing.
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(null);
        GameHarness.waitFor(() -> harness.view(R.id.game_sdk_real_auth) != null);
        // The game's login callback is withheld while the form is open; it fires only after the
        // form is submitted.
        assertTrue(harness.logins.isEmpty());

        harness.type(R.id.game_sdk_account_real_auth_name, "张三");
        harness.type(R.id.game_sdk_real_auth_ic_card, GameHarness.ADULT_ID_CARD);
        harness.tap(R.id.game_sdk_real_auth);

        // awaitLogin returns only once the submitted name and adult card have been accepted and
        // the login callback has fired.
        UserInfo user = harness.awaitLogin();
        assertTrue(user.getAge() >= 18);
        assertTrue(user.getRealAuth());
        // Checks that the age was persisted; the -1 default would make this fail if nothing were
        // stored under that key.
        assertEquals(user.getAge(), Storage.getInt("user_age", -1));
        // An empty fragment list shows the real-name form's fragment was removed, which must
        // happen before the key check below.
        GameHarness.waitFor(() -> harness.game.getFragmentManager().getFragments().isEmpty());
        assertEquals("实名认证成功", GameHarness.lastToast());
        // Once the form is gone, the game's keys (back included) are no longer swallowed.
        assertFalse(Common.get().getActivityManager().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void minorInTheAllowedHourGetsTheReminderAndReportsEachMinute() throws Exception {
        // 20:30 lies inside the minors' allowed hour, so login succeeds with a reminder; the later
        // switch to 21:00 closes that hour.
        GameHarness.serverTime("2025-06-06T20:30");
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(MINOR_ID_CARD);
        assertEquals(15, harness.awaitLogin().getAge());
        GameHarness.waitFor(() -> harness.view(R.id.game_sdk_anti_addiction_confirm) != null);
        // The label tells the two overlays apart: this one only closes, while the closing-time
        // overlay asked for below says to exit.
        assertEquals("关闭", ((TextView) harness.view(R.id.game_sdk_anti_addiction_confirm)).getText().toString());
        harness.tap(R.id.game_sdk_anti_addiction_confirm);
        GameHarness.waitFor(() -> harness.game.getFragmentManager().getFragments().isEmpty());

        // The minute's report is what the play timer runs (java.util.Timer keeps the wall clock).
        Object handler = field(field(null, AntiAddiction.class, "antiAddiction"), AntiAddiction.class, "mAntiAddictionHandler");
        // A non-null timer proves that closing the reminder started the per-minute reporting.
        assertNotNull(field(handler, AntiAddictionHandler.class, "mPlayTimer"));
        // Calling addPlayTime directly stands in for one timer tick, so the test doesn't wait a
        // real minute.
        Method report = AntiAddictionHandler.class.getDeclaredMethod("addPlayTime");
        report.setAccessible(true);
        report.invoke(handler);
        // The token is read after login so the poll below queries this user's play log.
        String token = GameSDK.getUserInfo().getToken();
        // The reply is handed to the main thread only after the server counts the minute, so the
        // request threads must be done before the next report, or the two replies may cross.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field(null, HttpBuilder.class, "mExecutorService");
        // Polls the server's play log until it counts exactly one minute, then also waits for the
        // request pool to go idle.
        GameHarness.waitFor(() -> GameHarness.post("/user/playLog/get", "token=" + token).contains("\"sum\":1")
                && requests.getActiveCount() == 0);

        // At 21:00 the next report ends play.
        GameHarness.serverTime("2025-06-06T21:00");
        // Same report as before, now at 21:00; the reply brings back the overlay with the exit
        // label.
        report.invoke(handler);
        GameHarness.waitFor(() -> harness.view(R.id.game_sdk_anti_addiction_confirm) != null);
        assertEquals("退出游戏", ((TextView) harness.view(R.id.game_sdk_anti_addiction_confirm)).getText().toString());
        // The same reply stops the minute's reports.
        assertNull(field(handler, AntiAddictionHandler.class, "mPlayTimer"));
    }

    @Test
    public void minorsOverlaysExitOrSwitchAccount() throws Exception {
        // Under the server's age limit: the age-limit screen; its confirm ends the process.
        GameHarness.serverTime("2025-06-06T20:30");
        // A limit of 16 is above the minor's age of 15, so login ends on the age-limit screen and
        // no login callback fires.
        GameServer.setPlayAgeLimit(16);
        GameHarness young = new GameHarness().acceptAgreement().loginGuest(MINOR_ID_CARD);
        GameHarness.waitFor(() -> young.view(R.id.game_sdk_age_limit_hint) != null);
        assertEquals("根据国家相关规定，本游戏仅适合16周岁及以上用户使用，您未满16周岁，暂时无法进入游戏。",
                ((TextView) young.view(R.id.game_sdk_age_limit_hint)).getText().toString());
        // exitsDuring counts the process exits made while the block runs; exactly one is expected.
        // The 300 ms idle inside the block is what lets the delayed exit run.
        assertEquals(1, GameHarness.exitsDuring(() -> {
            young.tap(R.id.game_sdk_age_limit_confirm);
            // The game hears the confirm before the process ends.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            assertTrue(young.events.contains("renralix_anti_addiction_exit {\"action\":\"addiction_confirm\"}"));
            // Advances the main looper by 300 ms so the kill queued after the confirm runs inside
            // the counted block.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The age-limited minor never reached the game's login callback.
        assertTrue(young.logins.isEmpty());

        // Outside the hours: the exit overlay; switch account logs out and starts a new login.
        GameServer.setPlayAgeLimit(12);
        // On this day 20:30 falls outside the minors' hours, so login shows the exit overlay with
        // a switch-account button.
        GameHarness.serverTime("2025-06-03T20:30");
        GameHarness tuesday = new GameHarness().acceptAgreement().loginGuest(MINOR_ID_CARD);
        GameHarness.waitFor(() -> tuesday.view(R.id.game_sdk_anti_addiction_switch_account) != null);
        assertEquals("退出游戏", ((TextView) tuesday.view(R.id.game_sdk_anti_addiction_confirm)).getText().toString());
        // Clears the killed flag left by the first block, so the wasKilled check below starts from
        // false.
        ShadowProcess.reset();
        assertEquals(1, GameHarness.exitsDuring(() -> {
            tuesday.tap(R.id.game_sdk_anti_addiction_confirm);
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            // This overlay's exit event carries empty JSON, unlike the age-limit confirm's action
            // field.
            assertTrue(tuesday.events.contains("renralix_anti_addiction_exit {}"));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }));
        // The switch button stays usable after the exit block; tapping it clears the user in
        // memory and in Storage.
        tuesday.tap(R.id.game_sdk_anti_addiction_switch_account);
        assertNull(GameSDK.getUserInfo());
        assertEquals("", Storage.getString("user_info", ""));
        // Opening the one-tap page shows that switching account started a new login.
        tuesday.openAuthPage();

        // Where the build restarts on a switch, the process ends 300 ms later.
        GameHarness restart = new GameHarness().acceptAgreement().loginGuest(MINOR_ID_CARD);
        // The flag is set after login but before the tap, because it is read only when switch
        // account is tapped.
        GameHarness.setConfig("switchAccountAndRestart", true);
        GameHarness.waitFor(() -> restart.view(R.id.game_sdk_anti_addiction_switch_account) != null);
        assertEquals(1, GameHarness.exitsDuring(() -> {
            restart.tap(R.id.game_sdk_anti_addiction_switch_account);
            assertNull(GameSDK.getUserInfo());
            // The user is already cleared before the looper idles; the 300 ms idle runs the
            // delayed restart exit.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }));
    }

    @Test
    public void logoutConfirmWindow() {
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(GameHarness.ADULT_ID_CARD);
        harness.awaitLogin();

        // Passing true shows a confirm window instead of logging out at once.
        GameSDK.logout(harness.game, true);
        harness.tap(R.id.game_sdk_logout_cancel);
        assertNull(harness.view(R.id.game_sdk_logout_cancel));
        // Cancelling closes the window and keeps the user logged in; the harness records "logout
        // cancel".
        assertNotNull(GameSDK.getUserInfo());

        GameSDK.logout(harness.game, true);
        harness.tap(R.id.game_sdk_logout_exit);
        assertNull(harness.view(R.id.game_sdk_logout_exit));
        assertNull(GameSDK.getUserInfo());
        // Both stored keys are empty only if logout cleared the saved user and login type
        // together.
        assertEquals("", Storage.getString("user_info", "") + Storage.getString("login_type", ""));
        assertEquals("[logout cancel, logout]", harness.calls.toString());

        harness.loginGuest(null);
        GameHarness.waitFor(() -> GameSDK.getUserInfo() != null);
        // Passing false logs out with no window, and the game still receives the same "logout"
        // call.
        GameSDK.logout(harness.game, false);
        assertNull(GameSDK.getUserInfo());
        assertEquals("[logout cancel, logout, logout]", harness.calls.toString());
    }

    @Test
    public void exitConfirmWindow() {
        // Exit needs neither agreement nor login, so a bare harness is enough.
        GameHarness harness = new GameHarness();
        WelneViaListener<Void> listener = new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void data) {
                harness.calls.add("exit");
            }

            @Override
            public void onError(int code, String msg) {
                harness.calls.add("exit error " + code);
            }
        };
        GameSDK.exit(harness.game, listener);
        // Cancelling the exit window closes it without ending the process; the listener's onError
        // receives code 3003.
        harness.tap(R.id.game_sdk_exit_cancel);
        assertNull(harness.view(R.id.game_sdk_exit_cancel));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        GameSDK.exit(harness.game, listener);
        assertEquals(1, GameHarness.exitsDuring(() -> harness.tap(R.id.game_sdk_exit_exit)));
        // The cancel's 3003 error comes first, then onComplete for the confirmed exit.
        assertEquals("[exit error 3003, exit]", harness.calls.toString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Confirming exit also starts the home screen before the process ends.
        Intent home = shadowOf(harness.game).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void userCenterBindsAPhone() {
        GameHarness harness = new GameHarness().acceptAgreement();
        GameSDK.AccountBindCallback callback = new GameSDK.AccountBindCallback() {
            @Override
            public void onSuccess(UserInfo userInfo, ThirdPartyUserInfo info) {
                harness.calls.add("bound " + userInfo.getMobile());
            }

            @Override
            public void onFail(int errorCode, String msg) {
                harness.calls.add("bind fail " + errorCode + " " + msg);
            }

            @Override
            public void onCancel() {
                harness.calls.add("bind cancel");
            }
        };
        // Before login the user center opens no bind form and calls onFail with -1 and the
        // please-log-in message instead.
        GameSDK.userCenter(harness.game, callback);
        assertNull(harness.view(R.id.game_sdk_bind_btn));

        harness.loginGuest(GameHarness.ADULT_ID_CARD);
        String uid = harness.awaitLogin().getUserID();
        GameSDK.userCenter(harness.game, callback);
        // The bound user's id is shown after the full-width colon prefix.
        assertEquals("ID：" + uid, ((TextView) harness.view(R.id.renralix_game_sdk_uid)).getText().toString());
        harness.type(R.id.game_sdk_bind_phone_num, "13912340000");
        harness.tap(R.id.game_sdk_code_get);
        // Waits until the server has recorded the code it sent, because the code is read back from
        // the server rather than from the screen.
        GameHarness.waitFor(() -> GameServer.lastSmsCode("13912340000") != null);
        harness.type(R.id.game_sdk_phone_reg_verification, GameServer.lastSmsCode("13912340000"));
        harness.tap(R.id.game_sdk_bind_btn);
        // Two calls: the failure from before login plus the successful bind, which also closes the
        // form.
        GameHarness.waitFor(() -> harness.calls.size() == 2);
        assertNull(harness.view(R.id.game_sdk_bind_btn));
        // A successful bind stores the new number locally as well.
        assertEquals("13912340000", Storage.getString("phone_number", ""));

        GameSDK.userCenter(harness.game, callback);
        // Closing the form without binding reports onCancel.
        harness.tap(R.id.renralix_game_sdk_bind_close);
        assertNull(harness.view(R.id.game_sdk_bind_btn));
        assertEquals("[bind fail -1 请先登录, bound 13912340000, bind cancel]", harness.calls.toString());
    }

    @Test
    public void floatBallPanelLogsOutAndTheBannerWelcomes() {
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(GameHarness.ADULT_ID_CARD);
        UserInfo user = harness.awaitLogin();
        // The float ball appears as part of login, with a welcome banner naming the user.
        View ball = GameHarness.floatBall();
        assertNotNull(ball);
        assertTrue(textShown("欢迎回来，" + user.getUserName()));
        // Enabling the ball while it is already shown keeps it visible.
        GameSDK.enableFloatBall(true);
        assertNotNull(GameHarness.floatBall());

        // Touching the ball opens its panel, whose uid row joins the user id and open id with two
        // spaces.
        GameHarness.touch(ball);
        TextView uid = (TextView) findInWindows(v -> v.getId() == R.id.game_sdk_tv_uid);
        assertEquals(user.getUserID() + "  " + user.getOpenId(), uid.getText().toString());
        // Logging out from the panel clears the user, removes the ball and closes the panel.
        findInWindows(v -> v.getId() == R.id.game_sdk_pop_logout).performClick();

        assertNull(GameSDK.getUserInfo());
        assertNull(GameHarness.floatBall());
        assertNull(findInWindows(v -> v.getId() == R.id.game_sdk_pop_logout));
        assertEquals("[logout]", harness.calls.toString());
    }

    @Test
    public void agreementRowConfirmDialogAndPages() {
        GameHarness harness = new GameHarness().acceptAgreement();
        // The Phone type opens the SMS login screen, which carries the agreement row.
        GameSDK.login(harness.game, "Phone");
        String page = "https://pages.gamevendor.example/%s/1002/cn/?source_channel=renralix";

        // The row's link opens the page over the login screen; back returns to it.
        harness.tap(R.id.game_sdk_agreement_privacy);
        // The privacy link opens its page inside the login screen; the loaded URL is built from
        // the page template.
        assertEquals("隐私政策", ((TextView) harness.view(R.id.game_sdk_web_title)).getText().toString());
        assertEquals(String.format(page, "privacyAgreement"), shadowOf((WebView) harness.view(R.id.webview)).getLastLoadedUrl());
        harness.tap(R.id.game_sdk_webview_back);
        // Back removes the web view and leaves the login screen showing.
        assertNull(harness.view(R.id.webview));

        // Unticked, login asks first; the dialog's links open the pages as activities.
        harness.tap(R.id.game_sdk_agreement_agree_rb_rl);
        // The tap on the row just above unticked the agreement, so the login below is held.
        harness.type(R.id.game_sdk_phone_reg_phone_num, "13912345678");
        harness.type(R.id.game_sdk_phone_reg_verification, "123456");
        harness.tap(R.id.game_sdk_phone_login);
        // No SMS code was issued because login waits for the agreement instead of contacting the
        // server.
        assertNull(GameServer.lastSmsCode("13912345678"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.game_sdk_agreement_confirm_tv);
        assertEquals("我已阅读并同意《用户协议》《隐私政策》", text.getText().toString());
        Spanned spans = (Spanned) text.getText();
        // The first clickable span is the user agreement link; clicking it starts WebViewActivity
        // rather than an in-screen page.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(text);
        ActivityController<WebViewActivity> activity = harness.openPage(WebViewActivity.class);
        assertEquals("用户协议", ((TextView) activity.get().findViewById(R.id.game_sdk_web_title)).getText().toString());
        assertEquals(String.format(page, "userAgreement"), shadowOf((WebView) activity.get().findViewById(R.id.webview)).getLastLoadedUrl());
        activity.get().findViewById(R.id.game_sdk_webview_back_iv).performClick();
        // The page activity is closed before the dialog is used again, so the dialog still belongs
        // to the login screen.
        harness.closePage(activity);

        // Cancelling the dialog leaves the box unticked and the login screen open.
        dialog.findViewById(R.id.game_sdk_agreement_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(((CheckBox) harness.view(R.id.game_sdk_agreement_agree_rb)).isChecked());
        assertNotNull(harness.view(R.id.game_sdk_phone_login));
    }

    @Test
    public void payOpensThePayListOfTheLoggedInUser() {
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(GameHarness.ADULT_ID_CARD);
        harness.awaitLogin();

        // The amount is in the smallest unit: 600 is shown as 6.00.
        harness.pay(600);

        // Waits for a list of three items, the pay options, to be drawn in one of the windows.
        GameHarness.waitFor(() -> findInWindows(v -> v instanceof ListView && ((ListView) v).getCount() == 3) != null);
        assertTrue(textShown("6.00"));
        assertTrue(textShown("微信支付"));
        assertTrue(textShown("支付宝"));
        // Opening the pay list reports nothing to the game until a payment is chosen.
        assertTrue(harness.calls.isEmpty());
    }
}
