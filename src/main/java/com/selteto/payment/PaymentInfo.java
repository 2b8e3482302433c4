/*
 * Carries one payment's fields from the game call through the order request to the cashier screen.
 * Parcelable lets it travel in an Intent extra. writeToParcel writes the sixteen fields in one
 * fixed order, the Parcel constructor reads them back in that same order, and CREATOR is the entry
 * the platform uses to rebuild the object.
 */
package com.selteto.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment as the game asks for it: filled by GameSDKImpl.pay, read when the order is created
 * on the server, and handed to the cashier WebViewActivity as a Parcelable extra. money is in
 * cents. The item name is set with setItem and read with getItemName.
 */
public class PaymentInfo implements Parcelable {

    /**
     * Ints start at 0 and strings at null until set. Parcel writes and reads null strings as null,
     * so unset strings come back null after the trip.
     */
    private int appId;
    private int userId;
    private String channel;
    private String custom;
    private String itemName;
    private String itemId;
    private String deviceId;
    private String cpOrderId;
    /**
     * Example: 6.00 in the currency's main unit is stored as 600.
     */
    private int money;
    private String notifyUrl;
    private int num;
    private String roleName;
    private String roleId;
    private String serverId;
    private String ts;
    private String sign;

    /**
     * Needed alongside the Parcel constructor, for callers that fill the fields through setters.
     */
    public PaymentInfo() {
    }

    /**
     * Reads must mirror writeToParcel exactly, because Parcel keeps no field names. Reading
     * cpOrderId before itemId would silently swap their values, and a skipped read shifts every
     * later field.
     */
    protected PaymentInfo(Parcel in) {
        appId = in.readInt();
        userId = in.readInt();
        channel = in.readString();
        custom = in.readString();
        itemName = in.readString();
        itemId = in.readString();
        deviceId = in.readString();
        cpOrderId = in.readString();
        money = in.readInt();
        notifyUrl = in.readString();
        num = in.readInt();
        roleName = in.readString();
        roleId = in.readString();
        serverId = in.readString();
        ts = in.readString();
        sign = in.readString();
    }

    /**
     * Adding a field means writing it here and reading it in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeInt(userId);
        dest.writeString(channel);
        dest.writeString(custom);
        dest.writeString(itemName);
        dest.writeString(itemId);
        dest.writeString(deviceId);
        dest.writeString(cpOrderId);
        dest.writeInt(money);
        dest.writeString(notifyUrl);
        dest.writeInt(num);
        dest.writeString(roleName);
        dest.writeString(roleId);
        dest.writeString(serverId);
        dest.writeString(ts);
        dest.writeString(sign);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            // Array form the platform uses for typed arrays of this class; its elements start
            // null.
            return new PaymentInfo[size];
        }
    };

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItem(String item) {
        this.itemName = item;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public int getNum() {
        return num;
    }

    /**
     * num is kept apart from money; nothing in this class multiplies the two.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getSign() {
        return sign;
    }

    /**
     * ts and sign are stored as given; nothing in this class computes or checks them.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }
}
