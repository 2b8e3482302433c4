/*
 * Shows a temporary welcome banner for a logged-in user in a full-width, non-focusable popup at
 * the top of the given activity. showTitle builds the popup and starts an 800 ms slide-in. When
 * the slide-in ends it posts a delayed message to the main-thread handler, which runs an 800 ms
 * slide-out. The end of the slide-out calls dismiss(), which clears every field so the next
 * showTitle can build a fresh banner.
 */
package com.renralix.gamesdk.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renralix.gamesdk.R;
import com.selteto.common.helper.CommonHelper;
import com.selteto.common.model.UserInfo;

public class LoginTitle {

    /**
     * Non-null exactly while a banner is up; showTitle uses it as the guard against stacking a
     * second banner.
     */
    private PopupWindow mPopupWindow;
    /**
     * Held from showTitle until dismiss(); getString() depends on it, so it must be set before any
     * text lookup.
     */
    private Activity mActivity;

    /**
     * Bound to the main looper so the exit animation always starts on the UI thread. It ignores
     * msg.what; the only message it receives is what=1, posted after the slide-in.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showEndAnim();
        }
    };
    private ValueAnimator mStartAnim, mEndAnimator;
    private View mView;
    /**
     * Cleared first in dismiss(), so a slide-in that ends after dismissal does not schedule an
     * exit.
     */
    private boolean mIsShowing;


    /**
     * Does nothing if a banner is already showing or either argument is null. An empty user name
     * is replaced by the localized unknown-name string before formatting into the welcome text.
     */
    public void showTitle(Activity activity, UserInfo userInfo) {
        Log.e(TAG, "showTitle: " + userInfo);
        if (mPopupWindow == null && activity != null && userInfo != null) {
            mIsShowing = true;
            mActivity = activity;
            View rootView = LayoutInflater.from(activity).inflate(R.layout.renralix_game_sdk_login_title, null);
            TextView userName = rootView.findViewById(R.id.game_sdk_login_title_name);
            String name = TextUtils.isEmpty(userInfo.getUserName()) ? getString(R.string.renralix_game_sdk_unknown_name) : userInfo.getUserName();
            userName.setText(String.format(getString(R.string.renralix_game_sdk_welcome), name));
            mView = rootView;
            int height = CommonHelper.dpToPx(110);
            mPopupWindow = new PopupWindow();
            // Matches the default display width so the banner spans the screen.
            mPopupWindow.setWidth(mActivity.getWindowManager().getDefaultDisplay().getWidth());
            mPopupWindow.setHeight(height);
            mPopupWindow.setContentView(rootView);
            // The popup neither takes focus nor reacts to outside touches, so input keeps going to
            // the activity underneath.
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            // Starts 100 px up; the slide-in then adds 0..dpToPx(85). If dpToPx(85) returned 255,
            // the view would rest at 155.
            mView.setTranslationY(-100f);
            showStartAnim();
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }


    /**
     * Each teardown step checks for null, so repeated calls, including the nested call from the
     * slide-out's end listener, do nothing extra. Removing message 1 stops a pending exit from
     * firing after dismissal.
     */
    public void dismiss() {
        mIsShowing = false;
        mMainHandler.removeMessages(1);
        if (mStartAnim != null && mStartAnim.isRunning()) {
            mStartAnim.cancel();
            mStartAnim = null;
        }
        if (mEndAnimator != null && mEndAnimator.isRunning()) {
            mEndAnimator.cancel();
            mEndAnimator = null;
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mActivity = null;
    }


    /**
     * Works only while mActivity is set, that is, during showTitle and before dismiss().
     */
    private String getString(int resId) {
        return mActivity.getString(resId);
    }

    /**
     * Animates an int over 800 ms with ease-in-out and maps it onto translationY, offset by the
     * initial -100.
     */
    private void showStartAnim() {
        mStartAnim = ValueAnimator.ofInt(CommonHelper.dpToPx(85));
        mStartAnim.setDuration(800);
        mStartAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mStartAnim.addUpdateListener(animation -> {
            int value = (int) (animation.getAnimatedValue());
            mView.setTranslationY(value - 100f);
        });
        mStartAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when dismiss() cancels the slide-in; the banner is gone by then.
                if (mIsShowing) {
                    mMainHandler.sendEmptyMessageDelayed(1, 1800);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnim.start();
    }

    /**
     * Reads the resting translation once, then subtracts 0..dpToPx(100) from it. Example: resting
     * at 155 with dpToPx(100) = 300, the banner ends at -145.
     */
    private void showEndAnim() {
        float startTranslationY = mView.getTranslationY();
        mEndAnimator = ValueAnimator.ofInt(CommonHelper.dpToPx(100));
        mEndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mEndAnimator.setDuration(800);
        mEndAnimator.addUpdateListener(animation -> {
            // Skips updates once dismiss() has cleared the popup.
            if (mPopupWindow != null) {
                int value = (int) (animation.getAnimatedValue());
                mView.setTranslationY(startTranslationY - value);
            }
        });
        mEndAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when dismiss() cancels this animator; dismiss() then runs again and
                // finds each field already handled.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mEndAnimator.start();
    }

    private static final String TAG = "LoginTitle";

}
