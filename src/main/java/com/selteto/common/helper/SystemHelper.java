/*
 * Main-thread check and a hard exit of the app process.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

public class SystemHelper {

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, which compares unequal and gives false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Brings the launcher to front, then ends the process. System.exit follows in case killProcess
     * returns.
     */
    public static void killProcess(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets a non-activity context, such as the application, start the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
