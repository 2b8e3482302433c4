/*
 * Mutable account record for a signed-in user. It holds ids, token and expiry, real-name check
 * results, contact data, guest and switch flags, linked accounts and a third-party profile. The
 * public string constants are account-type names. Most string fields start empty rather than null.
 * toJson and getQueryParams export overlapping but different subsets of the fields. Neither
 * includes extra, channelUserId, accountType, the guest, new or switch flags, the bound accounts
 * or the third-party data.
 */
package com.selteto.common.model;

import android.net.Uri;

import org.json.JSONObject;

public class UserInfo {
    public static final String ACCOUNT_TapTap = "TapTap";
    public static final String ACCOUNT_GUEST = "Guest";
    public static final String ACCOUNT_HaoYouKuaiBao = "HaoYouKuaiBao";
    public static final String ACCOUNT_FACEBOOK = "Facebook";
    public static final String ACCOUNT_GOOGLE = "Google";
    public static final String ACCOUNT_EMAIL = "Email";
    public static final String ACCOUNT_PASSWORD = "Password";
    public static final String ACCOUNT_PHONE_Quick = "Phone_Quick";
    public static final String ACCOUNT_PHONE = "Phone";

    private String userID = ""; //用户ID
    private String openId = "";//用户ID
    /**
     * isExpire compares this with the current time divided by 1000, so it holds epoch seconds, not
     * milliseconds.
     */
    public long expire;
    private String token = "";
    private String avatar = "";
    private boolean realAuth;
    private String realName = "";
    private String idCard = "";
    /**
     * Stays -1 until an age is set, and both exports send it as is, so receivers see -1 when none
     * was given.
     */
    private int age = -1;
    /**
     * Starts true, so a freshly built record reports logged in until setLogin(false) is called.
     */
    private boolean isLogin = true;
    private int loginTime = 0;
    private String mobile = "";
    private String mobileAccount = "";
    private String deviceId = "";
    private String userName = "";
    private String extra = "";
    private boolean isGuest;
    private String channelUserId = "";
    /**
     * Unlike most strings here, accountType starts null, as do the bound accounts and third-party
     * data below.
     */
    private String accountType;
    private BindUserInfo[] bindAccount;
    private ThirdPartyUserInfo thirdPartyUserInfo;
    /**
     * This is a boxed Boolean, so setNew(null) makes isNew return null, and unboxing that in a
     * caller throws NullPointerException.
     */
    private Boolean isNew = false;
    private boolean isSwitch;
    public UserInfo() {
    }

    /**
     * Fields not taken here, such as avatar, mobile or deviceId, keep their initial empty values
     * and realAuth stays false.
     */
    public UserInfo(String userID, String openId, String channelUserId, String userName, String token, int age, String extra) {
        this.userID = userID;
        this.openId = openId;
        this.channelUserId = channelUserId;
        this.userName = userName;
        this.token = token;
        this.age = age;
        this.extra = extra;
    }

    public Boolean isNew() {
        return isNew;
    }

    public void setNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isExpire() {
        long curTime = System.currentTimeMillis() / 1000;
        return expire - curTime > 60;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean getRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean isRealAuth) {
        this.realAuth = isRealAuth;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean logined) {
        isLogin = logined;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileAccount() {
        return mobileAccount;
    }

    public void setMobileAccount(String mobileAccount) {
        this.mobileAccount = mobileAccount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ThirdPartyUserInfo getThirdPartyUserInfo() {
        return thirdPartyUserInfo;
    }

    public void setThirdPartyUserInfo(ThirdPartyUserInfo thirdPartyUserInfo) {
        this.thirdPartyUserInfo = thirdPartyUserInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * True when this user came from a switch of account in the channel's SDK.
     */
    public boolean isSwitch() {
        return isSwitch;
    }

    public void setIsSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
    }

    public BindUserInfo[] getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(BindUserInfo[] bindAccount) {
        this.bindAccount = bindAccount;
    }

    /**
     * Builds the JSON by hand. JSONObject.quote adds the surrounding quotes and escapes each
     * string, while booleans and ints are written bare. For userID "7" and age 18, the output
     * starts {"user_id":"7" and contains "age":18.
     */
    public String toJson() {
        return "{\"user_id\":" + JSONObject.quote(userID) + ","
                + "\"open_id\":" + JSONObject.quote(openId) + ","
                + "\"token\":" + JSONObject.quote(token) + ","
                + "\"avatar\":" + JSONObject.quote(avatar) + ","
                + "\"realauth\":" + realAuth + ","
                + "\"realname\":" + JSONObject.quote(realName) + ","
                + "\"idcard\":" + JSONObject.quote(idCard) + ","
                + "\"age\":" + age + ","
                + "\"is_login\":" + isLogin + ","
                + "\"login_time\":" + loginTime + ","
                + "\"mobile\":" + JSONObject.quote(mobile) + ","
                + "\"mobileAccount\":" + JSONObject.quote(mobileAccount) + ","
                + "\"device_id\":" + JSONObject.quote(deviceId) + ","
                + "\"username\":" + JSONObject.quote(userName) + "}";
    }

    /**
     * Unlike toJson, this one URL-encodes only realname and username, and the other values go in
     * raw. Token, avatar, device id, mobile account and login fields are left out.
     */
    public String getQueryParams() {
        return "&user_id=" + userID +
                "&open_id=" + openId +
                "&realauth=" + realAuth +
                "&realname=" + Uri.encode(realName) +
                "&idcard=" + idCard +
                "&age=" + age +
                "&mobile=" + mobile +
                "&username=" + Uri.encode(userName);
    }
}
