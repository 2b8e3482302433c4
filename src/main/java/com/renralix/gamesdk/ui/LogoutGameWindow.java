/*
 * Logout confirmation screen with two buttons. Cancel notifies the window manager's logout
 * callback with onCancel. It then pops back to this screen's back-stack entry if one exists, and
 * otherwise closes the window. Exit clears the SDK's session for the activity and reports
 * onSuccess through a logout callback before closing.
 */
package com.renralix.gamesdk.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renralix.gamesdk.GameSDK;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;

public class LogoutGameWindow extends BaseFragment implements View.OnClickListener {


    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.renralix_game_sdk_logout, container);
        root.findViewById(R.id.game_sdk_logout_exit).setOnClickListener(this);
        root.findViewById(R.id.game_sdk_logout_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The back-stack scan matches entry names against this class's simple name, so this screen
        // must be added under that name for the pop path to be taken.
        if (v.getId() == R.id.game_sdk_logout_cancel) {
            GameSDK.LogoutCallback logoutCallback = getWindowManager().getLogoutCallback();
            if (logoutCallback != null) {
                logoutCallback.onCancel();
            }
            FragmentManager fragmentManager = getFragmentManager();
            int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < backStackEntryCount; i++) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                if (entry.getName().equals(this.getClass().getSimpleName())) {
                    popBackStack();
                    return;
                }
            }
            close();
        } else if (v.getId() == R.id.game_sdk_logout_exit) {
            // The exit path prefers the callback registered on the window manager and falls back
            // to the SDK-level callback. If neither exists, the window just closes.
            GameSDKImpl.get().clear(getActivity());
            GameSDK.LogoutCallback logoutCallback = getWindowManager().getLogoutCallback();
            if (logoutCallback == null) {
                logoutCallback = GameSDKImpl.get().getLogoutCallback();
            }
            if (logoutCallback != null) {
                logoutCallback.onSuccess();
            }
            close();
        }
    }
}
