/*
 * Shows the email sign-in screen, or skips it when a cached email-account token still passes the
 * server check. onChildCreate inflates the layout and calls readCache, which either verifies the
 * cached token and hands the user straight to the window manager's login callback, or wires up the
 * form through initView. The send-code button asks the server to email a code and starts a
 * one-second Timer countdown that disables the button. The login button passes the email and code
 * to EmailAccount, whose callback sends success and cancel to the same login callback and shows
 * failures as a toast. The Timer and its task are shared fields and are cancelled in
 * onChildDestroy.
 */
package com.renralix.gamesdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.account.AccountCompleteCallback;
import com.renralix.gamesdk.account.EmailAccount;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import java.util.Timer;
import java.util.TimerTask;

public class EmailLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which mSpecify is kept when the fragment's state is saved.
     */
    private static String KEY_SPECIFY = "KEY_SPECIFY";

    /**
     * When true, closing the screen also reports a cancel to the login callback; set through
     * setArgs and kept across state saves.
     */
    private boolean mSpecify;
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Seconds left before a code can be resent. Each tick shows it and then decrements it, so a
     * cycle displays 59 down to 1, and on the 60th tick it is reset to 59.
     */
    private int mResendTime = 59;

    /**
     * Sets the specify flag; a saved bundle can later replace it only while it is false.
     */
    void setArgs(boolean specify) {
        mSpecify = specify;
    }

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.renralix_game_sdk_login_email_input, container);
        view.setOnClickListener(this);
        // The saved value is used only when setArgs did not already set the flag to true.
        if (savedInstanceState != null) {
            if (!mSpecify) {
                mSpecify = savedInstanceState.getBoolean(KEY_SPECIFY);
            }
        }
        // The form's buttons are not wired here, because initView runs only when no valid cached
        // token is used.
        readCache(view);
        return view;
    }

    private void readCache(View view) {
        // A cached login is tried only when a cached user exists and the stored account type is
        // Email; every other case falls through to the form.
        UserInfo userCache = Account.getInstance().createUserToCache();
        String accountType = Storage.getString("ACCOUNT_TYPE", "");
        if (userCache != null && "Email".equals(accountType)) {
            // The progress bar covers the asynchronous token check.
            showProgressBar(true);
            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("token", userCache.getToken());
            jsonHelper.put("user_id", userCache.getUserID());
            Gamesdk.sendEvent("renralix_local_login", jsonHelper);
            // The server's verdict on the cached token decides between finishing login and showing
            // the form; both branches send a status event, 1 for valid and 0 for rejected.
            HttpClient.loginCheck(userCache.getToken(), new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    showProgressBar(false);
                    // The stored email, not anything in the response, becomes both the email and
                    // the display name of the user info.
                    String email = Storage.getString("email_account", "");
                    ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
                    thirdPartyUserInfo.setType("Email");
                    thirdPartyUserInfo.setEmail(email);
                    thirdPartyUserInfo.setName(email);
                    userCache.setThirdPartyUserInfo(thirdPartyUserInfo);
                    userCache.setAccountType("Email");
                    // On a valid token the form is never shown. The SDK screens are cleared and the
                    // cached user, labelled with the stored email, is handed to the login callback.
                    removeAll();
                    if (getWindowManager().mLoginCallback != null) {
                        getWindowManager().mLoginCallback.onSuccess(userCache);
                    }
                    JSONHelper statusHelper = new JSONHelper();
                    statusHelper.put("token", userCache.getToken());
                    statusHelper.put("user_id", userCache.getUserID());
                    statusHelper.put("status", "1");
                    Gamesdk.sendEvent("renralix_login_token_status", statusHelper);
                }

                @Override
                public void onFail(int code, String message) {
                    showProgressBar(false);
                    // A rejected or failed token check falls back to the normal input form.
                    initView(view);
                    JSONHelper statusHelper = new JSONHelper();
                    statusHelper.put("token", userCache.getToken());
                    statusHelper.put("user_id", userCache.getUserID());
                    statusHelper.put("status", "0");
                    Gamesdk.sendEvent("renralix_login_token_status", statusHelper);
                }
            });
        } else {
            initView(view);
        }
    }

    /**
     * Routes the send-code, login and close buttons to onClick and makes the input area visible.
     */
    private void initView(View view) {
        view.findViewById(R.id.game_sdk_email_code_get).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_login_email).setOnClickListener(this);
        view.findViewById(R.id.renralix_game_sdk_email_login_close).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_email_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SPECIFY, mSpecify);
    }

    @Override
    public void onChildDestroy() {
        // Both are cancelled so that no further tick posts a UI update after the screen is gone.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.renralix_game_sdk_email_login_close) {
            // Close reports a cancel only in specify mode; otherwise it just pops this screen.
            if (mSpecify && getWindowManager().mLoginCallback != null) {
                getWindowManager().mLoginCallback.onCancel();
            }
            popBackStack();
        } else if (id == R.id.game_sdk_login_email) {
            EditText emailEt = getView().findViewById(R.id.game_sdk_email_et);
            // Both fields are read at click time, and any further checking is left to
            // EmailAccount.
            String email = emailEt.getText().toString();
            EditText codeEt = getView().findViewById(R.id.game_sdk_verification_code);
            String code = codeEt.getText().toString().trim();
            login(email, code);
        } else if (id == R.id.game_sdk_email_code_get) {
            EditText emailEt = getView().findViewById(R.id.game_sdk_email_et);
            String email = emailEt.getText().toString().trim();
            // The email format is checked locally before any request; invalid input only shows a
            // toast.
            boolean isEmail = Helper.isEmail(email);
            if (!isEmail) {
                showBadToast(R.string.renralix_game_sdk_email_format_error);
                return;
            }
            showProgressBar(true);
            HttpClient.sendEmailCode(email, new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    showProgressBar(false);
                    showNormalToast(R.string.renralix_game_sdk_code_success);
                    // The button is looked up once here and reused by every tick of the countdown.
                    TextView codeTv = getView().findViewById(R.id.game_sdk_email_code_get);
                    // Resend countdown: ticks once per second until the button is re-enabled
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on a background thread, so posting to the clicked
                            // view moves the text and state changes onto the main thread.
                            v.post(() -> {
                                try {
                                    if (mResendTime <= 0) {
                                        codeTv.setText(R.string.renralix_game_sdk_get);
                                        codeTv.setTextColor(Color.parseColor("#FF4ED5B2"));
                                        codeTv.setEnabled(true);
                                        mResendTime = 59;
                                        // Cancelling the task stops further ticks. The Timer
                                        // object itself is cancelled at the next send or in
                                        // onChildDestroy.
                                        timerTask.cancel();
                                    } else {
                                        // The resend label is formatted with the seconds left, for
                                        // example 59 on the first tick one second after sending.
                                        codeTv.setText(String.format(Helper.getString(R.string.renralix_game_sdk_sms_resend), (mResendTime)));
                                        codeTv.setTextColor(Color.parseColor("#33000000"));
                                        codeTv.setEnabled(false);
                                        mResendTime--;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    };
                    // Cancelling the previous Timer also stops its task, so only the newest
                    // countdown ticks.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new Timer();
                    // The first tick comes after 1000 ms and the following ones every 1000 ms.
                    mTimer.schedule(timerTask, 1000, 1000);
                }

                @Override
                public void onFail(int code, String message) {
                    showProgressBar(false);
                    showBadToast(message);
                }
            });
        }
    }

    /**
     * Every outcome hides the progress bar. Success clears the SDK screens before handing the user
     * to the login callback, cancel is forwarded, and failure only shows a toast, so the form
     * stays up for another attempt.
     */
    private void login(String email, String code) {
        showProgressBar(true);
        AccountCompleteCallback callback = new AccountCompleteCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                showProgressBar(false);
                removeAll();
                if (getWindowManager().mLoginCallback != null) {
                    getWindowManager().mLoginCallback.onSuccess(userInfo);
                }
            }

            @Override
            public void onCancel() {
                showProgressBar(false);
                if (getWindowManager().mLoginCallback != null) {
                    getWindowManager().mLoginCallback.onCancel();
                }
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                showBadToast(message);
            }
        };
        // A new EmailAccount is created for each attempt.
        EmailAccount emailAccount = new EmailAccount();
        emailAccount.onLogin(callback, email, code);
    }
}
