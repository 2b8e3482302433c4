/*
 * Lets a user sign in with a phone number and an SMS code. onChildCreate wires the code and login
 * buttons, a text watcher and the agreement checkbox, and each of these recolours the login button
 * from the result of checkInput. sendCode requests an SMS and runs a per-second countdown on a
 * Timer shared by the whole fragment. A login tap validates the input and requires the agreement
 * to be accepted before loginMobile sends the number and code. On success the login type is
 * stored, and an anti-addiction check then leads to loginComplete or loginFail; the progress bar
 * stays visible across both requests.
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

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.net.HttpCallback;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private EditText mPhoneNumEt;
    private EditText mVerifyCodeEt;
    private TextView mCodeTv;
    /**
     * Seconds until a new code may be requested; each tick lowers it on the UI thread, and it is
     * reset to 60 when the countdown finishes.
     */
    private int mResendTime = 60;
    private TimerTask timerTask;
    /**
     * One timer for the fragment's whole life; after onChildDestroy cancels it, further schedule
     * calls throw, and the try around scheduling absorbs that.
     */
    private final Timer mTimer = new Timer();

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.renralix_game_sdk_phone_login, container);

        rootView.findViewById(R.id.game_sdk_phone_login).setOnClickListener(this);

        mPhoneNumEt = rootView.findViewById(R.id.game_sdk_phone_reg_phone_num);
        mVerifyCodeEt = rootView.findViewById(R.id.game_sdk_phone_reg_verification);

        mCodeTv = rootView.findViewById(R.id.game_sdk_phone_code_get);
        mCodeTv.setOnClickListener(this);

        LoginRegTextWatcher textWatcher = new LoginRegTextWatcher();
        mPhoneNumEt.addTextChangedListener(textWatcher);
        mVerifyCodeEt.addTextChangedListener(textWatcher);

        mRootView = rootView;

        ImageView imageView = rootView.findViewById(R.id.game_sdk_phone_reg_logo);
        imageView.setImageResource(getWindowManager().getIcon());

        // Arguments, when present, replace the saved state as the source of the restored text.
        if (getArguments() != null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            String phoneNum = savedInstanceState.getString("PhoneNum");
            String verifyCode = savedInstanceState.getString("VerifyCode");
            mPhoneNumEt.setText(phoneNum);
            mVerifyCodeEt.setText(verifyCode);
        }

        // Toggling the agreement re-runs the same field check as the text watcher, so the colour
        // still depends on the two fields alone.
        AgreementLayout agreementLayout =  mRootView.findViewById(R.id.game_sdk_phone_agree);
        agreementLayout.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int err = checkInput();
            Button loginBtn = mRootView.findViewById(R.id.game_sdk_phone_login);
            if (err == -1) {
                loginBtn.setTextColor(rootView.getResources().getColor(R.color.renralix_game_sdk_btn_clickable));
            } else {
                loginBtn.setTextColor(rootView.getResources().getColor(R.color.renralix_game_sdk_btn_unclickable));
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Empty fields are not saved; on restore the lookup then gives null and the field stays
        // empty.
        if (mPhoneNumEt != null) {
            String phoneNum = mPhoneNumEt.getText().toString();
            if (phoneNum.length()>0) {
                outState.putString("PhoneNum",phoneNum);
            }
        }

        if (mVerifyCodeEt != null) {
            String verifyCode = mVerifyCodeEt.getText().toString();
            if (verifyCode.length() > 0) {
                outState.putString("VerifyCode",verifyCode);
            }
        }
    }

    @Override
    public void onChildDestroy() {
        // Stops the running countdown and the timer thread, so no tick posts to a torn-down view.
        if (timerTask!=null){
            timerTask.cancel();
        }
        mTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_phone_code_get) {
            sendCode();

        } else if (v.getId() == R.id.game_sdk_phone_login) {

            // -1 means both fields are valid; any other value is the message resource to show.
            int err = checkInput();
            if(err==-1) {
                AgreementLayout agreeLayout = mRootView.findViewById(R.id.game_sdk_phone_agree);
                // isNotAccept receives loginMobile by reference. When it returns true the tap ends
                // here and the login is left to what AgreementLayout does with that reference, so
                // the submit event below is not sent on that path.
                if (agreeLayout.isNotAccept(this::loginMobile)) {
                    return;
                }
                //如果勾选隐私协议，就直接登录
                GameSDKImpl.sendEvent("renralix_account_phone_submit", null);
                loginMobile();

            }else{
                showBadToast(err);
            }
        }
    }

    public void sendCode() {

        String phoneNum = mPhoneNumEt.getText().toString();
        // Only the number is checked before sending; the code is not needed yet.
        if (TextUtils.isEmpty(phoneNum) || !StringHelper.isPhoneNumber(phoneNum)) {
            showBadToast(R.string.renralix_game_sdk_phone_num_error);
            return;
        }

        mPhoneNumEt.clearFocus();
        mVerifyCodeEt.requestFocus();

        showProgressBar(true);

        HttpClient.sendSMSCode(phoneNum, new HttpCallback() {

            @Override
            public void onSuccess( String response) {

                // Each successful send makes a new task that runs at once and then every 1000 ms.
                // Ticks show 60 down to 1, and the 61st tick, about 60 s later, re-enables the
                // label, resets the count and cancels the task.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer thread never touches views: each tick is posted to the UI
                        // thread, where isDismiss guards against a screen that is already closed.
                        getView().post(() -> {
                            if (isDismiss()) {
                                //如果已经关闭，则不更新UI，避免崩溃
                                return;
                            }
                            try {
                                if (mResendTime<=0) {
                                    mCodeTv.setText(R.string.renralix_game_sdk_get);
                                    mCodeTv.setTextColor(Color.parseColor("#FF4ED5B2"));
                                    mCodeTv.setEnabled(true);
                                    mResendTime = 60;
                                    timerTask.cancel();

                                } else {
                                    String format = getString(R.string.renralix_game_sdk_sms_resend);
                                    mCodeTv.setText(String.format(format,mResendTime));
                                    mCodeTv.setTextColor(Color.parseColor("#33000000"));
                                    // While the label is disabled it ignores taps, so no
                                    // overlapping countdown can be started.
                                    mCodeTv.setEnabled(false);
                                    mResendTime--;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });

                    }
                };
                try {
                    //放在异常try内
                    mTimer.schedule(timerTask, 0, 1000);
                }catch (Exception e){
                    e.printStackTrace();
                }

                showProgressBar(false);

                // The toast is skipped if the view is already gone.
                if(getView()!=null) {
                    showNormalToast(R.string.renralix_game_sdk_smscode_send_success);
                }
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                // The fallback text applies only when no message came back and the code is below
                // 1.
                if (TextUtils.isEmpty(message) && code < 1) {
                    message = getString(R.string.renralix_game_sdk_login_fail);
                }
                showErrorHint(code, message);
            }
        });
    }

    /**
     * Returns the string resource of the first rule that fails, or -1. Example: "12345" as the
     * code has 5 characters, which is inside the 4 to 8 range, so with a valid number the result
     * is -1.
     */
    private int checkInput(){
        String phoneNum = mPhoneNumEt.getText().toString();
        if(TextUtils.isEmpty(phoneNum) || !StringHelper.isPhoneNumber(phoneNum)){
            return R.string.renralix_game_sdk_phone_num_error;
        }
        String code = mVerifyCodeEt.getText().toString();
        if(TextUtils.isEmpty(code) || code.length()<4 || code.length()>8){
            return R.string.renralix_game_sdk_smscode_error;
        }
        return -1;
    }

    /**
     * Recolours the login button after every edit; it never blocks the tap, which runs the check
     * again on its own.
     */
    class LoginRegTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int err = checkInput();
            Button loginBtn = mRootView.findViewById(R.id.game_sdk_phone_login);
            if(err==-1){
                loginBtn.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_clickable));
            }else{
                loginBtn.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_unclickable));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Does no validation of its own; callers check the input and the agreement first.
     */
    public void loginMobile(){
        String phoneNum = mPhoneNumEt.getText().toString();
        String code = mVerifyCodeEt.getText().toString();

        showProgressBar(true);
        HttpClient.loginMobile(phoneNum, code, new HttpCallback() {
            @Override
            public void onSuccess(String response) {

                // The login type is saved before the anti-addiction check, so it stays stored even
                // if that check later fails.
                Storage.save("login_type","Phone");

                // The progress bar shown for the login request stays up until loginComplete or
                // loginFail hides it.
                getWindowManager().checkAntiAddiction("mobile", new RenralixCallback<Void>() {
                    @Override
                    public void onComplete(Void params) {
                        loginComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        loginFail(code, message);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                if (TextUtils.isEmpty(message) && code < 1){
                    message = getString(R.string.renralix_game_sdk_login_fail);
                }
                showErrorHint(code, message);
            }
        });
    }

    /**
     * Closes the login screen, then shows the floating ball and the login title through the window
     * manager.
     */
    public void loginComplete() {

        GameSDKImpl.sendEvent("renralix_phone_reg_success", null);
        showProgressBar(false);
        this.close();

        GameSDKImpl.get().showFloatBall();
        getWindowManager().showLoginTitle();

    }

    /**
     * Uses the same fallback as the request failures: a default message only when none was given
     * and the code is below 1.
     */
    public void loginFail(int code, String message){
        showProgressBar(false);
        if (TextUtils.isEmpty(message) && code < 1){
            message = getString(R.string.renralix_game_sdk_login_fail);
        }
        showErrorHint(code, message);
    }
}
