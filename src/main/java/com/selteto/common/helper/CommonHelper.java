/*
 * Converts dp to pixels using the system display density.
 */
package com.selteto.common.helper;

import android.content.res.Resources;

public class CommonHelper {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dpToPx(int dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds: 10 dp at density 2.75 is 27.5 + 0.5, which gives
        // 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
