/*
 * Runs the server play-time check for a user under 18 and keeps it going while play is allowed.
 * start stores the two callbacks and calls checkPlayTime. Each server answer goes through
 * parserJSON, which picks one outcome: real-name screen, allow, age-limit screen, reminder with
 * play going on, or exit screen. Only the reminder outcome starts the 60-second play timer, whose
 * ticks report play time and parse the new answer. Failures retry every 10 seconds while online,
 * or wait for a network callback while offline. The other outcomes drop both callbacks through
 * clearData. logout sets mIsLogout and stops both timers and the network listener.
 */
package com.renralix.gamesdk.anti;

import android.net.Network;
import android.os.Bundle;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.anti.AntiAddiction.AntiAddictionCallback;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionHandler {

    private static final String TAG = "AntiAddictionHandler";
    /**
     * 60 000 ms. The first tick also comes one full period after the timer starts.
     */
    private static final int TIME_PLAY_REPORT = 60 * 1000;
    private static final int TIME_NET_RETRY = 10 * 1000;

    /**
     * Told of the first result only, success or error, and set to null by clearData.
     */
    private RenralixCallback<Void> mCheckCallback;
    private AntiAddiction.AntiAddictionCallback mAntiAddictionCallback;
    private boolean mIsLogout;
    /**
     * True once the check callback has been answered. After that, checkPlayTime failures go to the
     * retry path instead of the callback.
     */
    private boolean mIsCallbackLogin;
    /**
     * Each 60-second answer in the reminder window reaches the reminder branch again, so this
     * keeps the reminder to one showing per handler.
     */
    private boolean mIsReminderShown;
    private Timer mPlayTimer;
    private Timer mNetRetryTimer;

    /**
     * Read only when AppConfig is in dev mode, by test and testAnti.
     */
    public static boolean testRealName = false;
    public static boolean testJuvenile = false;
    public static boolean testAgeLimit = false;
    public static boolean testAgeLimitReminder = false;
    public static boolean ignoreRealName = false;

    public void start(RenralixCallback<Void> checkCallback, AntiAddiction.AntiAddictionCallback addictionCallback) {
        mCheckCallback = checkCallback;
        mAntiAddictionCallback = addictionCallback;
        checkPlayTime();
    }

    /**
     * mIsLogout is set first, so requests already in flight and timer ticks return without acting.
     */
    public void logout() {
        mIsLogout = true;
        cancelPlayTimer();
        cancelNetTimer();
        NetworkHelper.unregisterNetworkChangeListener(networkChangeListener);
        clearData();
    }

    public void checkPlayTime() {
        UserInfo userInfo = GameSDKImpl.get().getUserInfo();
        // Adults skip the server. allowPlay runs before the check callback, so the login completes
        // first.
        if (userInfo.getAge() >= 18) {
            allowPlay();
            if (mCheckCallback != null) {
                mCheckCallback.onComplete(null);
            }
            clearData();
            return;
        }
        HttpClient.checkPlayTime(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                if (mIsLogout) {
                    return;
                }
                parserJSON(data);
                // An answer that arrives stops the retry timer, even when parserJSON has already
                // ended the check.
                cancelNetTimer();
            }

            @Override
            public void onFail(int error, String errorMsg) {
                if (mIsLogout) {
                    return;
                } else if (!mIsCallbackLogin) {
                    mIsCallbackLogin = true;
                    if (mCheckCallback != null) {
                        mCheckCallback.onError(error, errorMsg);
                    }
                } else {
                    // Offline, the retry timer is stopped and the network listener waits. Online,
                    // retries run every 10 seconds, and starting them again does nothing while a
                    // timer runs.
                    if (!NetworkHelper.isNetworkConnected()) {
                        cancelNetTimer();
                        NetworkHelper.registerNetworkChangeListener(networkChangeListener);
                    } else {
                        startNetRetryTimer();
                    }
                }
            }
        });
    }

    private void parserJSON(String data) {
        if (data != null) {
            try {
                // A missing field makes getInt or getBoolean throw JSONException, so no outcome is
                // chosen and the catch below runs.
                int age, sum, num, play_limit, now, is_real_auth, user_id, weekDay, play_age_limit = 0;
                boolean isHoliday;

                JSONObject jsonObject = new JSONObject(data);
                jsonObject = jsonObject.getJSONObject("data");
                // In dev mode, test flags can overwrite fields before they are read.
                jsonObject = test(jsonObject);
                age = jsonObject.getInt("age");
                sum = jsonObject.getInt("sum");
                num = jsonObject.getInt("num");
                play_limit = jsonObject.getInt("play_limit");
                now = jsonObject.getInt("now");
                is_real_auth = jsonObject.getInt("is_real_auth");
                user_id = jsonObject.getInt("user_id");
                weekDay = jsonObject.getInt("weekDay");
                isHoliday = jsonObject.getBoolean("is_holiday");
                play_age_limit = jsonObject.getInt("play_age_limit");
                // The first check is told of success only once its answer has every field.
                if (!mIsCallbackLogin) {
                    mIsCallbackLogin = true;
                    if (mCheckCallback != null) {
                        mCheckCallback.onComplete(null);
                    }
                }

                // Written back to the shared UserInfo, so a later start sees the server's age. An
                // age of 0 or below then goes straight to the real-name screen.
                UserInfo userInfo = GameSDKImpl.get().getUserInfo();
                userInfo.setAge(age);
                // Checked in this order. Example: age 10 with play_age_limit 12 gives the
                // age-limit screen with 12. Age 16, limit 12, weekDay 6 and now 20 gives the
                // reminder. Age 16 with weekDay 2 gives the exit screen.
                if (is_real_auth == 0 || age <= 0) {
                    showFragment(AntiAddictionCallback.REAL_AUTH, null);
                    clearData();
                } else if (age >= 18) {
                    allowPlay();
                    clearData();
                } else if (play_age_limit > age) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("age", play_age_limit);
                    showFragment(AntiAddictionCallback.AGE_LIMIT, bundle);
                    cancelPlayTimer();
                    clearData();
                } else {
                    // Play goes on only when weekDay is 5 or more or is_holiday is true, and now
                    // equals 20. Every other answer falls through to the exit screen.
                    if (weekDay >= 5 || isHoliday) {
                        if (now == 20) {
                            if (!mIsReminderShown) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isExit", false);
                                showFragment(AntiAddictionCallback.ANTI_ADDICTION, bundle);
                                mIsReminderShown = true;
                            }
                            // The timer starts only once. allowPlay runs on every answer, but
                            // AntiAddiction acts on the first call only. The return skips the exit
                            // screen.
                            startPlayTimer();
                            allowPlay();
                            return;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isExit", true);
                    showFragment(AntiAddictionCallback.ANTI_ADDICTION, bundle);
                    cancelPlayTimer();
                    clearData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reported to the check callback only for the first answer, and only while it
                // is still set.
                if (!mIsCallbackLogin && mCheckCallback != null) {
                    mIsCallbackLogin = true;
                    mCheckCallback.onError(-1, e.getMessage());
                }
            }
        }
    }

    /**
     * Both forwarders do nothing once clearData has run, so later answers neither allow play nor
     * show screens.
     */
    private void allowPlay() {
        if (mAntiAddictionCallback != null) {
            mAntiAddictionCallback.allowPlay();
        }
    }

    private void showFragment(String tag, Bundle arguments) {
        if (mAntiAddictionCallback != null) {
            mAntiAddictionCallback.showFragment(tag, arguments);
        }
    }

    /**
     * Leaves the timers, mIsLogout and the flags untouched.
     */
    private void clearData() {
        mCheckCallback = null;
        mAntiAddictionCallback = null;
    }

    private void startNetRetryTimer() {
        // One retry timer at most. It repeats every 10 seconds on the Timer thread until an answer
        // arrives, the device goes offline, or logout.
        if (mNetRetryTimer == null) {
            mNetRetryTimer = new Timer();
            mNetRetryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!mIsLogout) {
                        checkPlayTime();
                    }
                }
            }, TIME_NET_RETRY, TIME_NET_RETRY);
        }
    }

    public void cancelNetTimer() {
        if (mNetRetryTimer != null) {
            mNetRetryTimer.cancel();
            mNetRetryTimer = null;
        }
    }

    private void startPlayTimer() {
        // One play timer at most. Each tick reports play time while not logged out.
        if (mPlayTimer == null) {
            mPlayTimer = new Timer();
            mPlayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!mIsLogout) {
                        addPlayTime();
                    }
                }
            }, TIME_PLAY_REPORT, TIME_PLAY_REPORT);
        }
    }

    public void cancelPlayTimer() {
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
            mPlayTimer = null;
        }
    }

    /**
     * No first-answer step here: a failed report never reaches the check callback and only goes to
     * the retry or offline path.
     */
    private void addPlayTime() {
        HttpClient.addPlayTime(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                if (mIsLogout) {
                    return;
                }
                parserJSON(data);
                cancelNetTimer();
            }

            @Override
            public void onFail(int error, String errorMsg) {
                if (mIsLogout) {
                    return;
                } else if (!NetworkHelper.isNetworkConnected()) {
                    cancelNetTimer();
                    NetworkHelper.registerNetworkChangeListener(networkChangeListener);
                } else {
                    startNetRetryTimer();
                }
            }
        });
    }

    /**
     * One-shot listener registered by both failure paths. It runs checkPlayTime again on reconnect
     * and then unregisters itself.
     */
    private final NetworkHelper.NetworkChangeListener networkChangeListener = new NetworkHelper.NetworkChangeListener() {
        @Override
        public void onNetworkAvailable(Network network) {
            checkPlayTime();
            NetworkHelper.unregisterNetworkChangeListener(this);
        }

        @Override
        public void onNetworkLost(Network network) {
        }
    };

    /**
     * Dev mode only. testAgeLimit gives age 10 below play_age_limit 12, so the age-limit screen
     * shows. testAgeLimitReminder gives age 16, weekDay 6 and now 20, so the reminder shows.
     * testJuvenile gives age 10 on weekDay 2, which reaches the exit screen when the server's
     * play_age_limit is at most 10 and its is_holiday is false.
     */
    private JSONObject test(JSONObject jsonObject) {
        if (AppConfig.getInstance().getIsDev()) {
            try {
                if (AntiAddictionHandler.testJuvenile) {
                    jsonObject.put("age", 10);
                    jsonObject.put("now", 8);
                    jsonObject.put("weekDay", 2);
                    jsonObject.put("isHoliday", false);
                } else if (AntiAddictionHandler.testAgeLimit) {
                    jsonObject.put("age", 10);
                    jsonObject.put("now", 20);
                    jsonObject.put("weekDay", 6);
                    jsonObject.put("isHoliday", true);
                    jsonObject.put("play_age_limit", 12);
                } else if (AntiAddictionHandler.testAgeLimitReminder) {
                    jsonObject.put("age", 16);
                    jsonObject.put("now", 20);
                    jsonObject.put("weekDay", 6);
                    jsonObject.put("isHoliday", true);
                    jsonObject.put("play_age_limit", 12);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Dev mode only. It sets age 0, which takes start's real-name path, or age 8, which forces the
     * server check. It returns true when it changed the age.
     */
    public static boolean testAnti(UserInfo userInfo) {
        if (AppConfig.getInstance().getIsDev()) {
            if (AntiAddictionHandler.testRealName) {
                userInfo.setAge(0);
                return true;
            } else if (AntiAddictionHandler.testAgeLimit || AntiAddictionHandler.testJuvenile || AntiAddictionHandler.testAgeLimitReminder) {
                userInfo.setAge(8);
                return true;
            }
        }
        return false;
    }

}
