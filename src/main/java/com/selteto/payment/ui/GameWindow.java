/*
 * Base class for the payment SDK's centered popup windows. show inflates a base layout, lets the
 * subclass fill it in onShow, and measures the result unconstrained. It then adds a hidden
 * progress bar, and createPopupWindow shows a PopupWindow centered on the display. After that,
 * onResume runs and the caller's global-layout listener is attached. dismiss runs the subclass's
 * onClose and drops every view and activity reference, and toasts go through the owning
 * GameWindowManager.
 */
package com.selteto.payment.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.payment.R;

import java.util.HashMap;

public abstract class GameWindow implements View.OnClickListener, PopupWindow.OnDismissListener, View.OnKeyListener {

    private static final String TAG = "GameWindow";

    /** Manager */
    private final GameWindowManager mManager;
    /** 显示时所在的 Activity */
    private Activity mActivity;
    /** 浮窗容器 */
    private PopupWindow mPopupWindow;
    /** 加载进度条 */
    private ProgressBar mProgressBar;
    private View mToastView;
    /** 最外层的 View */
    private View mView;
    /** 浮窗在屏幕上的区域 */
    private Rect mWindowRect;
    /**
     * Starts true and becomes false only at the end of a successful show. The manager reads it
     * through isDismiss to learn whether the window actually appeared.
     */
    private boolean mIsDismiss = true;

    public GameWindow(GameWindowManager manager) {
        mManager = manager;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public void show(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        show(activity, null, listener);
    }

    public void show(Activity activity, HashMap<String, Object> windowData,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        // On an invalid activity the flag stays as it was, true for a new window, so the manager
        // treats the window as not shown.
        if (!ActivityManager.isValid(activity)) {
            SDKLog.e(getClass().getSimpleName(), "activity is invalid");
            return;
        }
        mActivity = activity;

        mView = LayoutInflater.from(activity).inflate(R.layout.renralix_payment_sdk_base_window, null);
        mView.setFocusable(true);

        // onShow runs before measuring so the subclass content is included in the popup size. Its
        // return value is not used.
        onShow(windowData, LayoutInflater.from(activity), (ViewGroup) mView);

        // Size-0 UNSPECIFIED specs let the view report its natural wrap-content size, and that
        // size becomes the popup's width and height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(widthSpec, heightSpec);

        //Get Real height & width
        int height = mView.getMeasuredHeight();
        int width = mView.getMeasuredWidth();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The bar is added after measuring, so it never changes the popup size. It stays GONE
        // until showProgressBar is called.
        mProgressBar = new ProgressBar(activity);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setLayoutParams(params);
        mProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.renralix_game_sdk_main), PorterDuff.Mode.MULTIPLY);
        ((ViewGroup)mView).addView(mProgressBar);

        mPopupWindow = createPopupWindow(width, height, mView, activity);

        // A null popup means no valid anchor activity was found. dismiss then runs onClose and
        // leaves mIsDismiss true.
        if (mPopupWindow == null) {
            dismiss();
            return;
        }
        onResume(mView);

        // The listener is attached after the popup is on screen, so it fires on the new window's
        // layout. The manager uses it to close the window this one replaces.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        mIsDismiss = false;
        mPopupWindow.getContentView().setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e(TAG, "onKey: " + keyCode);
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * onClose runs before the references are cleared, so subclasses can still use getView there.
     * Calling this again is harmless because the popup field is null after the first call.
     */
    public void dismiss() {
        SDKLog.i(getClass().getSimpleName(), "dismiss");
        mIsDismiss = true;
        onClose();
        mView = null;
        mActivity = null;
        mProgressBar = null;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    GameWindowManager getWindowManager() {
        return mManager;
    }

    View getView() {
        return mView;
    }

    boolean isDismiss() {
        return mIsDismiss;
    }

    void showBadToast(String string) {
        getWindowManager().showBadToast(string);
    }

    void showBadToast(int resId) {
        getWindowManager().showBadToast(resId);
    }

    void showToastFine(int resId) {
        getWindowManager().showNormalToast(resId);
    }

    void showProgressBar() {
        // Does nothing before show or after dismiss, when the bar reference is null.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 创建浮窗容器 <br/>
     * 注意： <br/>
     * 本方法内部调用到 {@link PopupWindow#showAtLocation(View, int, int, int)}
     * 因此调用本方法的时候要注意其所在线程。
     *
     * @param width wrap_content 的宽度数值，最终显示在屏幕中央
     * @param height wrap_content 的高度数值，最终显示在屏幕中央
     * @param contentView 浮窗所包含的内容
     * @return 成功创建的浮窗容器 PopupWindow，Activity 无效时返回 null
     */
    private PopupWindow createPopupWindow(int width, int height, View contentView, Activity activity) {
        // Centering example: a 1080x1920 display with 600x800 content gives windowX = 540 - 300 =
        // 240 and windowY = 960 - 400 = 560, using integer division.
        Point displaySize = DeviceHelper.getDisplaySize();

        // 创建浮窗容器
        PopupWindow window = new PopupWindow();
        // Together these two settings let the popup take soft-keyboard input and resize when the
        // keyboard opens.
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置宽度
        window.setWidth(width);
        // 设置高度
        window.setHeight(height);
        // 设置浮窗内容
        window.setContentView(contentView);
        // 设置焦点。
        window.setFocusable(true);
        // 是否可以在浮窗外面点击
        window.setOutsideTouchable(false);
        // 设置浮窗背景为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 浮窗居中显示时的左上角坐标
        int windowX = displaySize.x / 2 - width / 2;
        int windowY = displaySize.y / 2 - height / 2;

        // The anchor may be a different activity from the one passed in. If it is invalid, the
        // built popup is dropped without being shown.
        Activity anchorActivity = Common.get().getActivityManager().getValidActivity(activity);
        if (!ActivityManager.isValid(anchorActivity)) {
            return null;
        }

        // 展示 PopupWindow, 注意这里使用的是主 DecorView 来确定 Gravity
        window.showAtLocation(anchorActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, windowX, windowY);

        // fill rect
        mWindowRect = new Rect(windowX, windowY, windowX + width, windowY + height);

        // 点击浮窗外围时交给 onOutsideClick 处理
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to the popup, so the window origin is added to
                // compare them with the screen-space rect. Touches inside return false and go
                // through normal dispatch.
                if (!mWindowRect.contains((int) event.getX() + windowX, (int) event.getY() + windowY)) {
                    return onOutsideClick(v, event);
                }
                return false;
            }
        });

        return window;
    }

    /**
     * 浮窗关闭时调用，用以释放资源。
     */
    abstract void onClose();
    /**
     * The subclass adds its content into parentView, which is the base layout.
     */
    abstract View onShow(HashMap<String, Object> windowData, LayoutInflater inflater, final ViewGroup parentView);

    /** @return 如果不消费响应直接返回 false */
    boolean onOutsideClick(View v, MotionEvent event) {
        return true;
    }

    /**
     * Hook that runs after the popup is shown and before the layout listener is attached. The
     * default is empty.
     */
    void onResume(View v) {
    }

    /** 返回该浮窗容器需要保存的数据，默认没有 */
    HashMap<String, Object> onSaveWindowData() {
        // null means the window has no data to keep.
        return null;
    }
}
