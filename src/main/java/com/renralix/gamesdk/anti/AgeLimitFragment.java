/*
 * Shows the screen for a player below the game's minimum age, with that age filled into its text
 * from the "age" argument. Confirm sends the user to the home screen and ends the process 300 ms
 * later. Switch account clears the SDK's state and removes the screens, then either restarts the
 * process or starts a new login, as AppConfig says. Every click sends one anti-addiction exit
 * event that names the action taken.
 */
package com.renralix.gamesdk.anti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.ui.BaseFragment;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.SystemHelper;

public class AgeLimitFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.renralix_game_sdk_age_limit, container);
        // A click on the root view matches neither button, so it sends the event with an empty
        // action and leaves the screen as it is.
        view.setOnClickListener(this);
        view.findViewById(R.id.game_sdk_age_limit_confirm).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_age_limit_switch_account).setOnClickListener(this);

        // AntiAddictionHandler puts the server's play_age_limit here, not the player's own age.
        // The format string takes it twice, so it is passed twice.
        int minimumAge = getArguments().getInt("age");

        String content = String.format(Helper.getString(R.string.renralix_game_sdk_age_limit),minimumAge,minimumAge);
        TextView contentView = view.findViewById(R.id.game_sdk_age_limit_hint);
        contentView.setText(content);

        return view;
    }

    @Override
    public void onClick(View v) {
        String action = "";
        if (v.getId() == R.id.game_sdk_age_limit_confirm) {
            try {
                // As with a switch that restarts, the process ends 300 ms later, so that the event
                // below is sent first.
                new Handler().postDelayed(() -> exit(v.getContext()), 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
            action = "addiction_confirm";
        } else if (v.getId() == R.id.game_sdk_age_limit_switch_account) {
            GameSDKImpl.get().clear(getActivity());
            removeAll();
            // The restart, like the exit on confirm, is delayed 300 ms so the event at the end of
            // this method goes out first. Without restart, a new login starts at once on the
            // current activity.
            if (AppConfig.getInstance().isSwitchAccountAndRestart()) {
                new Handler().postDelayed(() -> SystemHelper.killProcess(v.getContext()), 300);
            } else {
                AntiAddiction.login();
            }
            action = "addiction_switch_account";
        }
        JSONHelper jsonHelper = new JSONHelper();
        jsonHelper.put("action", action);
        GameSDKImpl.sendEvent("renralix_anti_addiction_exit", jsonHelper);
    }

    /**
     * Launches the home screen before killing the process, so the user lands on the launcher.
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start it.
     */
    public static void exit(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
