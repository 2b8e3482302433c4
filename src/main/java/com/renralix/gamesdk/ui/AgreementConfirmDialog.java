/*
 * Modal dialog that asks the user to accept the user agreement and the privacy policy. onCreate
 * builds a sentence whose two titles are coloured, clickable spans that open the matching
 * documents, and it wires the confirm and cancel buttons. Confirm dismisses the dialog and then
 * notifies the listener set through setConfirmClickListener; cancel only dismisses, so the
 * listener never hears of it. The window is made fullscreen and immersive before it is shown.
 */
package com.renralix.gamesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;

public class AgreementConfirmDialog extends Dialog implements PopupWindow.OnDismissListener {

    private static final String TAG = "GameWindow";
    private ConfirmClickListener confirmClickListener;

    public AgreementConfirmDialog(Context context) {
        super(context, R.style.BambooDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.renralix_game_sdk_agreement_confirm);
        hideSystemUI();
        String userAgreement = getContext().getString(R.string.renralix_game_sdk_user_agreement);
        // One colour feeds both the shared ForegroundColorSpan and each ClickableSpan's
        // updateDrawState, so the links keep the same tint with the underline removed.
        final int color = Color.parseColor("#FF4ED5B2");
        ForegroundColorSpan spanColorAgreement = new ForegroundColorSpan(color);
        SpannableStringBuilder spannableStringBuilderAgreement = new SpannableStringBuilder(userAgreement);
        spannableStringBuilderAgreement.setSpan(spanColorAgreement, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the whole agreement title. This dialog passes true to showLoginUserAgreement,
        // while AgreementLayout passes false.
        spannableStringBuilderAgreement.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(color);
            }

            @Override
            public void onClick(View widget) {
                GameSDKImpl.get().getGameWindowManager().showLoginUserAgreement(getContext(), true);
            }
        }, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacy = getContext().getString(R.string.renralix_game_sdk_privacy);
        SpannableStringBuilder spannableStringBuilderPrivacy = new SpannableStringBuilder(privacy);
        spannableStringBuilderPrivacy.setSpan(spanColorAgreement, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilderPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(color);
            }

            @Override
            public void onClick(View widget) {
                GameSDKImpl.get().getGameWindowManager().showLoginPrivacy(getContext(), true);
            }
        }, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv = findViewById(R.id.game_sdk_agreement_confirm_tv);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The fixed prefix is appended first and the two span builders after it, so only the
        // titles are clickable.
        tv.append("我已阅读并同意");
        tv.append(spannableStringBuilderAgreement);
        tv.append(spannableStringBuilderPrivacy);
        // dismiss runs before the callback. A null listener is allowed, and with one, confirm
        // behaves like cancel.
        findViewById(R.id.game_sdk_agreement_confirm).setOnClickListener(v -> {
            dismiss();
            if (confirmClickListener != null) {
                confirmClickListener.onConfirm();
            }
        });
        findViewById(R.id.game_sdk_agreement_cancel).setOnClickListener(v -> dismiss());
    }

    private void hideSystemUI() {
        // Hides the status and navigation bars in immersive mode and lays the content out behind
        // them.
        getWindow().getDecorView().setSystemUiVisibility(
                // 全屏
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // 隐藏导航栏
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Display-cutout mode exists only from API 28, so older versions keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //使用下面的代码让布局全屏显示到耳朵区域
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Must be set before confirm is tapped; a later call replaces the earlier listener.
     */
    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    public void onDismiss() {
    }

    public interface ConfirmClickListener {
        void onConfirm();
    }
}
