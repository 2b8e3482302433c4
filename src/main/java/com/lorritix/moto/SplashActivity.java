/*
 * Opens the Unity game activity when the splash ends, then finishes itself so that back from the
 * game does not return to the splash.
 */
package com.lorritix.moto;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;
import com.welnevia.WelneViaSplashActivity;

/**
 * The launcher: the platform's splash, then the game.
 */
public class SplashActivity extends WelneViaSplashActivity {

    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }
}
