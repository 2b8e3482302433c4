/*
 * Holds one order in memory with the same fields as a PaymentDBHelper row. It is filled either
 * from the game's order and role objects through setOrderInfo and setRoleInfo, or column by column
 * by PaymentDBHelper.iterator. The stored signature and raw JSON are kept in step with a Purchase:
 * once both strings are non-empty and no Purchase is set, one is built from them. The getters fall
 * back to the Purchase's values when the strings are empty, and equality and hashing use only
 * cpOrderId.
 */
package com.renralix.gamesdk.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.renralix.gamesdk.ZZOrderInfo;
import com.renralix.gamesdk.ZZRoleInfo;

import java.util.Objects;

import org.json.JSONException;

public class PaymentInfo {


    private String purchaseSignature;
    private String purchaseOriginalJson;
    private int orderStat;
    private Purchase purchase;
    private long mPurchaseDate;
 //回传的参数
    private String extra = "";


//订单由谷歌侧获取
    private String cpOrderId = "";         //cp提供的订单号
    /**
     * orderId is the billing-side id used as the table's primary key, while cpOrderId is the
     * game's id and drives equals; cpOrderId starts empty so equals can run on a fresh instance.
     */
    private String orderId;

    private String currency = "USD";
    private String roleId = "";
    private String serverId = "";
    private String itemId;
    private int money;  //订单金额 美分

    private ZZRoleInfo roleInfo;
    private ZZOrderInfo orderInfo;

    /**
     * Copies the order's CP id, custom data, currency, item and money into this object's own
     * fields at call time; the getters read these fields, not orderInfo.
     */
    public void setOrderInfo(ZZOrderInfo orderInfo){
        this.orderInfo = orderInfo;
        this.cpOrderId = orderInfo.getCpOrderId();
        this.extra = orderInfo.getCustom();
        this.currency = orderInfo.getCurrency();
        this.itemId = orderInfo.getItemId();
        this.money = orderInfo.getMoney();
    }
    /**
     * Copies the role and server ids the same way; roleInfo must not be null.
     */
    public void setRoleInfo(ZZRoleInfo roleInfo){
        this.roleInfo = roleInfo;
        this.roleId = roleInfo.getRoleId();
        this.serverId = roleInfo.getServerId();
    }

    /**
     * cp侧提供的订单号
     */
    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseSignature() {
        // Falls back to the Purchase's signature when none is stored, and caches it in the field.
        if(TextUtils.isEmpty(purchaseSignature)&&null != purchase){
            purchaseSignature = purchase.getSignature();
        }
        return purchaseSignature;
    }

    public void setPurchaseSignature(String purchaseSignature) {
        this.purchaseSignature = purchaseSignature;

        // Builds the Purchase only when none exists and both strings are non-empty, so this
        // happens in whichever of setPurchaseSignature or setPurchaseOriginalJson runs second; a
        // JSONException leaves purchase null.
        if(null==purchase){
            if(!TextUtils.isEmpty(purchaseOriginalJson) && !TextUtils.isEmpty(purchaseSignature)) {
                try {
                    purchase = new Purchase(purchaseOriginalJson, purchaseSignature);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getPurchaseOriginalJson() {
        if(TextUtils.isEmpty(purchaseOriginalJson) && null != purchase){
            purchaseOriginalJson = purchase.getOriginalJson();
        }
        return purchaseOriginalJson;
    }

    public void setPurchaseOriginalJson(String purchaseOriginalJson) {
        this.purchaseOriginalJson = purchaseOriginalJson;
        if(null==purchase){
            if(!TextUtils.isEmpty(purchaseOriginalJson) && !TextUtils.isEmpty(purchaseSignature)) {
                try {
                    purchase = new Purchase(purchaseOriginalJson, purchaseSignature);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getOrderStat() {
        return orderStat;
    }

    public void setOrderStat(int orderStat) {
        this.orderStat = orderStat;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * Replaces any Purchase built from the strings; the stored signature and JSON are not changed.
     */
    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        mPurchaseDate = purchaseDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentInfo that = (PaymentInfo) o;
        // Only cpOrderId counts, so two orders with different orderIds but the same CP id (for
        // example both empty) are equal; PaymentDBHelper.iterator relies on this to drop rows.
        return cpOrderId.equals(that.cpOrderId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so the two stay consistent.
        return Objects.hash(cpOrderId);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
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

    @Override
    public String toString() {
        // Leaves out money, currency, item, role and server fields.
        return "PaymentInfo{" +
                "cpOrderId='" + cpOrderId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", purchase_signature='" + purchaseSignature + '\'' +
                ", purchaseOriginalJson='" + purchaseOriginalJson + '\'' +
                ", orderStat=" + orderStat +
                '}';
    }
}
