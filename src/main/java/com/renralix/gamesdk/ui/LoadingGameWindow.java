/*
 * Shows a blocking loading indicator as a focusable popup centred over the activity's decor view,
 * sized to its layout's measured natural size. The popup refuses to close unless the progress bar
 * has been set to GONE, which only this class's dismiss does, and it consumes Back and touches
 * that fall outside its rectangle. mView and mPopupWindow describe the current window; dismiss
 * clears them on a later main-thread pass and only if no newer show has replaced them.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renralix.gamesdk.R;
import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;

public class LoadingGameWindow implements PopupWindow.OnDismissListener, View.OnKeyListener {
    private static final String TAG = "LoadingGameWindow";
    private PopupWindow mPopupWindow;
    private View mView;
    /**
     * Popup bounds in decor coordinates, checked by the touch interceptor.
     */
    private Rect mWindowRect;

    @Override
    public void onDismiss() {
        // Sends a popup dismissal through dismiss, so the bar and fields are reset as well.
        dismiss();
    }

    public void show(Activity activity) {
        if (!ActivityManager.isValid(activity)) {
            SDKLog.e(TAG, "activity is invalid");
            return;
        }
        mView = LayoutInflater.from(activity).inflate(R.layout.renralix_game_sdk_loading_window, null);
        // Focusable so the content view can receive key events for onKey.
        mView.setFocusable(true);
        // UNSPECIFIED specs let the layout report its natural size, which becomes the popup size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(widthSpec, heightSpec);
        mPopupWindow = createPopupWindow(mView, activity);
        // null means no valid activity was found; dismiss then clears the freshly inflated mView.
        if (mPopupWindow == null) {
            dismiss();
        } else {
            mPopupWindow.getContentView().setOnKeyListener(this);
        }
    }

    public boolean isShow() {
        if (mPopupWindow != null) {
            boolean isShow = mPopupWindow != null;
            // Showing means the popup exists, the progress bar is visible and the popup is on
            // screen; anything less is treated as stale, dismissed and reported as false.
            isShow = isShow && mView.findViewById(R.id.renralix_game_sdk_progress_bar).getVisibility() == View.VISIBLE;
            if (isShow && mPopupWindow.isShowing()) {
                return true;
            }
            dismiss();
        }

        return false;
    }

    public void dismiss() {
        // Always posted. mView and mPopupWindow stay set until the post runs, so isShow called
        // right after may still see the old window. The post closes the window of this call, so a
        // show that runs before it keeps its new window.
        final View view = mView;
        final PopupWindow popupWindow = mPopupWindow;
        Common.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SDKLog.i(getClass().getSimpleName(), "dismiss");
                if (view != null) {
                    view.findViewById(R.id.renralix_game_sdk_progress_bar).setVisibility(View.GONE);
                }
                if (mView == view) {
                    mView = null;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (mPopupWindow == popupWindow) {
                    mPopupWindow = null;
                }

            }
        });
    }

    View getView() {
        return mView;
    }

    private PopupWindow createPopupWindow(View view, Activity activity) {
        int height = mView.getMeasuredHeight();
        int width = mView.getMeasuredWidth();

        View decorView = activity.getWindow().getDecorView();
        int rootHeight = decorView.getHeight();
        int rootWidth = decorView.getWidth();

        PopupWindow popupWindow = new PopupWindow() {
            @Override
            public void dismiss() {
                // The popup's own decor view takes Back and dismisses the popup before the
                // content's key listener sees it; only dismiss() of this class, which hides the
                // bar first, closes the window.
                if (view.findViewById(R.id.renralix_game_sdk_progress_bar).getVisibility() == View.GONE) {
                    super.dismiss();
                }
            }
        };
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Centring example: a 1080x1920 decor view and a 200x100 popup give x = 540 - 100 = 440
        // and y = 960 - 50 = 910.
        int windowX = rootWidth / 2 - width / 2;
        int windowY = rootHeight / 2 - height / 2;


        // Anchoring uses the activity returned by getValidActivity; with none valid, nothing is
        // shown and null is returned.
        Activity decorActivity = Common.get().getActivityManager().getValidActivity(activity);
        if (!ActivityManager.isValid(decorActivity)) {
            return null;
        }

        popupWindow.showAtLocation(decorActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, windowX, windowY);

        mWindowRect = new Rect(windowX, windowY, windowX + width, windowY + height);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Event coordinates are shifted by the window offset to compare them with
                // mWindowRect; points outside go to onOutsideClick, which consumes them.
                int x = (int) event.getX() + windowX;
                int y = (int) event.getY() + windowY;
                if (!mWindowRect.contains(x, y)) {
                    return onOutsideClick(v, event);
                }
                return false;
            }
        });
        return popupWindow;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed so it cannot close the overlay through this listener; other keys pass
        // on.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }


    boolean onOutsideClick(View v, MotionEvent event) {
        return true;
    }
}
