/*
 * Shows a small progress popup centred on the display over an activity, and removes it again.
 * showLoading checks the stored progress bar before calling show, and show builds a PopupWindow
 * only when none exists, so one instance holds at most one popup. hideLoading clears both
 * references, so the next showLoading builds a fresh popup.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.renralix.gamesdk.R;
import com.selteto.common.helper.DeviceHelper;

public class GameLoadingBar {

    private static final String TAG = "GameLoadingBar";
    private PopupWindow mPopupWindow;
    private ProgressBar mProgressBar;

    /**
     * Returns at once if the progress bar is already visible; otherwise it makes it visible if
     * present and leaves the rest to show.
     */
    public void showLoading(Activity activity) {
        if (mProgressBar != null) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            mProgressBar.setVisibility(View.VISIBLE);
        }
        show(activity);
    }

    public void hideLoading() {
        dismiss();
    }

    /**
     * Does nothing if a popup already exists or there is no activity to attach to.
     */
    private void show(Activity activity) {
        if (mPopupWindow != null) {
            return;
        }
        if (activity == null) {
            return;
        }
        View content = LayoutInflater.from(activity)
                .inflate(R.layout.renralix_game_sdk_loading, null);
        // Measuring with UNSPECIFIED gives the layout's natural size, which the popup then uses as
        // its fixed width and height.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = content.getMeasuredHeight();
        int width = content.getMeasuredWidth();
        Point displaySize = DeviceHelper.getDisplaySize();
        // Center the popup on the display
        int y = displaySize.y / 2 - height / 2;
        int x = displaySize.x / 2 - width / 2;
        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setContentView(content);
        // The popup takes no focus and ignores outside touches, and the transparent background
        // leaves only the layout's own content visible.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.NO_GRAVITY, x, y);
        // Kept so that showLoading can tell whether the spinner is already showing.
        mProgressBar = content.findViewById(R.id.renralix_game_sdk_progress_bar);
    }

    /**
     * Hides the spinner and dismisses the popup, then drops both references; with nothing shown it
     * does nothing.
     */
    private void dismiss() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgressBar = null;
        }

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
