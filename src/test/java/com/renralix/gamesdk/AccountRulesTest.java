/*
 * Tests login routing and the input checks against GameServer. Each GameHarness stands for a fresh
 * start of the game that keeps the app's storage. An unknown login type, or a saved session that
 * gets dropped, falls through to the one-tap auth page. Phone-only builds force the phone screen,
 * and login is ignored before the agreement. A refused saved token leads to the guest screen, or
 * to the phone screen when guests are off, with no login callback. The phone, code, user-name and
 * password checks stop bad input before any request.
 */
package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.renralix.gamesdk.common.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/**
 * The rules the login jobs rest on: which way a login request takes, what a refused saved token
 * leads to, and the checks on what the player types.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one begins with the server started and then reset.
        GameServer.start();
        GameServer.reset();
    }

    private static boolean authPageStarted(GameHarness harness) {
        // Idles first, so a start posted by the login path is recorded; the intent is consumed, so
        // each harness can be checked only once.
        GameHarness.idle();
        Intent intent = shadowOf(harness.game).getNextStartedActivity();
        return intent != null && GenLoginAuthActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void loginTypeRouting() throws Exception {
        GameHarness unknown = new GameHarness().acceptAgreement();
        // This SDK treats "Weibo" as no login type of its own, so login falls back to the one-tap
        // auth page.
        GameSDK.login(unknown.game, "Weibo");
        assertTrue(authPageStarted(unknown));

        // A saved TapTap session on a channel without TapTap is dropped: one-tap, not TapTap.
        GameHarness tapTap = new GameHarness().acceptAgreement();
        // Written after the harness exists; the login below reads them.
        Storage.save("login_type", "TapTap");
        Storage.save("user_info", "{\"data\":{\"token\":\"t1\",\"user_id\":\"7\"}}");
        GameSDK.login(tapTap.game, "");
        assertTrue(authPageStarted(tapTap));
        // The saved user is wiped, not just passed over, so a later start will not try it again.
        assertEquals("", Storage.getString("user_info", ""));

        // Phone-only builds open the phone screen whatever was asked, without guest or password.
        GameHarness phoneOnly = new GameHarness().acceptAgreement();
        // Changes the config in place; the requested "Password" type is then overridden by the
        // phone screen.
        GameHarness.setConfig("onlyPhoneNumberLogin", true);
        GameSDK.login(phoneOnly.game, "Password");
        assertNotNull(phoneOnly.view(R.id.game_sdk_phone_login));
        assertEquals(View.GONE, phoneOnly.view(R.id.game_sdk_other_guest).getVisibility());
        assertEquals(View.GONE, phoneOnly.view(R.id.game_sdk_other_password_login).getVisibility());

        // Without the agreement accepted, login does nothing.
        GameHarness notAccepted = new GameHarness();
        GameSDK.login(notAccepted.game, "Phone");
        // view() idles first, so a screen posted by login would already be in the layout; null
        // shows nothing was added.
        assertNull(notAccepted.view(R.id.game_sdk_phone_login));
    }

    @Test
    public void refusedSavedTokenOpensTheFallbackScreen() throws Exception {
        GameHarness guest = new GameHarness().acceptAgreement();
        Storage.save("login_type", "Guest");
        // GameServer refuses this saved token, so the silent login fails and the guest fallback
        // screen opens instead.
        Storage.save("user_info", "{\"data\":{\"token\":\"expired\",\"user_id\":\"7\"}}");
        GameSDK.login(guest.game, "");
        GameHarness.waitFor(() -> guest.view(R.id.game_sdk_guest_visitor) != null);
        assertTrue(guest.logins.isEmpty());

        GameHarness phone = new GameHarness().acceptAgreement();
        // With guests turned off, the same refusal falls back to the phone screen.
        GameHarness.setConfig("enableGuest", false);
        GameSDK.login(phone.game, "");
        GameHarness.waitFor(() -> phone.view(R.id.game_sdk_phone_login) != null);
        assertTrue(phone.logins.isEmpty());
    }

    @Test
    public void inputChecks() {
        GameHarness harness = new GameHarness().acceptAgreement();
        GameSDK.login(harness.game, "Phone");
        // A number the phone check rejects: the screen shows a toast and sends nothing, so
        // GameServer holds no code for it.
        harness.type(R.id.game_sdk_phone_reg_phone_num, "2391234567");
        harness.tap(R.id.game_sdk_phone_code_get);
        assertEquals("请输入正确的手机号", GameHarness.lastToast());
        assertNull(GameServer.lastSmsCode("2391234567"));
        harness.type(R.id.game_sdk_phone_reg_phone_num, "13912345678");
        // A three-digit code fails the local code check before any request is sent.
        harness.type(R.id.game_sdk_phone_reg_verification, "123");
        harness.tap(R.id.game_sdk_phone_login);
        assertEquals("请输入正确的验证码", GameHarness.lastToast());

        GameSDK.login(harness.game, "Password");
        // "ab" fails the user-name length check while "abc" passes it, so the next toast comes
        // from the five-character password.
        harness.type(R.id.game_sdk_login_user_name, "ab");
        harness.type(R.id.game_sdk_login_password, "secret88");
        harness.tap(R.id.game_sdk_login_login);
        assertEquals("用户名长度不正确", GameHarness.lastToast());
        harness.type(R.id.game_sdk_login_user_name, "abc");
        harness.type(R.id.game_sdk_login_password, "12345");
        harness.tap(R.id.game_sdk_login_login);
        assertEquals("密码长度不正确", GameHarness.lastToast());
        // No check reached the server, so no user was stored.
        assertNull(GameSDK.getUserInfo());
    }
}
