package com.welnevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.welnevia.ChannelInterface;
import com.welnevia.R;

/**
 * The platform's own windows shown over the game.
 */
public class GameWindowManager {

    /**
     * The play-time notice. It can't be dismissed any other way: its confirm closes it and calls
     * onExit.
     */
    public void showAntiAddictionDialog(Activity activity, ChannelInterface.AntiAddictionCallback callback) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bamboo_core_sdk_anti_addiction);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.bamboo_core_sdk_anti_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onExit();
        });
        dialog.show();
    }
}
