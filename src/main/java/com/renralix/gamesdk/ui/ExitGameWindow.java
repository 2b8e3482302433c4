/*
 * Shows an exit confirmation on top of BaseFragment and reports the choice to the listener set
 * through setExitListener. Confirming calls onComplete(null) and then close(). Cancelling calls
 * onError(3003, ""), then pops the back stack if an entry named after this class exists, or
 * otherwise closes.
 */
package com.renralix.gamesdk.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renralix.gamesdk.R;
import com.selteto.common.WelneViaListener;

public class ExitGameWindow extends BaseFragment implements View.OnClickListener {
    private WelneViaListener<Void> exitListener;

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null root, inflate attaches the layout to container and returns container, so
        // the lookups search the base content frame.
        View rootView = inflater.inflate(R.layout.renralix_game_sdk_exit, container);
        View exitTv = rootView.findViewById(R.id.game_sdk_exit_exit);
        exitTv.setOnClickListener(this);
        View cancelTv = rootView.findViewById(R.id.game_sdk_exit_cancel);
        cancelTv.setOnClickListener(this);
        return rootView;
    }

    public void setExitListener(WelneViaListener<Void> exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_exit_exit) {
            if (exitListener != null) {
                exitListener.onComplete(null);
            }
            close();
        } else if (v.getId() == R.id.game_sdk_exit_cancel) {
            if (exitListener != null) {
                exitListener.onError(3003, "");
            }
            FragmentManager manager = getFragmentManager();
            int counts = getFragmentManager().getBackStackEntryCount();
            // Scans the back stack for an entry named with this class's simple name; the first
            // match pops and returns.
            for (int i = 0; i < counts; i++) {
                if (manager.getBackStackEntryAt(i).getName().equals(getClass().getSimpleName())) {
                    popBackStack();
                    return;
                }
            }
            // No matching entry was found, so the fragment pops every entry and detaches itself
            // instead.
            close();
        }
    }
}
