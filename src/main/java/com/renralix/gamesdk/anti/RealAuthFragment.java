/*
 * Collects a real name and an ID-card number, checks them locally, and submits them for real-name
 * authentication. onChildCreate builds the form, fills it from the arguments bundle or saved
 * state, and attaches one shared text watcher and a key callback; onChildDestroy removes both.
 * Each edit reruns checkInput to recolor the submit button, and realAuth runs the same check
 * before sending anything. After a successful reply, any positive age is stored, AntiAddiction
 * runs, and on its completion the form closes through removeAll. The switch-account button clears
 * the session and starts login again instead.
 */
package com.renralix.gamesdk.anti;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.RenralixCallback;
import com.renralix.gamesdk.common.Storage;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.ui.BaseFragment;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.net.HttpCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealAuthFragment extends BaseFragment implements View.OnClickListener {

    private EditText mNameEt;
    private EditText mIdCardEt;
    private AuthRegTextWatcher textWatcher;
    /**
     * The text watcher uses this view to find the submit button and its colors, so it must be set
     * before any listener can fire.
     */
    private View mRootView;
    private ActivityLifecycleCallback mKeyCallback;

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate attaches the layout and returns the
        // container, so the lookups below search the container.
        View root = inflater.inflate(R.layout.renralix_game_sdk_real_auth, container);
        View view = root.findViewById(R.id.game_sdk_real_auth);
        view.setOnClickListener(this);
        root.findViewById(R.id.game_sdk_switch_account).setOnClickListener(this);
        this.mRootView = root;
        this.mNameEt = root.findViewById(R.id.game_sdk_account_real_auth_name);
        this.mIdCardEt = root.findViewById(R.id.game_sdk_real_auth_ic_card);

        // The watcher is added only after mRootView is set. The setText calls below already fire
        // onTextChanged, which dereferences mRootView.
        textWatcher = new AuthRegTextWatcher();
        this.mNameEt.addTextChangedListener(textWatcher);
        this.mIdCardEt.addTextChangedListener(textWatcher);

        // Saved state is read only when there are no arguments, so a fragment created with
        // arguments always refills the values from its arguments, not the ones saved by
        // onSaveInstanceState.
        Bundle args = getArguments();
        if (args == null) {
            args = savedInstanceState;
        }
        if (args != null) {
            String realName = args.getString("RealName");
            String idCard = args.getString("IdCard");
            // Setting the text runs the watcher, so the button color matches the restored values
            // straight away.
            if (realName != null) {
                this.mNameEt.setText(realName);
            }
            if (idCard != null) {
                this.mIdCardEt.setText(idCard);
            }
        }
        // This callback returns true for every key code, back included, for as long as it stays
        // registered, which is until the form's view is destroyed.
        mKeyCallback = new ActivityLifecycleCallback() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return true;
            }
        };
        Common.get().registerLifecycleCallback(mKeyCallback);
        return root;
    }

    /**
     * One instance serves both fields, because each change rechecks both of them. Only
     * onTextChanged does any work.
     */
    class AuthRegTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // checkInput returns -1 when both fields pass. Only the text color changes; the button
            // still takes clicks, and realAuth shows the failure message instead.
            int checkInputResult = checkInput();
            Button button = mRootView.findViewById(R.id.game_sdk_real_auth);
            if (checkInputResult == -1) {
                button.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_clickable));
            } else {
                button.setTextColor(mRootView.getResources().getColor(R.color.renralix_game_sdk_btn_unclickable));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The field is null if no view was ever created. Empty fields are not saved, so on restore
        // getString returns null and that field is left blank.
        if (this.mNameEt != null) {
            String realName = this.mNameEt.getText().toString();
            if (!TextUtils.isEmpty(realName)) {
                outState.putString("RealName", realName.trim());
            }
        }
        if (this.mIdCardEt != null) {
            String idCard = this.mIdCardEt.getText().toString();
            if (!TextUtils.isEmpty(idCard)) {
                outState.putString("IdCard", idCard.trim());
            }
        }
    }

    @Override
    public void onChildDestroy() {
        // These remove the watcher and the key callback that onChildCreate added.
        this.mNameEt.removeTextChangedListener(textWatcher);
        this.mIdCardEt.removeTextChangedListener(textWatcher);
        Common.get().unregisterLifecycleCallback(mKeyCallback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_real_auth) {
            realAuth();
        } else if (v.getId() == R.id.game_sdk_switch_account) {
            // The session is cleared first, then every fragment is closed, and only then does
            // login start again.
            GameSDKImpl.get().clear(getActivity());
            removeAll();
            GameSDKImpl.get().login(getActivity(), "");
        }
    }

    /**
     * Returns -1 when the input is valid, or else the string resource of the first failure. The
     * name must have at least 2 characters, counted before trimming, and the card must have 18 or
     * 19 characters. All characters except the last must be digits, and the last one is never
     * checked. For example, 17 digits followed by X pass, while an 18-character value with a
     * letter in the middle fails.
     */
    private int checkInput() {
        int messageId;
        String realName = mNameEt.getText().toString();
        String cardNumber = mIdCardEt.getText().toString();
        if (TextUtils.isEmpty(realName) || realName.length() < 2) {
            messageId = R.string.renralix_game_sdk_wrong_input_name;
        } else if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 18 || cardNumber.length() > 19) {
            messageId = R.string.renralix_game_sdk_input_id_card;
        } else {
            String pureNumber = cardNumber.substring(0, cardNumber.length() - 1);
            // Every other character must be a digit.
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher match = pattern.matcher(pureNumber);
            if (!match.matches()) {
                messageId = R.string.renralix_game_sdk_input_id_card;
            } else {
                messageId = -1;
            }
        }
        return messageId;
    }

    private void realAuth() {
        int checkResult = checkInput();
        if (checkResult != -1) {
            showBadToast(checkResult);
        } else {
            String realName = this.mNameEt.getText().toString();
            if (realName.length() > 0) {
                realName = realName.trim();
            }
            String cardNo = this.mIdCardEt.getText().toString();
            if (cardNo.length() > 0) {
                cardNo = cardNo.trim();
            }
            // The spinner is hidden again on each outcome: in both AntiAddiction callbacks and in
            // onFail.
            showProgressBar(true);
            HttpClient.realAuth(GameSDKImpl.get().getUserInfo().getToken(), realName, cardNo, 1, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    GameSDKImpl.sendEvent("renralix_account_auth_success", null);
                    JSONHelper jsonHelper = new JSONHelper(response);
                    // A missing age reads as 0. Only a positive age is saved, in Storage and in
                    // the user info, and only then is the user marked as authenticated at this
                    // point; AntiAddiction runs either way.
                    int age = jsonHelper.getJSONObject("data").getInt("age", 0);
                    if (age > 0) {
                        Storage.save(Storage.NAME_USER_AGE, age);
                        GameSDKImpl.get().getUserInfo().setAge(age);
                        GameSDKImpl.get().getUserInfo().setRealAuth(true);
                    }
                    AntiAddiction.antiAddiction(new RenralixCallback<Void>() {
                        @Override
                        public void onComplete(Void param) {
                            showProgressBar(false);
                            // After AntiAddiction completes, the user is marked as authenticated
                            // even when the reply had no positive age.
                            GameSDKImpl.get().getUserInfo().setRealAuth(true);
                            // The reply can arrive after the view has been destroyed. The toast is
                            // then skipped, but removeAll still runs.
                            if (getView() != null) {
                                showNormalToast(R.string.renralix_game_sdk_auth_success);
                            }
                            removeAll();
                        }

                        @Override
                        public void onError(int code, String message) {
                            showProgressBar(false);
                            // A lost connection takes precedence over the server's message, and an
                            // empty or null message falls back to the generic failure text.
                            if (!NetworkHelper.isNetworkConnected()) {
                                showBadToast(R.string.renralix_game_sdk_net_net_conn);
                            } else if (null != message && message.length() > 0) {
                                showBadToast(message);
                            } else {
                                showBadToast(R.string.renralix_game_sdk_auth_fail);
                            }
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String message) {
                    // Unlike onError, a connected failure shows the server's message directly,
                    // with no fallback text.
                    showProgressBar(false);
                    if (!NetworkHelper.isNetworkConnected()) {
                        showBadToast(R.string.renralix_game_sdk_net_net_conn);
                    } else {
                        showBadToast(message);
                    }
                }
            });
        }
    }
}
