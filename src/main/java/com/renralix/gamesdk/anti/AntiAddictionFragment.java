/*
 * Shows the play-time screen for minors, whose confirm button depends on the "isExit" argument.
 * When that argument is true, confirm sends the user home and ends the process after 300 ms.
 * Otherwise the button reads close and only removes the screens. Switch account clears the SDK's
 * state and either restarts the process or starts a new login, as AppConfig says.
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
import android.widget.Button;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ui.BaseFragment;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.SystemHelper;

public class AntiAddictionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * AntiAddictionHandler passes false only for its reminder case, where play goes on, and true
     * when play must stop.
     */
    private boolean isExit;

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.renralix_game_sdk_anti_addiction, container);
        view.setOnClickListener(this);
        view.findViewById(R.id.game_sdk_anti_addiction_confirm).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_anti_addiction_switch_account).setOnClickListener(this);

        isExit = getArguments().getBoolean("isExit");
        Button button = view.findViewById(R.id.game_sdk_anti_addiction_confirm);
        if (!isExit) {
            // Only the reminder case relabels the button; when exiting, the layout's own text
            // stays.
            button.setText(R.string.renralix_game_sdk_close);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_anti_addiction_confirm) {
            try {
                if (isExit) {
                    // As on the age-limit screen, the process ends 300 ms later, so that the event
                    // below is sent first.
                    new Handler().postDelayed(() -> exit(v.getContext()), 300);
                } else {
                    removeAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent for both confirm cases and carries no action. Switch account sends no event
            // from this screen.
            GameSDKImpl.sendEvent("renralix_anti_addiction_exit", null);
        } else if (v.getId() == R.id.game_sdk_anti_addiction_switch_account) {
            GameSDKImpl.get().clear(getActivity());
            removeAll();
            // The restart waits 300 ms after the screens are removed. Without restart, a new login
            // starts at once.
            if (AppConfig.getInstance().isSwitchAccountAndRestart()) {
                new Handler().postDelayed(() -> {
                    SystemHelper.killProcess(v.getContext());
                }, 300);
            } else {
                AntiAddiction.login();
            }
        }
    }

    /**
     * Same sequence as AgeLimitFragment.exit: the home screen first, then the process is killed.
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
