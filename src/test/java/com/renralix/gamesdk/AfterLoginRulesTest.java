/*
 * Tests the after-login rules against GameServer. They cover the play-time check by server time
 * and age limit, the real-name and phone-bind input checks, the gates pay applies before reaching
 * the server, and the float ball and login banner switches. checkAt sets the server clock, reruns
 * AntiAddiction.antiAddiction, and names the newest fragment the check added from its type and
 * arguments. Each test logs in a guest whose server user was seeded with an ID number, or none, so
 * the server has an age or a missing record for it. tearDown ends the AntiAddiction session after
 * every test.
 */
package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.renralix.gamesdk.anti.AgeLimitFragment;
import com.renralix.gamesdk.anti.AntiAddiction;
import com.renralix.gamesdk.anti.RealAuthFragment;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.GameServer;

/**
 * The rules the after-login jobs rest on: the play-time check's age, day and hour rules, the
 * real-name and bind input checks, the pay gates and the float ball and banner switches.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginRulesTest {

    @Before
    public void setUp() {
        GameServer.start();
        GameServer.reset();
    }

    @After
    public void tearDown() {
        AntiAddiction.logout();
    }

    /**
     * Runs the play-time check again at this server time and names the overlay it adds.
     */
    private static String checkAt(GameHarness harness, String time) {
        GameHarness.serverTime(time);
        // Counts fragments beforehand, so the wait can tell when the new overlay arrives; a check
        // that adds nothing times out after 5 s.
        int before = harness.game.getFragmentManager().getFragments().size();
        AntiAddiction.antiAddiction(null);
        GameHarness.waitFor(() -> harness.game.getFragmentManager().getFragments().size() > before);
        List<Fragment> fragments = harness.game.getFragmentManager().getFragments();
        // The newest fragment is last in getFragments, so overlays left over from earlier checks
        // do not affect the answer.
        Fragment added = fragments.get(fragments.size() - 1);
        if (added instanceof AgeLimitFragment) {
            // AgeLimitFragment carries the limit in its "age" argument; a limit of 16 gives "age
            // limit 16".
            return "age limit " + added.getArguments().getInt("age");
        }
        // Any other overlay is read by its isExit flag: true when play must stop, false for a
        // reminder.
        return added.getArguments().getBoolean("isExit") ? "exit" : "reminder";
    }

    @Test
    public void playTimeAgeDayAndHourRules() {
        // The clock is set before login, so the check that runs at login sees this time as well.
        GameHarness.serverTime("2025-06-06T20:30");
        // The ID number from GameSDKAfterLoginTest seeds a minor, which is what makes the day and
        // hour rules apply.
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(GameSDKAfterLoginTest.MINOR_ID_CARD);
        harness.awaitLogin();

        // The answers mark the play window: one minute before the cut-off gives a reminder, the
        // cut-off itself gives exit, and so does a minute before the start on a non-holiday day.
        assertEquals("reminder", checkAt(harness, "2025-06-06T20:59"));  // Friday
        assertEquals("exit", checkAt(harness, "2025-06-06T21:00"));
        assertEquals("exit", checkAt(harness, "2025-06-07T19:59"));      // Saturday
        assertEquals("reminder", checkAt(harness, "2025-06-08T20:00"));  // Sunday
        assertEquals("exit", checkAt(harness, "2025-06-05T20:30"));      // Thursday
        assertEquals("reminder", checkAt(harness, "2025-10-01T20:30"));  // a Wednesday holiday
        // A play-age limit the user fails to meet shows AgeLimitFragment instead of the hour
        // rules; at 15 the same time gives the reminder again.
        GameServer.setPlayAgeLimit(16);
        assertEquals("age limit 16", checkAt(harness, "2025-06-06T20:30"));
        GameServer.setPlayAgeLimit(15);
        assertEquals("reminder", checkAt(harness, "2025-06-06T20:30"));
    }

    @Test
    public void realNameInputChecks() {
        // null seeds nothing, so the guest has no real-name record and the real-name screen opens.
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(null);
        GameHarness.waitFor(() -> harness.view(R.id.game_sdk_real_auth) != null);

        // A one-character name fails the local name check.
        harness.type(R.id.game_sdk_account_real_auth_name, "张");
        harness.type(R.id.game_sdk_real_auth_ic_card, GameHarness.ADULT_ID_CARD);
        harness.tap(R.id.game_sdk_real_auth);
        assertEquals("请输入正确的姓名", GameHarness.lastToast());
        harness.type(R.id.game_sdk_account_real_auth_name, "张三");
        // One number is too short and one contains letters; both fail the local format check, so
        // no request is sent.
        for (String refused : new String[]{"11010119900101123", "11010119900101ABCD"}) {
            harness.type(R.id.game_sdk_real_auth_ic_card, refused);
            harness.tap(R.id.game_sdk_real_auth);
            assertEquals(refused, "请输入正确的身份证号", GameHarness.lastToast());
        }
        // The screen passes a well-formed number; the server refuses a birth date that isn't one.
        harness.type(R.id.game_sdk_real_auth_ic_card, "110101199013011234");
        harness.tap(R.id.game_sdk_real_auth);
        GameHarness.waitFor(() -> "身份证号码无效".equals(GameHarness.lastToast()));
        assertNotNull(harness.view(R.id.game_sdk_real_auth));
        assertTrue(harness.logins.isEmpty());

        // A trailing X passes both the local check and the server's, so the login completes with
        // getRealAuth true.
        harness.type(R.id.game_sdk_real_auth_ic_card, "11010119900101123X");
        harness.tap(R.id.game_sdk_real_auth);
        assertTrue(harness.awaitLogin().getRealAuth());
    }

    @Test
    public void bindInputChecks() {
        GameHarness harness = new GameHarness().acceptAgreement().loginGuest(GameHarness.ADULT_ID_CARD);
        // The seeded adult has already passed the real-name check, so the login completes without
        // that screen.
        harness.awaitLogin();
        // Opens the bind screen; "bound" would be recorded only if a bind succeeded.
        GameSDK.userCenter(harness.game, new GameSDK.AccountBindCallback() {
            @Override
            public void onSuccess(UserInfo userInfo, ThirdPartyUserInfo info) {
                harness.calls.add("bound");
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }

            @Override
            public void onCancel() {
            }
        });

        // A rejected number blocks both the code request and the bind submit, each with the same
        // toast.
        harness.type(R.id.game_sdk_bind_phone_num, "2391234000");
        harness.tap(R.id.game_sdk_code_get);
        assertEquals("请输入正确的手机号", GameHarness.lastToast());
        assertNull(GameServer.lastSmsCode("2391234000"));
        harness.type(R.id.game_sdk_phone_reg_verification, "123456");
        harness.tap(R.id.game_sdk_bind_btn);
        assertEquals("请输入正确的手机号", GameHarness.lastToast());

        harness.type(R.id.game_sdk_bind_phone_num, "13912340001");
        // A short code is caught locally, with a toast different from the server's refusal below.
        harness.type(R.id.game_sdk_phone_reg_verification, "123");
        harness.tap(R.id.game_sdk_bind_btn);
        assertEquals("验证码错误", GameHarness.lastToast());
        // A well-formed code for which no SMS was sent reaches the server and is refused; the bind
        // screen stays open and no callback fires.
        harness.type(R.id.game_sdk_phone_reg_verification, "123456");
        harness.tap(R.id.game_sdk_bind_btn);
        GameHarness.waitFor(() -> "验证码错误或已过期".equals(GameHarness.lastToast()));
        assertNotNull(harness.view(R.id.game_sdk_bind_btn));
        assertTrue(harness.calls.isEmpty());
    }

    @Test
    public void payGatesComeFirst() {
        GameHarness harness = new GameHarness().acceptAgreement();
        // Before login, pay fails with code 80, and the SDK also starts the one-tap auth page.
        harness.pay(600);
        assertEquals("[pay fail 80 请先登录]", harness.calls.toString());
        assertEquals(GenLoginAuthActivity.class.getName(),
                shadowOf(harness.game).getNextStartedActivity().getComponent().getClassName());

        // The same harness is reused, so calls keeps the first failure for the combined check
        // below.
        harness.loginGuest(null);
        GameHarness.waitFor(() -> harness.view(R.id.game_sdk_real_auth) != null);
        // Removes the real-name screen by hand, so the next pay must bring it back.
        harness.game.getFragmentManager().beginTransaction().remove(harness.game.getFragmentManager().getFragments().get(0)).commitNow();
        harness.pay(600);
        // A user who is logged in but has not passed the real-name check fails with code 101.
        assertEquals("[pay fail 80 请先登录, pay fail 101 请先完成实名认证]", harness.calls.toString());
        GameHarness.idle();
        // After idling, the SDK has added RealAuthFragment back as the first fragment.
        assertTrue(harness.game.getFragmentManager().getFragments().get(0) instanceof RealAuthFragment);
    }

    @Test
    public void floatBallAndBannerFollowTheirSwitches() throws Exception {
        GameHarness harness = new GameHarness().acceptAgreement();
        // Both switches are off before login, so neither the float ball nor the title banner
        // appears after it.
        GameHarness.setConfig("enableFloatBall", false);
        GameHarness.setConfig("isShowLoginTitle", false);
        harness.loginGuest(GameHarness.ADULT_ID_CARD).awaitLogin();
        assertNull(GameHarness.floatBall());
        assertNull(GameHarness.findInWindows(v -> v.getId() == R.id.game_sdk_login_title_name));

        GameHarness.setConfig("enableFloatBall", true);
        // With the config switch on, enableFloatBall(false) still keeps showFloatBall from
        // drawing; both must allow it.
        GameSDK.enableFloatBall(false);
        GameSDK.showFloatBall();
        assertNull(GameHarness.floatBall());
        GameSDK.enableFloatBall(true);
        GameSDK.showFloatBall();
        assertNotNull(GameHarness.floatBall());
        GameSDK.hideFloatBall();
        // hideFloatBall takes the ball out of every window, since floatBall searches them all.
        assertNull(GameHarness.floatBall());
    }
}
