/*
 * Immutable value filled once through the constructor; all four values are read back as given,
 * with no conversion.
 */
package com.selteto.common.model;

/**
 * One account bound to a user: its user id, open id, type (such as "Phone") and login time.
 */
public class BindUserInfo {
    private final int userId;
    private final String openId;
    private final String type;
    private final int loginTime;

    public BindUserInfo(int userId, String openId, String type, int loginTime) {
        this.userId = userId;
        this.openId = openId;
        this.type = type;
        this.loginTime = loginTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getType() {
        return type;
    }

    public int getLoginTime() {
        return loginTime;
    }
}
