/*
 * Drives the login flows of GameSDK under Robolectric, each started from a harness game activity
 * and answered by GameServer. Tests seed an adult account for the path and parameters the login
 * will send, call GameSDK.login with a login type, operate the screen or auth page, then check the
 * UserInfo from awaitLogin, the login type stored in Storage and the events the game received.
 * Whether a screen, the one-tap page or no UI appears depends on the login type and on any token
 * saved earlier. Refusals, the agreement dialog, the build check and the loading window are
 * covered last.
 */
package com.renralix.gamesdk;

import static com.renralix.gamesdk.GameHarness.findInWindows;
import static com.renralix.gamesdk.GameHarness.seedAdult;
import static com.renralix.gamesdk.GameHarness.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.ui.LoadingGameWindow;
import com.rich.oauth.core.RichAuth;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import java.util.concurrent.atomic.AtomicInteger;

import standin.GameServer;

/**
 * The login jobs, each from a game activity through GameSDK, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKLoginTest {

    @Before
    public void setUp() {
        // Every test starts with a fresh server so seeded accounts and SMS codes don't leak
        // between tests.
        GameServer.start();
        GameServer.reset();
    }

    @Test
    public void initThenAcceptAgreementCompletes() {
        GameHarness harness = new GameHarness().acceptAgreement();

        // Accepting the agreement after init reports exactly one completion to the game.
        assertEquals("[complete]", harness.agreement.toString());
        assertTrue(GameSDKImpl.get().isInit());
    }

    @Test
    public void oneTapOnFirstStartLogsInWithTheSimNumber() {
        // Seeds an adult for the token that the one-tap login sends for RichAuth.DEFAULT_NUMBER,
        // so the login completes already real-named.
        seedAdult("/login/rapidAuth", "token=mobile:" + RichAuth.DEFAULT_NUMBER + ":seed");
        GameHarness harness = new GameHarness().acceptAgreement();

        // An empty login type with no saved token opens the one-tap page.
        GameSDK.login(harness.game, "");
        ActivityController<GenLoginAuthActivity> page = harness.openAuthPage();
        GameHarness.touch(page.get().findViewById(17476));
        // The page is closed after the tap so the login reply is handled on the game activity.
        harness.closePage(page);

        UserInfo user = harness.awaitLogin();
        // The number comes back masked, and the same masked form is used in the welcome banner.
        assertEquals("138****0000", user.getMobile());
        assertTrue(user.getRealAuth());
        assertNotNull(GameHarness.floatBall());
        assertTrue(textShown("欢迎回来，138****0000"));
        assertEquals("Phone_Quick", Storage.getString("login_type", ""));
        // The saved user info holds the token, which lets a later start log in without a screen.
        assertTrue(Storage.getString("user_info", "").contains(user.getToken()));
        // The game hears the login path's events.
        assertEquals("[renralix_account_tick {\"login_type\":\"\",\"is_init\":true}, "
                + "renralix_phone_quick_show {\"init_success\":true,\"pre_login_success\":true}, "
                + "renralix_account_phone_quick_submit {}, renralix_phone_quick_success {}, "
                + "renralix_account_login {\"zz_login_type\":\"third\"}, renralix_check_addiction_success {}]",
                harness.events.toString());
    }

    @Test
    public void oneTapPageLeftWithoutATokenTakesAFreshPreLoginNextTime() throws InterruptedException {
        GameHarness harness = new GameHarness().acceptAgreement();
        // Three open-and-back rounds; only the first can use the pre-login made during init.
        for (int i = 0; i < 3; i++) {
            // Past the one-tap's 500 ms guard against a double tap, which keeps the wall clock.
            Thread.sleep(600);
            GameSDK.login(harness.game, "");
            // Gives the new pre-login time to be requested before the page opens.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            ActivityController<GenLoginAuthActivity> page = harness.openAuthPage();
            // Leaving with back gives no token, so the pre-login used for this page is spent.
            page.get().onBackPressed();
            harness.closePage(page);
        }
        // Only the first page uses the pre-login made at init; each later one waits for its own.
        assertEquals(1, harness.events.stream().filter(e -> e.startsWith("renralix_phone_quick_show")).count());
    }

    @Test
    public void phoneSmsFromTheOtherLoginRowOfTheOneTapPage() {
        seedAdult("/login/rapidAuth", "token=mobile:13912345678:seed");
        GameHarness harness = new GameHarness().acceptAgreement();
        GameSDK.login(harness.game, "");
        ActivityController<GenLoginAuthActivity> page = harness.openAuthPage();

        // The other-login row switches from the one-tap page to the SMS screen.
        page.get().findViewById(R.id.game_sdk_other_code).performClick();
        harness.closePage(page);
        harness.type(R.id.game_sdk_phone_reg_phone_num, "13912345678");
        // The code is read back from the server once it is sent.
        harness.tap(R.id.game_sdk_phone_code_get);
        GameHarness.waitFor(() -> GameServer.lastSmsCode("13912345678") != null);
        harness.type(R.id.game_sdk_phone_reg_verification, GameServer.lastSmsCode("13912345678"));
        harness.tap(R.id.game_sdk_phone_login);

        assertEquals("13912345678", harness.awaitLogin().getMobile());
        GameHarness.waitFor(() -> harness.view(R.id.game_sdk_phone_login) == null);
        // SMS login stores the type as Phone, not Phone_Quick.
        assertEquals("Phone", Storage.getString("login_type", ""));
    }

    @Test
    public void passwordScreenLogsIn() {
        // The account is seeded with the MD5 of the password, which is how the password screen
        // sends it.
        seedAdult("/reg", "username=rider01&password=" + com.selteto.common.helper.StringHelper.stringToMD5("secret88"));
        GameHarness harness = new GameHarness().acceptAgreement();

        GameSDK.login(harness.game, "Password");
        harness.type(R.id.game_sdk_login_user_name, "rider01");
        harness.type(R.id.game_sdk_login_password, "secret88");
        // The eye toggle switches the field to visible-password input.
        harness.tap(R.id.renralix_game_sdk_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                harness.<EditText>view(R.id.game_sdk_login_password).getInputType());
        harness.tap(R.id.game_sdk_login_login);

        assertEquals("rider01", harness.awaitLogin().getUserName());
        GameHarness.waitFor(() -> harness.view(R.id.game_sdk_login_login) == null);
        assertEquals("Password", Storage.getString("login_type", ""));
    }

    @Test
    public void guestLogsInWithTheDeviceId() {
        GameHarness harness = new GameHarness().acceptAgreement();
        // Guest login identifies the account by device id, so the seed uses the same value.
        seedAdult("/login/visitor", "device_id=" + com.selteto.common.model.DeviceInfo.getDeviceId());

        GameSDK.login(harness.game, "Guest");

        UserInfo user = harness.awaitLogin();
        assertEquals("Guest", user.getAccountType());
        // A guest's user name is its user id.
        assertEquals(user.getUserID(), user.getUserName());
        assertEquals("Guest", Storage.getString("login_type", ""));
    }

    @Test
    public void savedTokenLogsInOnANewStartWithoutAScreen() {
        // The first harness logs in once to leave a saved token behind.
        GameHarness first = new GameHarness().acceptAgreement();
        seedAdult("/login/visitor", "device_id=" + com.selteto.common.model.DeviceInfo.getDeviceId());
        GameSDK.login(first.game, "Guest");
        String userId = first.awaitLogin().getUserID();

        GameHarness next = new GameHarness().acceptAgreement();
        // A new harness starts without a user in memory until login is called.
        assertNull(GameSDK.getUserInfo());
        GameSDK.login(next.game, "");

        assertEquals(userId, next.awaitLogin().getUserID());
        // With a saved token the login completes without starting an activity or adding a
        // fragment.
        assertNull(shadowOf(next.game).getNextStartedActivity());
        assertTrue(next.game.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void tapTapAndKuaibaoEntriesShowForTheirChannelAndLogIn() throws Exception {
        GameHarness harness = new GameHarness().acceptAgreement();
        // The third-party entries appear only for this source channel, so the config is set before
        // login.
        GameHarness.setConfig("sourceChannel", "renralix_taptap_kuaibao");
        // Stores the uid the second entry's login reads from these preferences, matching the
        // seeded account.
        harness.game.getSharedPreferences("kuaibao_standin", 0).edit().putString("uid", "20240001").commit();
        seedAdult("/login/kuaibao", "uid=20240001&access_token=seed");

        GameSDK.login(harness.game, "Phone");
        assertEquals(View.VISIBLE, harness.view(R.id.game_sdk_other_tap).getVisibility());
        harness.tap(R.id.game_sdk_other_tap);
        UserInfo tapTap = harness.awaitLogin();
        // The first entry's login returns an adult of 18 and stores the type as TapTap.
        assertEquals(18, tapTap.getAge());
        assertEquals("TapTap", Storage.getString("login_type", ""));

        // Logging out quietly first lets the second entry log in on the same screen.
        GameSDK.logout(harness.game, false);
        GameSDK.login(harness.game, "Phone");
        harness.tap(R.id.game_sdk_other_kuaibao);
        // Waits for the second login callback; logins keeps both in order.
        GameHarness.waitFor(() -> harness.logins.size() == 2);
        assertEquals("Kuaibao_20240001", harness.logins.get(1).getUserName());
        assertEquals("HaoYouKuaiBao", Storage.getString("login_type", ""));
    }

    @Test
    public void refusalsStayOnScreenAndNoUserUntilLogin() {
        seedAdult("/reg", "username=rider02&password=" + com.selteto.common.helper.StringHelper.stringToMD5("secret88"));
        GameHarness harness = new GameHarness().acceptAgreement();

        GameSDK.login(harness.game, "Phone");
        harness.type(R.id.game_sdk_phone_reg_phone_num, "13700000001");
        harness.tap(R.id.game_sdk_phone_code_get);
        // The code-sent toast comes first, so it can't follow and hide the refusal below.
        GameHarness.waitFor(() -> "验证码已发送".equals(GameHarness.lastToast()));
        // Picks whichever of two codes differs from the one sent, so the entry is always wrong.
        String wrong = GameServer.lastSmsCode("13700000001").equals("1234") ? "4321" : "1234";
        harness.type(R.id.game_sdk_phone_reg_verification, wrong);
        harness.tap(R.id.game_sdk_phone_login);
        // A wrong code leaves the SMS screen in place and no user is set.
        GameHarness.waitFor(() -> "验证码错误或已过期".equals(GameHarness.lastToast()));
        assertNotNull(harness.view(R.id.game_sdk_phone_login));

        GameSDK.login(harness.game, "Password");
        harness.tap(R.id.game_sdk_login_login);
        // An empty user name is refused on the screen before any request.
        assertEquals("请输入用户名", GameHarness.lastToast());
        assertNotNull(harness.view(R.id.game_sdk_login_login));

        harness.type(R.id.game_sdk_login_user_name, "rider02");
        harness.type(R.id.game_sdk_login_password, "secret88");
        // Tapping the box unticks it, so login asks through the agreement dialog.
        harness.tap(R.id.game_sdk_agreement_agree_rb);
        harness.tap(R.id.game_sdk_login_login);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertNotNull(harness.view(R.id.game_sdk_login_login));
        // While the dialog is open nothing has logged in.
        assertNull(GameSDK.getUserInfo());

        // Confirming the dialog continues the held login.
        confirm.findViewById(R.id.game_sdk_agreement_confirm).performClick();
        assertEquals("rider02", harness.awaitLogin().getUserName());
        assertEquals("rider02", GameSDK.getUserInfo().getUserName());
    }

    @Test
    public void buildCheckReachesTheConfiguredServer() {
        // Creating a harness points the SDK at GameServer before the build check runs.
        new GameHarness();
        AtomicInteger code = new AtomicInteger();
        HttpClient.checkOnlineBuild(new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                code.set(200);
            }

            @Override
            public void onFail(int c, String msg) {
                code.set(c);
            }
        });
        // Waits for either callback to set a code; 0 means no reply yet.
        GameHarness.waitFor(() -> code.get() != 0);
        // The stand-in keeps no build list and answers 404; a URL off the server fails with 4001.
        assertEquals(404, code.get());
    }

    @Test
    public void loadingWindowStaysUntilItsOwnDismiss() {
        GameHarness harness = new GameHarness();
        LoadingGameWindow loading = new LoadingGameWindow();
        // Show, dismiss, show: the second show must survive the first dismiss once the looper
        // runs.
        loading.show(harness.game);
        loading.dismiss();
        loading.show(harness.game);
        GameHarness.idle();
        assertTrue(loading.isShow());

        View root = findInWindows(v -> v.getId() == R.id.renralix_game_sdk_progress_bar).getRootView();
        // Back down and up on the window's root view must not close the loading window.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHarness.idle();
        assertTrue(loading.isShow());
    }
}
