/*
 * Shows a username/password login screen. A text watcher runs the same validation as the login
 * button on every keystroke, but only recolors the button; the click path stops at the first error
 * and shows it. A login goes ahead only after the agreement is accepted. The password is
 * MD5-hashed before it is sent to regAndLogin. An anti-addiction check then runs through the
 * window manager, and only after it completes are the windows removed, the float ball shown and
 * the login title displayed. The eye button switches password visibility, tracked by a Boolean tag
 * on the icon.
 */
package com.renralix.gamesdk.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.net.HttpCallback;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept so that checkInput and the watcher can find the fields without getView.
     */
    private View mRootView;

    @Override
    public View onChildCreate( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView=inflater.inflate(R.layout.renralix_game_sdk_account_login,container);
        rootView.findViewById(R.id.game_sdk_login_login).setOnClickListener(this);
        rootView.findViewById(R.id.renralix_game_sdk_eye).setOnClickListener(this);
        // A tag of true means the password is hidden; onClick casts it to Boolean, so it must be
        // set before the first tap.
        rootView.findViewById(R.id.renralix_game_sdk_eye_iv).setTag(true);
        mRootView=rootView;

        // One watcher serves both fields because each check re-reads both of them.
        LoginRegTextWatcher watcher=new LoginRegTextWatcher();
        EditText accountEt=rootView.findViewById(R.id.game_sdk_login_user_name);
        EditText psdEt=rootView.findViewById(R.id.game_sdk_login_password);
        accountEt.addTextChangedListener(watcher);
        psdEt.addTextChangedListener(watcher);
        ImageView iconImageView=rootView.findViewById(R.id.renralix_game_sdk_login_icon);
        iconImageView.setImageResource(getWindowManager().getIcon());
        return rootView;
    }

    @Override
    public void onClick(View v){
        if(v.getId()==R.id.game_sdk_login_login){
            // checkInput returns a string resource id for the first error, or -1 when all input
            // passes.
            int code=checkInput();
            if(code!=-1){
                showBadToast(code);
                return;
            }
            AgreementLayout agreementLayout=mRootView.findViewById(R.id.game_sdk_account_login_agree);
            // login is passed as a method reference; when isNotAccept returns true, login is not
            // called here.
            if(agreementLayout.isNotAccept(this::login)){
                return;
            }
            login();
        }else if(v.getId()==R.id.renralix_game_sdk_eye){
            ImageView imageView= getView().findViewById(R.id.renralix_game_sdk_eye_iv);
            EditText editText=getView().findViewById(R.id.game_sdk_login_password);
            // True switches to visible text with the open eye, and false switches back; the tag is
            // flipped each time to match.
            if((Boolean) imageView.getTag()){
                imageView.setImageResource(R.drawable.renralix_game_sdk_eye_open);
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imageView.setTag(false);
            }else{
                imageView.setImageResource(R.drawable.renralix_game_sdk_eye_close);
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imageView.setTag(true);
            }
        }
    }

    /**
     * 输入校验
     */
    private int checkInput(){
        // Checks in this order: username present, username 3 to 20 characters, password present,
        // password 6 to 30 characters. For example "ab" with any password returns the
        // username-length error.
        EditText accountEt=mRootView.findViewById(R.id.game_sdk_login_user_name);
        String userName=accountEt.getText().toString();

        if(TextUtils.isEmpty(userName))
            return R.string.renralix_game_sdk_input_user_name;
        if(userName.length()<3 || userName.length()>20)
            return R.string.renralix_game_sdk_username_error;



        EditText psdEt=mRootView.findViewById(R.id.game_sdk_login_password);
        String password = psdEt.getText().toString();
        if(TextUtils.isEmpty(password)){
            return R.string.renralix_game_sdk_input_password;
        }else if(password.length() < 6 || password.length() > 30){
            return R.string.renralix_game_sdk_password_error;
        }else{
            return -1;
        }
    }

    public void login(){
        EditText accountEditText=getView().findViewById(R.id.game_sdk_login_user_name);
        String account=accountEditText.getText().toString();
        EditText passwordEditText=getView().findViewById(R.id.game_sdk_login_password);
        String password=passwordEditText.getText().toString();

        // The progress bar is hidden again on every outcome: request failure, anti-addiction error
        // or completion.
        showProgressBar(true);
        // 账号登录
        HttpClient.regAndLogin(account, StringHelper.stringToMD5(password), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // The event and the saved login type are recorded before the anti-addiction check,
                // so they are kept even when that check fails.
                GameSDKImpl.sendEvent("renralix_account_login_success", null);
                Storage.save("login_type","Password");
                getWindowManager().checkAntiAddiction("account",new RenralixCallback<Void>(){
                    @Override
                    public void onComplete(Void ret){
                        showProgressBar(false);
                        // Clearing the windows and showing the float ball wait for the
                        // anti-addiction check to complete.
                        removeAll();
                        GameSDKImpl.get().showFloatBall();
                        getWindowManager().showLoginTitle();
                    }
                    @Override
                    public void onError(int code, String msg){
                        showProgressBar(false);
                        // The generic text is used only when the message is empty and the code is
                        // below 1; otherwise the server's code and message are shown as given.
                        if(TextUtils.isEmpty(msg) && code<1){
                            msg=getString(R.string.renralix_game_sdk_login_fail);
                        }
                        showErrorHint(code,msg);
                    }
                });
            }
            @Override
            public void onFail(int code, String msg) {
                showProgressBar(false);
                if(TextUtils.isEmpty(msg) && code<1){
                    msg=getString(R.string.renralix_game_sdk_login_fail);
                }
                showErrorHint(code,msg);
            }
        });
    }

    /**
     * 文本变化监听
     */
    class LoginRegTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            // Runs the full check after each change to either field. The login button stays
            // enabled either way; only its text color shows whether the input currently passes.
            int code=checkInput();
            Button button=mRootView.findViewById(R.id.game_sdk_login_login);
            if(code==-1){ //通过校验,设置为可点击
                button.setTextColor(mRootView.getResources().getColor(
                        R.color.renralix_game_sdk_btn_clickable));
            }else{ //输入不合法,暂时将登录按钮文字设置为灰色
                button.setTextColor(mRootView.getResources().getColor(
                        R.color.renralix_game_sdk_btn_unclickable));
            }
        }
        @Override
        public void afterTextChanged(Editable s){}
    }


}
