/*
 * Detects the soft keyboard on every layout pass by comparing the window's visible frame with the
 * root view's height. create registers the instance on the decor view's tree observer at once, and
 * setKeyboardListener can come later. Changes that happen before a listener is set update the
 * state but are not reported.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible frame and tells when the soft keyboard opens or closes, with its
 * height in pixels (0 when closed).
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View mDecorView;
    private KeyboardListener mKeyboardListener;
    /**
     * Holds the last state seen and starts false, so a first layout with the keyboard closed
     * reports nothing.
     */
    private boolean mIsShow;

    public static KeyboardChangeListener create(Activity activity) {
        return new KeyboardChangeListener(activity);
    }

    private KeyboardChangeListener(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = mDecorView.getRootView().getHeight();
        // Example: on a 2400 px root whose visible frame ends at 1500, keyboardHeight is 900,
        // above 600, so the keyboard counts as shown. A 120 px navigation bar stays below the
        // limit.
        int keyboardHeight = rootHeight - rect.bottom;
        // More than a quarter of the screen hidden is the keyboard, less is a navigation bar.
        boolean isShow = keyboardHeight > rootHeight / 4;
        // Layout passes repeat, so only a flip of the state is reported. A height change while the
        // keyboard stays open is not passed on.
        if (isShow != mIsShow) {
            mIsShow = isShow;
            if (mKeyboardListener != null) {
                mKeyboardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
            }
        }
    }
}
