package com.unity3d.player;

import android.app.Activity;

/**
 * The game's activity in the pay tests: Unity's player activity is the one the app resumes to
 * after a pay app returns, and its package is what the WeChat poll waits for.
 */
public class TestGameActivity extends Activity {
}
