/*
 * Starts and stops the minor-protection check for the logged-in user and turns its results into
 * screens. One static instance holds the running AntiAddictionHandler. antiAddiction tears down
 * any earlier check before it starts a new one, and logout stops the handler and drops the
 * instance. The handler reports through AntiAddictionCallback: a tag chooses which fragment is
 * laid over the current activity, and allowPlay finishes the pending login once. Fragments are
 * added on the UI thread, on top of android.R.id.content.
 */
package com.renralix.gamesdk.anti;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.RenralixCallback;
import com.selteto.common.Common;
import com.selteto.common.model.UserInfo;

public class AntiAddiction {

    /**
     * The three tag constants are the only values the showFragment switch acts on; any other tag
     * shows nothing.
     */
    interface AntiAddictionCallback {
        String AGE_LIMIT = "AGE_LIMIT";
        String ANTI_ADDICTION = "ANTI_ADDICTION";
        String REAL_AUTH = "REAL_AUTH";
        void showFragment(String fragmentTag, Bundle arguments);
        void allowPlay();
    }

    /**
     * Null when no check has started or after logout. It stays set, with no handler, when start
     * took the no-real-name path.
     */
    private static AntiAddiction antiAddiction;

    /**
     * logout runs first and nulls the instance, so the second test then always passes. Calling
     * this twice replaces the old check and cancels its timers.
     */
    public static void antiAddiction(RenralixCallback<Void> checkCallback) {
        if (antiAddiction != null) {
            logout();
        }
        if (antiAddiction == null) {
            antiAddiction = new AntiAddiction();
            antiAddiction.start(checkCallback);
        }
    }

    public static void logout() {
        if (antiAddiction != null) {
            if (antiAddiction.mAntiAddictionHandler != null) {
                antiAddiction.mAntiAddictionHandler.logout();
                antiAddiction.mAntiAddictionHandler = null;
            }
            antiAddiction = null;
        }
    }

    private AntiAddictionHandler mAntiAddictionHandler;
    /**
     * Guards allowPlay, which the handler calls again on every 60-second report while play is
     * allowed. It is volatile because those reports are driven by a Timer thread.
     */
    private volatile boolean mIsCallbackAllowPlay;

    void start(RenralixCallback<Void> checkCallback) {
        UserInfo userInfo = GameSDKImpl.get().getUserInfo();
        // Age 0 or below means no real-name data. Verification is shown and the check reports done
        // without creating a handler, so logout has nothing to stop. Pay starts it with no callback.
        if (userInfo.getAge() <= 0) {
            showRealAuthFragment();
            if (checkCallback != null) {
                checkCallback.onComplete(null);
            }
            return;
        }
        // Reset for each new check, so a fresh login can complete again.
        mIsCallbackAllowPlay = false;
        mAntiAddictionHandler = new AntiAddictionHandler();
        mAntiAddictionHandler.start(checkCallback, new AntiAddictionCallback() {
            @Override
            public void showFragment(String fragmentTag, Bundle arguments) {
                switch (fragmentTag) {
                    case AntiAddictionCallback.REAL_AUTH:
                        showRealAuthFragment();
                        break;
                    case AntiAddictionCallback.ANTI_ADDICTION:
                        showAntiAddictionFragment(arguments);
                        break;
                    case AntiAddictionCallback.AGE_LIMIT:
                        showAgeLimitFragment(arguments);
                        break;
                }
            }

            @Override
            public void allowPlay() {
                // Only the first allowPlay sends the success event and finishes the login. Later
                // calls from timer reports do nothing.
                if (!mIsCallbackAllowPlay) {
                    mIsCallbackAllowPlay = true;
                    GameSDKImpl.sendEvent("renralix_check_addiction_success", null);
                    UserInfo userInfo = GameSDKImpl.get().getUserInfo();
                    // The account's login completion fires only here, after the check allows play,
                    // not when the server login itself succeeds.
                    GameSDKImpl.get().getAccount().callbackLoginComplete(userInfo);
                }
            }
        });
    }

    void showRealAuthFragment() {
        RealAuthFragment fragment = new RealAuthFragment();
        showFragment(fragment);
    }

    void showAntiAddictionFragment(Bundle arguments) {
        AntiAddictionFragment fragment = new AntiAddictionFragment();
        fragment.setArguments(arguments);
        showFragment(fragment);
    }

    void showAgeLimitFragment(Bundle arguments) {
        AgeLimitFragment fragment = new AgeLimitFragment();
        fragment.setArguments(arguments);
        showFragment(fragment);
    }

    /**
     * Called from the switch-account path of both restriction screens when the restart setting is
     * off.
     */
    static void login() {
        Activity activity = Common.get().getActivityManager().getActivity();
        GameSDKImpl.get().login(activity, "");
    }

    private void showFragment(Fragment fragment) {
        // When no valid activity is returned, the fragment is dropped and nothing is shown.
        // runOnUiThread is needed because handler callbacks can arrive on timer or network
        // threads.
        Activity activity = Common.get().getActivityManager().getValidActivity(null);
        if (activity != null) {
            activity.runOnUiThread(() -> activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit());
        }
    }

}
