/*
 * Shows the signed-in user's avatar, name and ID, and lets the user bind a phone number to the
 * account. The get-code button validates the number and asks the server for an SMS code. On
 * success it starts a once-a-second countdown on the shared Timer, which keeps the button disabled
 * until the count reaches zero. The bind button checks the number and the code length, then sends
 * both with the session token; on success it saves the number, rewrites the cached UserInfo and
 * reports to the callback set through setCallback. onChildDestroy stops the Timer and its task,
 * which are held in fields.
 */
package com.renralix.gamesdk.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralix.gamesdk.GameSDK;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.model.BindUserInfo;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import java.util.Timer;
import java.util.TimerTask;

public class AccountBindFragment extends BaseFragment implements View.OnClickListener {
    /**
     * May stay null; every use checks for null first, so results are dropped silently when no
     * callback was set.
     */
    private GameSDK.AccountBindCallback bindCallback;
    private static final String TAG = "AccountBindWindow";

    /**
     * Must be set before the user taps close or bind, or those results are never delivered.
     */
    public void setCallback(GameSDK.AccountBindCallback callback){
        bindCallback=callback;
    }

    @Override
    public View onChildCreate( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.renralix_game_sdk_bind,container);
        UserInfo info = GameSDKImpl.get().getUserInfo();
        // Sets the avatar only when a URI string exists; otherwise the layout's own image stays.
        if(!TextUtils.isEmpty(info.getAvatar())) {
            ImageView imageView = view.findViewById(R.id.renralix_game_sdk_bind_avatar);
            imageView.setImageURI(Uri.parse(info.getAvatar()));
        }
        TextView nameTv;
        nameTv = view.findViewById(R.id.renralix_game_sdk_name);
        nameTv.setText(getValidName());
        // The ID line is filled only when an ID exists; the string resource supplies the format
        // and the ID fills its placeholder.
        if(info.getUserID() != null) {
            String format = Helper.getString(R.string.renralix_game_sdk_bind_id);
            TextView uidTv = view.findViewById(R.id.renralix_game_sdk_uid);
            uidTv.setText(String.format(format, info.getUserID()));
        }
        // The root view also forwards clicks here; its id matches no branch in onClick, so those
        // taps do nothing.
        view.setOnClickListener(this);
        view.findViewById(R.id.renralix_game_sdk_bind_close).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_code_get).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_bind_btn).setOnClickListener(this);
        mPhoneNumEt = view.findViewById(R.id.game_sdk_bind_phone_num);
        return view;
    }

    /**
     * Picks the name in this order: a non-empty user name, then the guest label for guests, then
     * an empty string. It never returns null.
     */
    public String getValidName(){
        UserInfo info = GameSDKImpl.get().getUserInfo();
        String name = null;
        if(info.getUserName() != null && info.getUserName().length() > 0){
            name = info.getUserName();
        }else if(info.getIsGuest()){
            name = Helper.getString(R.string.renralix_game_sdk_guest);
        }else {
            name = "";
        }
        return name;
    }

    private EditText mPhoneNumEt;
    @Override
    public void onChildDestroy() {
        // timerTask stays null until a code has been sent successfully, hence the check.
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Once cancelled, the Timer accepts no more schedules, so nothing may start a countdown
        // after destroy.
        mTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.renralix_game_sdk_bind_close){
            close();
            if(bindCallback != null){
                bindCallback.onCancel();
            }
        }else if(v.getId() == R.id.game_sdk_code_get){
            String phoneNumber = mPhoneNumEt.getText().toString();
            mPhoneNumEt.clearFocus();
            // The empty check runs first, so an empty field gets the same message as a badly
            // formatted number.
            if (TextUtils.isEmpty(phoneNumber) || !StringHelper.isPhoneNumber(phoneNumber)) {
                showBadToast(R.string.renralix_game_sdk_phone_num_error);
                return;
            }
            showProgressBar(true);
            HttpClient.guestUpgradeSendCode(phoneNumber, new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    showProgressBar(false);
                    // The button is looked up once and captured, so every tick updates the same
                    // view.
                    TextView codeTv = getView().findViewById(R.id.game_sdk_code_get);
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread; posting moves each
                            // UI change onto the main thread.
                            getView().post(() -> {
                                // Trace: starting at 59, the first tick shows 59 and sets 58.
                                // Ticks 1 to 59 show 59 down to 1, and tick 60 sees 0 and
                                // re-enables the button, about 60 s after success.
                                if (mResendTime <= 0) {
                                    codeTv.setText(R.string.renralix_game_sdk_get);
                                    codeTv.setTextColor(Color.parseColor("#FF4ED5B2"));
                                    codeTv.setEnabled(true);
                                    // Reset so the next successful send counts down from 59 again.
                                    mResendTime = 59;
                                    // Only the task is cancelled; the Timer stays alive for the
                                    // next send.
                                    timerTask.cancel();
                                } else {
                                    codeTv.setText(String.format(Helper.getString(R.string.renralix_game_sdk_sms_resend), mResendTime));
                                    codeTv.setTextColor(Color.parseColor("#33000000"));
                                    codeTv.setEnabled(false);
                                    mResendTime--;
                                }
                            });
                        }
                    };
                    // First tick after 1 s, then every 1 s.
                    mTimer.schedule(timerTask, 1000, 1000);
                }

                @Override
                public void onFail(int code, String msg) {
                    showProgressBar(false);
                    // The generic failure text is used only when the message is empty and the code
                    // is below 1; a positive code keeps its empty message.
                    if(TextUtils.isEmpty(msg) && code < 1){
                        msg = getString(R.string.renralix_game_sdk_login_fail);
                    }
                    showErrorHint(code, msg);
                }
            });
        }else if(v.getId() == R.id.game_sdk_bind_btn){
            String phoneNumber = mPhoneNumEt.getText().toString();
            EditText smsCodeEt = getView().findViewById(R.id.game_sdk_phone_reg_verification);
            String smsCode = smsCodeEt.getText().toString();
            if(!StringHelper.isPhoneNumber(phoneNumber)){
                showBadToast(R.string.renralix_game_sdk_phone_num_error);
                return;
            }
            // Accepts codes 4 to 8 characters long: "1234" passes and "123" is rejected.
            if(smsCode.length() < 4 || smsCode.length() >8){
                showBadToast(R.string.renralix_game_sdk_email_code_error);
                return;
            }
            HttpClient.bindMobile(GameSDKImpl.get().getUserInfo().getToken(), phoneNumber, smsCode, new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    showProgressBar(false);
                    Storage.save("phone_number",phoneNumber);
                    UserInfo userInfo = GameSDKImpl.get().getUserInfo();
                    if (userInfo != null){
                        userInfo.setMobile(phoneNumber);
                    }
                    if (userInfo != null) {
                        // Replaces the whole bind list with one "Phone" entry. Integer.parseInt
                        // throws if the user ID is not a decimal integer.
                        userInfo.setBindAccount(new BindUserInfo[]{new BindUserInfo(Integer.parseInt(userInfo.getUserID()),userInfo.getOpenId(),"Phone",userInfo.getLoginTime())});
                    }
                    close();
                    if(bindCallback!=null){
                        // Sends a new, empty ThirdPartyUserInfo because no third-party account is
                        // involved in a phone bind.
                        bindCallback.onSuccess(GameSDKImpl.get().getUserInfo(),new ThirdPartyUserInfo());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    showProgressBar(false);
                    if(TextUtils.isEmpty(msg) && code < 1){
                        msg = getString(R.string.renralix_game_sdk_login_fail);
                    }
                    showErrorHint(code, msg);
                }
            });
        }
    }

    private TimerTask timerTask;
    /**
     * Seconds left before the code can be requested again; the countdown ticks read and decrement
     * it.
     */
    private int mResendTime = 59;
    private final Timer mTimer = new Timer();
}
