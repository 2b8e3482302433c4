/*
 * Runs a login for one account type without a view of its own: onChildCreate starts the flow and
 * returns null. The type and a specifyType flag come from setArgs and are kept in the arguments
 * bundle. Each flow reports to MyCompleteCallback, which unregisters the account from lifecycle
 * callbacks and hides the progress bar. It then forwards the outcome to the window manager's login
 * callback and closes, or, for an unspecified type, sends a network failure to the re-login
 * screen.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renralix.gamesdk.ResponseCode;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.account.AccountCompleteCallback;
import com.renralix.gamesdk.account.AccountInterface;
import com.renralix.gamesdk.account.GoogleAccount;
import com.renralix.gamesdk.account.GuestAccount;
import com.renralix.gamesdk.account.MetaAccount;
import com.selteto.common.Common;
import com.selteto.common.model.UserInfo;

public class DefaultLoginFragment extends BaseFragment {
	private static final String TAG = "DefaultLoginWindow";

	private String mLoginType;
	/**
	 * True when the caller asked for this exact type; only then are cancel and failure passed on
	 * to the window manager's login callback.
	 */
	private boolean mSpecifyType;

	/**
	 * Also stored in the arguments, which login() reads first, so a recreated instance keeps the
	 * type and the flag.
	 */
	public void setArgs(String loginType, boolean specifyType) {
		mLoginType = loginType;
		mSpecifyType = specifyType;
		Bundle bundle = new Bundle();
		bundle.putString("LoginType", mLoginType);
		bundle.putBoolean("SpecifyType", mSpecifyType);
		this.setArguments(bundle);
	}

	public DefaultLoginFragment() {
	}

	@Override
	public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		login();
		return null;
	}

	private void login() {
		String type;
		// Arguments take priority over the fields, so values from setArgs survive recreation; with
		// no arguments the fields are used as they stand.
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = mLoginType = bundle.getString("LoginType");
			mSpecifyType = bundle.getBoolean("SpecifyType");
		} else {
			type = mLoginType;
		}
		Activity activity = getActivity();
		// type must be non-null for this switch; any other value starts nothing and leaves this
		// fragment in place.
		switch (type) {
			case "Facebook":
				MetaAccount metaAccount = new MetaAccount(activity);
				// Facebook and Google accounts stay registered for lifecycle callbacks only until
				// one of the outcomes below unregisters them; unlike the other two branches, this
				// one shows no progress bar.
				Common.get().registerLifecycleCallback(metaAccount);
				metaAccount.onLogin(new MyCompleteCallback(metaAccount));
				break;
			case "Google":
				showProgressBar(true);
				GoogleAccount googleAccount = new GoogleAccount(Account.getInstance(), activity);
				Common.get().registerLifecycleCallback(googleAccount);
				googleAccount.onLogin(new MyCompleteCallback(googleAccount));
				break;
			case "Guest":
				showProgressBar(true);
				GuestAccount guestAccount = new GuestAccount();
				guestAccount.onLogin(new MyCompleteCallback(guestAccount));
				break;
		}
	}

	private class MyCompleteCallback implements AccountCompleteCallback {
		private final AccountInterface accountInterface;

		MyCompleteCallback(AccountInterface accountInterface) {
			this.accountInterface = accountInterface;
		}

		@Override
		public void onSuccess(UserInfo userInfo) {
			if (accountInterface != null) {
				Common.get().unregisterLifecycleCallback(accountInterface);
			}
			showProgressBar(false);
			if (getWindowManager().mLoginCallback != null) {
				getWindowManager().mLoginCallback.onSuccess(userInfo);
			}
			// Unlike cancel and failure, success calls removeAll instead of popBackStack.
			removeAll();
		}

		@Override
		public void onCancel() {
			if (accountInterface != null) {
				Common.get().unregisterLifecycleCallback(accountInterface);
			}
			showProgressBar(false);
			// For an unspecified type a cancel is not reported; this fragment just pops back.
			if (mSpecifyType) {
				if (getWindowManager().mLoginCallback != null) {
					getWindowManager().mLoginCallback.onCancel();
				}
			}
			popBackStack();
		}

		@Override
		public void onFail(int code, String msg) {
			if (accountInterface != null) {
				Common.get().unregisterLifecycleCallback(accountInterface);
			}
			showProgressBar(false);
			showBadToast(msg);
			if (mSpecifyType) {
				if (getWindowManager().mLoginCallback != null) {
					getWindowManager().mLoginCallback.onFail(code, msg);
				}
				popBackStack();
			} else if (ResponseCode.LOGIN_NET_ERROR == code) {
				if (isStart()) {
					getWindowManager().showReLogin(mLoginType, Account.getInstance().getLoginCallback());
				}
			} else {
				popBackStack();
			}
		}
	}
}
