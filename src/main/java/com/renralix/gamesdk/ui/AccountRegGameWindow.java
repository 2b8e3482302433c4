/*
 * Account registration screen: an account field, a password field and a confirmation field are
 * checked by checkInput on every edit and whenever the agreement box toggles. That check only
 * recolours the register button, and registerAccount checks the input again before it sends
 * anything. A successful register records the login type and may save a screenshot of credentials
 * filled in by getUsernameAndPassword, then runs the anti-addiction check before the windows
 * close. mQuickUserName and mQuickPassword link that fetch step to the register step, and the
 * field text survives recreation under the "Account", "Password" and "PwdVerify" keys.
 */
package com.renralix.gamesdk.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.net.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegGameWindow extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "AccountRegGameWindow";
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private EditText mPwdVerifyEt;
    /**
     * Credentials returned by the quick-account request. registerAccount compares the submitted
     * values against them to decide whether to save a screenshot, and both a matching register and
     * onChildDestroy clear them.
     */
    private String mQuickUserName;
    private String mQuickPassword;
    private View mRootView;
    /**
     * One watcher instance is shared by all three fields so that onChildDestroy can detach it from
     * each of them.
     */
    private AccountRegTextWatcher mTextWatcher;

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.renralix_game_sdk_account_register, container);
        view.findViewById(R.id.game_sdk_phone_login).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_account_reg_reg).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_reg_close).setOnClickListener(this);
        view.findViewById(R.id.renralix_game_sdk_reg_eye).setOnClickListener(this);
        view.findViewById(R.id.renralix_game_sdk_reg_eye_verify).setOnClickListener(this);
        mRootView = view;
        mTextWatcher = new AccountRegTextWatcher();
        ImageView imageView=view.findViewById(R.id.game_sdk_auth_title);
        imageView.setImageResource(getWindowManager().getIcon());
        ImageView ivEye = view.findViewById(R.id.renralix_game_sdk_reg_eye_iv);
        ivEye.setOnClickListener(this);
        // A tag of true means the password is currently masked; onClick flips the tag together
        // with the icon and the input type.
        ivEye.setTag(true);
        ImageView ivEyeVerify = view.findViewById(R.id.renralix_game_sdk_reg_eye_iv_verify);
        ivEyeVerify.setOnClickListener(this);
        ivEyeVerify.setTag(true);
        ((AgreementLayout) mRootView.findViewById(R.id.game_sdk_phone_agree)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            int ret = checkInput();
            Button btn = view.findViewById(R.id.game_sdk_account_reg_reg);
            if (ret == -1) {
                btn.setTextColor(view.getResources().getColor(R.color.renralix_game_sdk_btn_clickable));
            } else {
                btn.setTextColor(view.getResources().getColor(R.color.renralix_game_sdk_btn_unclickable));
            }
        });
        mAccountEt = view.findViewById(R.id.game_sdk_bind_phone_num);
        mPasswordEt = view.findViewById(R.id.game_sdk_account_reg_password);
        mPwdVerifyEt = view.findViewById(R.id.game_sdk_account_reg_password_verify);
        mAccountEt.addTextChangedListener(mTextWatcher);
        mPasswordEt.addTextChangedListener(mTextWatcher);
        mPwdVerifyEt.addTextChangedListener(mTextWatcher);
        // Fragment arguments, when present, replace the saved state, so values passed in by the
        // caller win over what onSaveInstanceState stored.
        Bundle bundle = getArguments();
        if (bundle != null) {
            savedInstanceState = bundle;
        }
        // onSaveInstanceState skips empty fields, so their keys are absent here and getString
        // returns null for them.
        if (savedInstanceState != null) {
            String accountStr = savedInstanceState.getString("Account");
            String passStr = savedInstanceState.getString("Password");
            String verifyStr = savedInstanceState.getString("PwdVerify");
            mAccountEt.setText(accountStr);
            mPasswordEt.setText(passStr);
            mPwdVerifyEt.setText(verifyStr);
        }

        // vivo 机型键盘收起后重绘视图
        if ("vivo".equalsIgnoreCase(DeviceHelper.getBrand())) {
            KeyboardChangeListener.create(getActivity()).setKeyboardListener((isKeyboard, keyboardHeight) -> {
                if (!isKeyboard) {
                    view.invalidate();
                }
            });
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAccountEt != null) {
            String account = mAccountEt.getText().toString();
            if (account.length() > 0) {
                outState.putString("Account", account);
            }
        }
        if (mPasswordEt != null) {
            String password = mPasswordEt.getText().toString();
            if (password.length() > 0) {
                outState.putString("Password", password);
            }
        }
        if (mPwdVerifyEt != null) {
            String verify = mPwdVerifyEt.getText().toString();
            if (verify.length() > 0) {
                outState.putString("PwdVerify", verify);
            }
        }
    }

    @Override
    public void onChildDestroy() {
        mQuickUserName = null;
        mQuickPassword = null;
        mAccountEt.removeTextChangedListener(mTextWatcher);
        mPasswordEt.removeTextChangedListener(mTextWatcher);
        mPwdVerifyEt.removeTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_account_reg_reg) {
            registerAccount();
        } else if (v.getId() == R.id.game_sdk_phone_login) {
            getWindowManager().showPhoneLogin();
        } else if (v.getId() == R.id.game_sdk_reg_close) {
            popBackStack();
        } else if (v.getId() == R.id.renralix_game_sdk_reg_eye || v.getId() == R.id.renralix_game_sdk_reg_eye_iv) {
            ImageView iv = getView().findViewById(R.id.renralix_game_sdk_reg_eye_iv);
            if ((Boolean) iv.getTag()) {
                iv.setImageResource(R.drawable.renralix_game_sdk_eye_open);
                mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                iv.setTag(false);
            } else {
                iv.setImageResource(R.drawable.renralix_game_sdk_eye_close);
                mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                iv.setTag(true);
            }
        } else if (v.getId() == R.id.renralix_game_sdk_reg_eye_verify || v.getId() == R.id.renralix_game_sdk_reg_eye_iv_verify) {
            ImageView iv = getView().findViewById(R.id.renralix_game_sdk_reg_eye_iv_verify);
            if ((Boolean) iv.getTag()) {
                iv.setImageResource(R.drawable.renralix_game_sdk_eye_open);
                mPwdVerifyEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                iv.setTag(false);
            } else {
                iv.setImageResource(R.drawable.renralix_game_sdk_eye_close);
                mPwdVerifyEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                iv.setTag(true);
            }
        }
        else if (v.getId() == R.id.game_sdk_auth_title) {
            ImageView iv = getView().findViewById(R.id.renralix_game_sdk_reg_eye_iv);
            iv.setImageResource(R.drawable.renralix_game_sdk_eye_open);
            mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv.setTag(false);
            getView().setDrawingCacheEnabled(true);
            Helper.saveBitmapPhoto(getView().getDrawingCache());
            Log.e(TAG, "test save password");
        }

    }

    /**
     * Recomputes validity on every character change in any of the three fields and mirrors the
     * result in the register button's text colour.
     */
    class AccountRegTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int ret = checkInput();
            Button btn = mRootView.findViewById(R.id.game_sdk_account_reg_reg);
            if (ret == -1) {
                btn.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_clickable));
            } else {
                btn.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_unclickable));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * 校验输入，返回错误提示的字符串资源 id，全部通过时返回 -1。
     */
    private int checkInput() {
        String account = mAccountEt.getText().toString();
        if (TextUtils.isEmpty(account) || account.length() < 3 || account.length() > 16) {
            return R.string.renralix_game_sdk_username_error;
        }
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            return R.string.renralix_game_sdk_password_error;
        }
        String verify = mPwdVerifyEt.getText().toString();
        if (!password.equals(verify)) {
            return R.string.renralix_game_sdk_password_verify_error;
        }
        if (((AgreementLayout) mRootView.findViewById(R.id.game_sdk_phone_agree)).isNotAccept(new AgreementConfirmDialog.ConfirmClickListener() {
            @Override
            public void onConfirm() {
            }
        })) {
            return R.string.renralix_game_sdk_pleale_privacy;
        }
        return -1;
    }

    public void registerAccount() {
        // Any result other than -1 is a string resource id, which is shown directly as the error
        // toast.
        int ret = checkInput();
        if (ret != -1) {
            showBadToast(ret);
            return;
        }
        final String username = mAccountEt.getText().toString();
        final String password = mPasswordEt.getText().toString();
        showProgressBar(true);

        // The server receives the StringHelper.stringToMD5 result of the password, not the raw
        // text.
        HttpClient.register(username, StringHelper.stringToMD5(password), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // The event and the saved login type are recorded before the isDismiss check, so
                // they happen even if the window was closed while the request was in flight.
                GameSDKImpl.sendEvent("renralix_account_reg_success", null);
                Storage.save("login_type", "Phone");
                if (isDismiss()) {
                    return;
                }
                // Runs only when the submitted values still equal the fetched quick credentials:
                // the password is revealed, then the root view is captured and saved as a photo.
                // Editing either field before registering skips this step.
                if (username.equals(mQuickUserName) && password.equals(mQuickPassword)) {
                    mQuickUserName = null;
                    mQuickPassword = null;
                    ImageView iv = getView().findViewById(R.id.renralix_game_sdk_reg_eye_iv);
                    iv.setImageResource(R.drawable.renralix_game_sdk_eye_open);
                    mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv.setTag(false);
                    getView().setDrawingCacheEnabled(true);
                    Helper.saveBitmapPhoto(getView().getDrawingCache());
                    Toast.makeText(iv.getContext(),"用户名和密码已经保存到您的相册",Toast.LENGTH_SHORT).show();
                }
                // The windows are removed only after the anti-addiction callback completes. On
                // error the screen stays open with the progress bar hidden.
                getWindowManager().checkAntiAddiction("account_reg", new RenralixCallback<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {
                        showProgressBar(false);
                        removeAll();
                        GameSDKImpl.get().showFloatBall();
                        getWindowManager().showLoginTitle();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showProgressBar(false);
                        // The error text is chosen in order: no network first, then the server
                        // message if it is non-empty, then the generic failure string.
                        if (!NetworkHelper.isNetworkConnected()) {
                            showBadToast(R.string.renralix_game_sdk_net_net_conn);
                        } else if (msg != null && msg.length() > 0) {
                            showBadToast(msg);
                        } else {
                            showBadToast(R.string.renralix_game_sdk_login_fail);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                // The same three-step choice of error text as the anti-addiction error path.
                if (!NetworkHelper.isNetworkConnected()) {
                    showBadToast(R.string.renralix_game_sdk_net_net_conn);
                } else if (message != null && message.length() > 0) {
                    showBadToast(message);
                } else {
                    showBadToast(R.string.renralix_game_sdk_login_fail);
                }
            }
        });
    }

    /**
     * Requests a generated account and puts its username and password into the account and
     * password fields. The confirmation field is not filled, so checkInput still needs the
     * password retyped there. The values are also kept in mQuickUserName and mQuickPassword so
     * registerAccount can tell whether they were left unchanged.
     */
    private void getUsernameAndPassword() {
        showProgressBar(true);
        HttpClient.quickAccount(new HttpCallback() {
            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                showBadToast(message);
            }

            @Override
            public void onSuccess(String response) {
                showProgressBar(false);
                try {
                    // The isDismiss check sits inside the try, so returning here also skips the
                    // parse-error toast.
                    if (isDismiss()) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing or non-object "data" falls through to the data-parser error toast,
                    // and so does malformed JSON after the catch.
                    if (data != null) {
                        String username = data.optString("username");
                        String password = data.optString("password");

                        mAccountEt.setText(username);
                        mPasswordEt.setText(password);
                        mQuickUserName = username;
                        mQuickPassword = password;
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBadToast(R.string.renralix_game_sdk_data_parser_error);
            }
        });
    }
}
