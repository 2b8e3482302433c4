/*
 * Checks AntiAddiction.playTimeLeft: it gives -1 for age 18, and for age 17 it gives the
 * milliseconds left in the Friday-to-Sunday 20:00 to 21:00 window, or 0 outside it.
 */
package com.welnevia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class AntiAddictionTest {

    /** 2024-03-04 is a Monday. */
    private static Calendar at(int dayOfMonth, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        // clear() zeroes the seconds and milliseconds, so the results don't depend on when the
        // test runs.
        c.clear();
        c.set(2024, Calendar.MARCH, dayOfMonth, hour, minute);
        return c;
    }

    @Test
    public void adultsHaveNoLimitAtAnyTime() {
        assertEquals(-1, AntiAddiction.playTimeLeft(18, at(4, 10, 0)));
    }

    @Test
    public void minorsPlayOnlyFridayToSundayFromEightToNine() {
        // At 20:30 there are 30 minutes left until 21:00, which is 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, AntiAddiction.playTimeLeft(17, at(8, 20, 30)));   // Friday
        assertEquals(0, AntiAddiction.playTimeLeft(17, at(7, 20, 30)));                 // Thursday
        assertEquals(0, AntiAddiction.playTimeLeft(17, at(9, 19, 59)));                 // Saturday, too early
        // At exactly 21:00 nothing is left, so the window ends before 21:00.
        assertEquals(0, AntiAddiction.playTimeLeft(17, at(9, 21, 0)));                  // Saturday, over
    }
}
