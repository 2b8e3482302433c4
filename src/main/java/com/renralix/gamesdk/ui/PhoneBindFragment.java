/*
 * Collects a phone number and an SMS code so the signed-in account can be bound to that number,
 * and reports the outcome through an AccountBindCallback set before the screen is shown.
 * onChildCreate wires the clicks and the text watchers. sendCode requests a code and starts a
 * once-per-second Timer task that counts the resend label down on the UI thread. bindMobile
 * validates the input with checkInput, then sends the current user's token together with the
 * number and code; bindComplete closes the screen and reports success. Back taps close the screen
 * and report cancel, and the one Timer serves every countdown until onChildDestroy cancels it.
 */
package com.renralix.gamesdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralix.gamesdk.GameSDK;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.net.HttpCallback;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneBindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Optional; every use checks for null, so a bind without a callback still closes the screen
     * but reports nothing.
     */
    private GameSDK.AccountBindCallback callback;
    private View mRootView;
    private EditText mPhoneNumEt;
    private EditText mVerifyCodeEt;
    private TextView mCodeTv;
    /**
     * Seconds left before a new code may be requested; the timer task counts it down on the UI
     * thread and resets it to 60 when the countdown ends.
     */
    private int mResendTime = 60;
    /**
     * Latest countdown task, kept so that both the task itself and onChildDestroy can cancel it.
     */
    private TimerTask timerTask;
    /**
     * One timer thread for the fragment's whole life; once cancelled, Timer rejects new schedules
     * with an exception, which is why scheduling is wrapped in try.
     */
    private final Timer mTimer = new Timer();

    public void setCallback(GameSDK.AccountBindCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.renralix_game_sdk_phone_bind, container);

        rootView.findViewById(R.id.game_sdk_phone_bind_back).setOnClickListener(this);
        rootView.findViewById(R.id.game_sdk_phone_bind_back_iv).setOnClickListener(this);
        rootView.findViewById(R.id.game_sdk_phone_bind).setOnClickListener(this);

        mCodeTv = rootView.findViewById(R.id.game_sdk_phone_code_get);
        mCodeTv.setOnClickListener(this);

        mRootView = rootView;

        // One watcher serves both fields because it re-checks both on every edit.
        LoginRegTextWatcher textWatcher = new LoginRegTextWatcher();

        mPhoneNumEt = rootView.findViewById(R.id.game_sdk_phone_bind_phone_num);
        mVerifyCodeEt = rootView.findViewById(R.id.game_sdk_phone_bind_verification);

        mPhoneNumEt.addTextChangedListener(textWatcher);
        mVerifyCodeEt.addTextChangedListener(textWatcher);

        ImageView imageView = rootView.findViewById(R.id.game_sdk_phone_reg_logo);
        imageView.setImageResource(getWindowManager().getIcon());

        // Arguments take precedence: when present they replace any saved state, so the restored
        // text comes from them.
        if (getArguments() != null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            String phoneNum = savedInstanceState.getString("PhoneNum");
            String verifyCode = savedInstanceState.getString("VerifyCode");
            // A missing key gives null, which setText shows as empty; setting the text also fires
            // the watcher, so the bind button colour is updated here.
            mPhoneNumEt.setText(phoneNum);
            mVerifyCodeEt.setText(verifyCode);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only non-empty text is stored, so an empty field later restores through a null lookup.
        if (mPhoneNumEt != null) {
            String phoneNum = mPhoneNumEt.getText().toString();
            if (phoneNum.length() > 0) {
                outState.putString("PhoneNum", phoneNum);
            }
        }

        if (mVerifyCodeEt != null) {
            String verifyCode = mVerifyCodeEt.getText().toString();
            if (verifyCode.length() > 0) {
                outState.putString("VerifyCode", verifyCode);
            }
        }
    }

    @Override
    public void onChildDestroy() {
        // The task is cancelled first and then the timer, so no further ticks are posted after the
        // view is torn down.
        if (timerTask != null) {
            timerTask.cancel();
        }
        mTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_phone_bind_back ||
                v.getId() == R.id.game_sdk_phone_bind_back_iv) {
            // The screen is closed before onCancel is delivered.
            this.close();
            if (callback != null) {
                callback.onCancel();
            }

        } else if (v.getId() == R.id.game_sdk_phone_code_get) {
            sendCode();

        } else if (v.getId() == R.id.game_sdk_phone_bind) {
            bindMobile();
        }
    }

    public void sendCode() {
        String phoneNum = mPhoneNumEt.getText().toString();
        // Only the number is checked here; the code field may still be empty.
        if (TextUtils.isEmpty(phoneNum) || !StringHelper.isPhoneNumber(phoneNum)) {
            showBadToast(R.string.renralix_game_sdk_phone_num_error);
            return;
        }

        // Moves the cursor to the code field, ready for the incoming SMS.
        mPhoneNumEt.clearFocus();
        mVerifyCodeEt.requestFocus();

        showProgressBar(true);
        HttpClient.guestUpgradeSendCode(phoneNum, new HttpCallback() {

            @Override
            public void onSuccess(String response) {
                // A new task is made for each successful send; with delay 0 and a period of 1000
                // ms, the first tick shows 60 and leaves 59, and the tick that shows 1 leaves 0;
                // the next tick, about 60 s after the send, restores the label and cancels itself.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // run executes on the Timer thread, so all view and field updates are
                        // posted to the UI thread, and mResendTime is only changed there.
                        getView().post(() -> {
                            if (isDismiss()) {
                                //如果已经关闭，则不更新UI，避免崩溃
                                return;
                            }
                            try {
                                if (mResendTime <= 0) {
                                    mCodeTv.setText(R.string.renralix_game_sdk_get);
                                    mCodeTv.setTextColor(Color.parseColor("#FF4ED5B2"));
                                    mCodeTv.setEnabled(true);
                                    mResendTime = 60;
                                    timerTask.cancel();
                                } else {
                                    String format = getString(R.string.renralix_game_sdk_sms_resend);
                                    mCodeTv.setText(String.format(format, mResendTime));
                                    mCodeTv.setTextColor(Color.parseColor("#33000000"));
                                    // A disabled label blocks a second send, and so a second task,
                                    // until the count reaches zero.
                                    mCodeTv.setEnabled(false);
                                    mResendTime--;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                };
                try {
                    //放在异常try内
                    mTimer.schedule(timerTask, 0, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showProgressBar(false);
                // The success toast is skipped if the view is already gone.
                if (getView() != null) {
                    showNormalToast(R.string.renralix_game_sdk_smscode_send_success);
                }
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                // A default message is used only when the server gave none and the code is below
                // 1; otherwise the given code and message are shown as they are.
                if (TextUtils.isEmpty(message) && code < 1) {
                    message = getString(R.string.renralix_game_sdk_email_send_error);
                }
                showErrorHint(code, message);
            }
        });
    }

    /**
     * Returns the string resource of the first rule that fails, or -1 when both fields pass.
     * Example: a valid number with the code "123" has 3 characters, which is under the 4 to 8
     * range, so the SMS code error id is returned.
     */
    private int checkInput() {
        String phoneNum = mPhoneNumEt.getText().toString();
        if (TextUtils.isEmpty(phoneNum) || !StringHelper.isPhoneNumber(phoneNum)) {
            return R.string.renralix_game_sdk_phone_num_error;
        }
        String code = mVerifyCodeEt.getText().toString();
        if (TextUtils.isEmpty(code) || code.length() < 4 || code.length() > 8) {
            return R.string.renralix_game_sdk_smscode_error;
        }
        return -1;
    }

    /**
     * Recolours the bind button on every edit of either field; it only changes the colour, and
     * bindMobile runs checkInput again before sending.
     */
    class LoginRegTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int err = checkInput();
            Button bindBtn = mRootView.findViewById(R.id.game_sdk_phone_bind);
            if (err == -1) {
                bindBtn.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_clickable));
            } else {
                bindBtn.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_unclickable));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Uses the token of the user currently held by GameSDKImpl, so a logged-in user must exist
     * before binding.
     */
    public void bindMobile() {
        int err = checkInput();
        if (err != -1) {
            showBadToast(err);
            return;
        }
        String phoneNum = mPhoneNumEt.getText().toString();
        String code = mVerifyCodeEt.getText().toString();

        showProgressBar(true);
        HttpClient.bindMobile(GameSDKImpl.get().getUserInfo().getToken(), phoneNum, code, new HttpCallback() {

            @Override
            public void onSuccess(String response) {
                // The progress bar is hidden in bindComplete, not here.
                bindComplete();
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                if (TextUtils.isEmpty(message) && code < 1) {
                    message = getString(R.string.renralix_game_sdk_bind_fail);
                }
                showErrorHint(code, message);
            }
        });
    }

    /**
     * Reports success with the current user info and a freshly constructed ThirdPartyUserInfo.
     */
    public void bindComplete() {

        showProgressBar(false);
        this.close();

        if (callback != null) {
            callback.onSuccess(GameSDKImpl.get().getUserInfo(), new ThirdPartyUserInfo());
        }
    }

}
