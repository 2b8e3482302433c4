/*
 * antiAddiction reads the current time in the configured zone and gets the play left from
 * playTimeLeft. Unless that is -1, it posts onPlayEnd to the main looper after that delay.
 * playTimeLeft is static and takes the Calendar, so any moment can be checked on its own.
 */
package com.welnevia.utils;

import android.os.Handler;
import android.os.Looper;

import com.selteto.common.AppConfig;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The local play-time rule, by age alone: a minor may play only on Friday, Saturday and Sunday
 * from 20:00 to 21:00 in the platform's time zone (the hours the server's rule allows), so play
 * ends at once outside that hour and at 21:00 inside it. Adults have no limit.
 */
public class AntiAddiction {
    private static final int ADULT_AGE = 18;
    private static final int PLAY_HOUR = 20;

    public interface AntiAddictionListener {
        void onPlayEnd();
    }

    /**
     * onPlayEnd runs once, on the main thread, when the play time is over; never for an adult.
     */
    public void antiAddiction(int age, AntiAddictionListener listener) {
        // TimeZone.getTimeZone gives GMT for an id it cannot read, so a wrong setting shifts the
        // allowed hour.
        TimeZone zone = TimeZone.getTimeZone(AppConfig.getInstance().getRenralixTimeZone());
        long playTime = playTimeLeft(age, Calendar.getInstance(zone));
        if (playTime >= 0) {
            // A delay of 0 still posts, so onPlayEnd runs on a later loop pass, not inside this
            // call.
            new Handler(Looper.getMainLooper()).postDelayed(listener::onPlayEnd, playTime);
        }
    }

    /**
     * Milliseconds of play left at now, 0 when play must end at once, -1 when there is no limit.
     */
    static long playTimeLeft(int age, Calendar now) {
        if (age >= ADULT_AGE) {
            return -1;
        }
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // Saturday 20:15:30 gives 21:00:00 minus that, 2,670,000 ms; Saturday 21:00 or Thursday
        // 20:30 gives 0.
        if (!playDay || now.get(Calendar.HOUR_OF_DAY) != PLAY_HOUR) {
            return 0;
        }
        // Cloned so the caller's Calendar is left unchanged.
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, PLAY_HOUR + 1);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        return end.getTimeInMillis() - now.getTimeInMillis();
    }
}
