/*
 * Shows a re-login screen for a previously used account type (Facebook, Google or Guest), with
 * that type's icon and title, the last login time read from Storage, and icons for the two other
 * kinds. The type comes from setArgs on a fresh instance or from the saved instance state after
 * recreation. The main area retries that type, the visitor area logs in as Guest, and close or the
 * other area leave the screen. A login goes through the window manager's showDefaultLogin with
 * specifyType false, and MyLoginCallback leaves this screen only on success.
 */
package com.renralix.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.common.Storage;
import com.selteto.common.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccountReLoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Account type that is shown and retried; values other than "Facebook" and "Google" are drawn
	 * as Guest by initView.
	 */
	private String mAccountType;
	private static final String KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE";

	/**
	 * Must run before onChildCreate on a fresh instance, since the view is built from this field
	 * and only a null field is refilled from saved state.
	 */
	void setArgs(String accountType) {
		mAccountType = accountType;
	}
	
	@Override
	public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.renralix_game_sdk_relogin, container);

		view.findViewById(R.id.renralix_game_sdk_login_close).setOnClickListener(this);
		view.findViewById(R.id.renralix_game_sdk_relogin_fl).setOnClickListener(this);
		view.findViewById(R.id.renralix_game_sdk_relogin_visitor).setOnClickListener(this);
		view.findViewById(R.id.renralix_game_sdk_relogin_ll).setOnClickListener(this);
		view.setOnClickListener(this);

		// The bundle is used only when setArgs was not called on this instance, as after the
		// system recreates the fragment.
		if (mAccountType == null && savedInstanceState != null) {
			mAccountType = savedInstanceState.getString(KEY_ACCOUNT_TYPE);
		}
		initView(view, mAccountType);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.renralix_game_sdk_login_close) {
			popBackStack();
		} else if (id == R.id.renralix_game_sdk_relogin_fl) {
			login(mAccountType);
		} else if (id == R.id.renralix_game_sdk_relogin_visitor) {
			login("Guest");
		} else if (id == R.id.renralix_game_sdk_relogin_ll) {
			popBackStack();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_ACCOUNT_TYPE, mAccountType);
	}

	private void initView(View view, String accountType) {
		ImageView iv1 = view.findViewById(R.id.renralix_game_sdk_relogin_iv1);
		ImageView iv2 = view.findViewById(R.id.renralix_game_sdk_relogin_iv2);
		ImageView icon = view.findViewById(R.id.renralix_game_sdk_relogin_icon);
		TextView time = view.findViewById(R.id.renralix_game_sdk_relogin_time);
		TextView title = view.findViewById(R.id.renralix_game_sdk_relogin_title);

		Context context = view.getContext();

		long currentTimeMillis = System.currentTimeMillis();
		// When no login_date is stored the default is now, so a first login shows the current
		// time; a stored 0 or negative value leaves the time text as the layout has it.
		long loginTimeMillis = Storage.getLong("login_date", currentTimeMillis);
		if (loginTimeMillis > 0){
			// The minute-precision time fills the placeholder of the relogin_previous string.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String lastLoginTime = sdf.format(new Date(loginTimeMillis));
			time.setText(String.format(context.getString(R.string.renralix_game_sdk_relogin_previous), lastLoginTime));
		}

		String titleFormat = context.getString(R.string.renralix_game_sdk_relogin_login);

		// accountType must not be null here, because a switch on a null String throws
		// NullPointerException; any unknown value takes the Guest branch, whose title has no
		// provider name.
		switch (accountType) {
			case "Facebook":
				title.setText(String.format(titleFormat, context.getString(R.string.login_facebook)));
				icon.setImageResource(R.drawable.renralix_game_fb);
				// The two small icons always show the two kinds other than the current one.
				iv1.setImageResource(R.drawable.renralix_game_sdk_user_circle);
				iv2.setImageResource(R.drawable.renralix_game_sdk_google_circle);
				break;
			case "Google":
				title.setText(String.format(titleFormat, context.getString(R.string.renralix_game_sdk_google)));
				icon.setImageResource(R.drawable.renralix_game_google);
				iv1.setImageResource(R.drawable.renralix_game_sdk_user_circle);
				iv2.setImageResource(R.drawable.renralix_game_sdk_facebook_circle);
				break;
			case "Guest":
			default:
				title.setText(context.getString(R.string.renralix_game_sdk_visitors_login));
				icon.setImageResource(R.drawable.renralix_game_sdk_user_circle);
				iv1.setImageResource(R.drawable.renralix_game_sdk_facebook_circle);
				iv2.setImageResource(R.drawable.renralix_game_sdk_google_circle);
				break;
		}
	}

	private void login(String type) {
		showProgressBar(true);
		// Only the three known types start a login, each with specifyType false; any other value
		// just pops the screen.
		switch (type) {
			case "Guest":
				getWindowManager().showDefaultLogin("Guest", false, new MyLoginCallback());
				break;
			case "Facebook":
				getWindowManager().showDefaultLogin("Facebook", false, new MyLoginCallback());
				break;
			case "Google":
				getWindowManager().showDefaultLogin("Google", false, new MyLoginCallback());
				break;
			default:
				popBackStack();
				break;
		}
	}

	/**
	 * Hides the progress bar on every outcome, but only success pops the screen, so after a cancel
	 * or failure the user stays here and can choose again.
	 */
	class MyLoginCallback implements Gamesdk.LoginCallback {
		@Override
		public void onSuccess(UserInfo userInfo) {
			showProgressBar(false);
			popBackStack();
		}

		@Override
		public void onCancel() {
			showProgressBar(false);
		}

		@Override
		public void onFail(int code, String msg) {
			showProgressBar(false);
			showBadToast(msg);
		}
	}
}
