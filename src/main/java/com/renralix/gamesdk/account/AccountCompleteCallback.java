/*
 * Reports a login outcome: success with user info, cancellation, or failure code.
 */
package com.renralix.gamesdk.account;

import com.selteto.common.model.UserInfo;

public interface AccountCompleteCallback {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFail(int code, String msg);
}
