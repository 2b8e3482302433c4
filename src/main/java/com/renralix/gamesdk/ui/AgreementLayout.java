/*
 * Compound view holding the agreement checkbox plus links to the user agreement and the privacy
 * policy. Tapping the surrounding row toggles the box, and the link texts open the documents.
 * isNotAccept lets a screen query the box and, when it is unchecked, raise AgreementConfirmDialog
 * to tick it. setOnCheckedChangeListener forwards a listener to the inner checkbox, so callers
 * react to every state change, including the one the dialog makes.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.selteto.common.helper.SPHelper;

public class AgreementLayout extends LinearLayout implements View.OnClickListener {

    public AgreementLayout(Context context) {
        super(context);
        initView(context);
    }

    public AgreementLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AgreementLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the inflated children go inside this layout and the
        // returned view is this layout, so the later findViewById calls on it find the children.
        View view = LayoutInflater.from(context).inflate(R.layout.renralix_game_sdk_privacy_layout, AgreementLayout.this, true);
        CheckBox checkBox = view.findViewById(R.id.game_sdk_agreement_agree_rb);
        checkBox.setOnClickListener(AgreementLayout.this);
        view.findViewById(R.id.game_sdk_agreement_agree_rb_rl).setOnClickListener(AgreementLayout.this);
        view.findViewById(R.id.game_sdk_agreement_agreement).setOnClickListener(AgreementLayout.this);
        view.findViewById(R.id.game_sdk_agreement_privacy).setOnClickListener(AgreementLayout.this);
        setTag("RenralixAgreementLayout");

        // A stored value of 1 under "checkAgreement" forces the box unchecked. Any other value,
        // including the default 0, leaves the state the layout defines.
        if (SPHelper.get("checkAgreement",0) == 1) {
            checkBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        final GameSDKImpl gameSDK = GameSDKImpl.get();
        int id = v.getId();
        // The checkbox is registered as well but has no branch here, because it toggles itself.
        // The surrounding row needs an explicit flip.
        if (id == R.id.game_sdk_agreement_agree_rb_rl) {
            CheckBox checkBox = findViewById(R.id.game_sdk_agreement_agree_rb);
            checkBox.setChecked(!checkBox.isChecked());
        } else if (id == R.id.game_sdk_agreement_agreement) {
            gameSDK.getGameWindowManager().showLoginUserAgreement(getContext(), false);
        } else if (id == R.id.game_sdk_agreement_privacy) {
            gameSDK.getGameWindowManager().showLoginPrivacy(getContext(), false);
        }
    }

    /**
     * 未勾选协议时返回 true；若传入 listener，则弹出确认框，确认后勾选并回调。
     */
    public boolean isNotAccept(AgreementConfirmDialog.ConfirmClickListener listener) {
        // Returns at once. The dialog is asynchronous, so the result reflects the state before any
        // confirmation, and a null listener makes this a plain query. getContext must be an
        // Activity, or the cast throws ClassCastException.
        CheckBox checkBox = findViewById(R.id.game_sdk_agreement_agree_rb);
        boolean checked = checkBox.isChecked();
        if (listener != null && !checked) {
            GameSDKImpl.get().getGameWindowManager().showAgreementConfirmWindow((Activity) getContext(), new AgreementConfirmDialog.ConfirmClickListener() {
                @Override
                public void onConfirm() {
                    // Checking the box first fires any checked-change listener before the caller's
                    // callback runs.
                    checkBox.setChecked(true);
                    listener.onConfirm();
                }
            });
        }
        return !checked;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Replaces any earlier listener on the checkbox.
        CheckBox checkBox = findViewById(R.id.game_sdk_agreement_agree_rb);
        checkBox.setOnCheckedChangeListener(listener);
    }
}
