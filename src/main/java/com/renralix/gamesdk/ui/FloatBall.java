/*
 * Shows a draggable floating ball in a PopupWindow over the activity's decor view, and opens a
 * centred account panel when the ball is tapped. onTouch works from raw touch coordinates. A
 * release under the touch slop counts as a tap; otherwise the ball follows the finger and, on
 * release, snaps half-hidden to the left edge or fully inside the right edge, with its icon and
 * scale type switched to match. hide() dismisses both windows and drops the activity, after which
 * show() and the panel do nothing. The panel's buttons close it, show a short toast, or log out
 * through GameSDKImpl.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.CommonHelper;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.model.UserInfo;

public class FloatBall implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "FloatBall";
    private Activity mActivity;
    /**
     * Top-left window offset of the ball in pixels, used by showAtLocation and update; it starts
     * at (0, 400) and keeps the last dragged or snapped position.
     */
    private int ballX = 0;
    private int ballY = 400;
    private ImageView ivBall;
    private boolean isDown = false;//是否按下
    /**
     * Raw finger position at ACTION_DOWN; a drag places the ball at ballDown plus the finger's
     * offset from this point.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * Ball position captured at ACTION_DOWN, the base for each move.
     */
    private float ballDownX = 0;
    private float ballDownY = 0;
    /**
     * Ball edge in pixels (50dp), set in show(); it stays 0 until then.
     */
    public float ballSize = 0;
    private PopupWindow mBallPopupWindow;
    private PopupWindow mPopupWindow;
    private boolean isFirstMove = false; //是否第一次移动
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * A null activity leaves the object inert, since show() returns while mActivity is null. The
     * screen size is read once here and used for snapping and centring.
     */
    public FloatBall(Activity activity) {
        if (activity == null) {
            SDKLog.w(TAG, "activity is empty");
            return;
        }
        mActivity = activity;
        Point displayPoint = DeviceHelper.getDisplaySize();
        mScreenWidth = displayPoint.x;
        mScreenHeight = displayPoint.y;
    }

    public void show() {
        if (mActivity == null) {
            return;
        }
        // A second show() while the ball is up is ignored.
        if (mBallPopupWindow != null) {
            return;
        }
        int size = CommonHelper.dpToPx(50);
        ballSize = size;
        ivBall = new ImageView(mActivity);
        ivBall.setMinimumWidth(size);
        ivBall.setMinimumHeight(size);
        //设置第一次显示的图标
        if (this.ballX < mScreenWidth / 2) {
            ivBall.setImageResource(R.drawable.renralix_game_sdk_suspended_ball_lift);
            ivBall.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            ivBall.setImageResource(R.drawable.renralix_game_sdk_suspended_ball_right);
            ivBall.setScaleType(ImageView.ScaleType.FIT_END);
        }
        ivBall.setOnTouchListener(this);
        mBallPopupWindow = new PopupWindow();
        mBallPopupWindow.setWidth(size);
        mBallPopupWindow.setHeight(size);
        mBallPopupWindow.setContentView(ivBall);
        // Not focusable, so key and input focus stay with the game window.
        mBallPopupWindow.setFocusable(false);
        mBallPopupWindow.setOutsideTouchable(false);
        mBallPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // NO_GRAVITY makes ballX and ballY offsets from the decor view's top-left.
        mBallPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, ballX, ballY);
    }

    public void hide() {
        if (mBallPopupWindow != null) {
            mBallPopupWindow.dismiss();
            mBallPopupWindow = null;
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        //释放Context
        mActivity = null;
    }

    /**
     * Returns at once if the panel is already open. With no user info it also returns, and the
     * inflated panel is discarded unshown.
     */
    private void ballClick() {
        if (mPopupWindow != null) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.renralix_game_sdk_popup, null);
        view.findViewById(R.id.game_sdk_pop_exit).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_pop_exit_fl).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_account).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_gift_bag).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_strategy).setOnClickListener(this);
        UserInfo userInfo = GameSDKImpl.get().getUserInfo();
        if (userInfo == null) {
            SDKLog.i(TAG, "ballClick user info null");
            return;
        }
        final TextView uid = view.findViewById(R.id.game_sdk_tv_uid);
        final TextView userName = view.findViewById(R.id.game_sdk_tv_user_name);
        final ImageView portrait = view.findViewById(R.id.game_sdk_portrait);
        view.findViewById(R.id.game_sdk_pop_logout).setOnClickListener(FloatBall.this);
        if (!TextUtils.isEmpty(userInfo.getUserID())) {
            // Shows the user ID and open ID separated by two spaces, but tapping copies only the
            // open ID.
            uid.setText(userInfo.getUserID() + "  " + userInfo.getOpenId());
        }
        uid.setFocusableInTouchMode(true);
        uid.setSelectAllOnFocus(true);
        uid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putTextIntoClip(userInfo.getOpenId());
            }
        });
        if (TextUtils.isEmpty(userInfo.getUserName())) {
            userName.setText(R.string.renralix_game_sdk_unknown_name);
        } else {
            userName.setText(userInfo.getUserName());
        }

        // An empty avatar falls back to the ball drawable; anything else is parsed as a URI and
        // loaded by the ImageView.
        if (TextUtils.isEmpty(userInfo.getAvatar()) && mActivity != null) {
            portrait.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.renralix_game_sdk_suspended_ball));
        } else {
            portrait.setImageURI(Uri.parse(userInfo.getAvatar()));
        }
        // 创建PopupWindow实例
        int width = CommonHelper.dpToPx(330);
        int height = CommonHelper.dpToPx(306);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setContentView(view);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Centres the panel. Example: a 1080x1920 screen at density 3 gives a 990x918 panel, so x
        // = 540 - 495 = 45 and y = 960 - 459 = 501.
        int x = mScreenWidth / 2 - width / 2;
        int y = mScreenHeight / 2 - height / 2;
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Needs mActivity to be non-null, so it must be called before hide().
     */
    public void putTextIntoClip(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("HSFAppDemoClip", text);
        // 将ClipData内容放到系统剪贴板里。
        clipboardManager.setPrimaryClip(clipData);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Stores the start points for both drag and tap detection and switches to the full
            // ball icon while it is pressed.
            case MotionEvent.ACTION_DOWN:
                isDown = true;//按下开启
                isFirstMove = true;
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                ballDownX = ballX;
                ballDownY = ballY;
                ivBall.setImageResource(R.drawable.renralix_game_sdk_suspended_ball);
                break;
            case MotionEvent.ACTION_UP:
                isDown = false;//按下停止
                float moveX = event.getRawX() - touchDownX;
                float moveY = event.getRawY() - touchDownY;
                int touchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                // Both axes must stay under the slop. Example: slop 24 and a move of (10, 5) opens
                // the panel, and the snap below still runs.
                if (Math.abs(moveX) < touchSlop && Math.abs(moveY) < touchSlop) {
                    ballClick();//点击
                }
                //拖动完毕后判断球的位置
                if (ballX < 10 || ballX < mScreenWidth / 2) {//靠左
                    ballX = (int) (-ballSize / 2);//设置球靠边框一半
                    ivBall.setImageResource(R.drawable.renralix_game_sdk_suspended_ball_lift);
                    ivBall.setScaleType(ImageView.ScaleType.FIT_START);
                    mBallPopupWindow.update(ballX, ballY, (int) ballSize, (int) ballSize);
                }
                // Right snap keeps the ball fully on-screen. For example, width 1080 and ballSize
                // 150 give ballX = 930. A ball left at exactly mScreenWidth / 2 that fits matches
                // neither branch and stays put.
                if (ballX + ballSize > mScreenWidth - 10 || ballX > mScreenWidth / 2) {//靠右
                    ballX = (int) (mScreenWidth - ballSize);
                    ivBall.setImageResource(R.drawable.renralix_game_sdk_suspended_ball_right);
                    ivBall.setScaleType(ImageView.ScaleType.FIT_END);
                    mBallPopupWindow.update(ballX, ballY, (int) ballSize, (int) ballSize);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture sets the ball's alpha to 1.
                if (isFirstMove) {
                    isFirstMove = false;
                    mBallPopupWindow.getContentView().setAlpha(1f);
                }
                // Moves are applied only after an ACTION_DOWN on the ball has set isDown.
                if (isDown) {
                    float x = ballDownX + (event.getRawX() - touchDownX);
                    float y = ballDownY + (event.getRawY() - touchDownY);
                    mBallPopupWindow.update((int) x, (int) y, (int) ballSize, (int) ballSize);
                    ballX = (int) x;
                    ballY = (int) y;
                }
                break;
        }
        // Consumes every event so the ball's gestures are handled only here.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The close button and its surrounding frame both dismiss the panel.
        if (v.getId() == R.id.game_sdk_pop_exit_fl || v.getId() == R.id.game_sdk_pop_exit) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        } else if (v.getId() == R.id.game_sdk_account) {
            showToast("功能暂未开放");
        } else if (v.getId() == R.id.game_sdk_gift_bag) {
            showToast("功能暂未开放");
        } else if (v.getId() == R.id.game_sdk_strategy) {
            showToast("功能暂未开放");
        } else if (v.getId() == R.id.game_sdk_pop_logout) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            // Logout dismisses the panel, clears the SDK state for this activity, then notifies
            // the logout callback if one is set; the ball itself stays shown.
            GameSDKImpl.get().clear(mActivity);
            if (GameSDKImpl.get().mLogoutCallback != null) {
                GameSDKImpl.get().mLogoutCallback.onSuccess();
            }
        }
    }

    /**
     * Uses mActivity as the context, so it is only reached while the panel exists, before hide().
     */
    private void showToast(String tips) {
        Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
    }
}
