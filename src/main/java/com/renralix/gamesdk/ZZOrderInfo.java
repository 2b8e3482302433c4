/*
 * Plain holder of a game order's fields: each setter stores its value as given with no checking,
 * and each getter hands it back unchanged.
 */
package com.renralix.gamesdk;

/**
 * The game's order. Fields start as 0 and empty strings, so a getter returns null only if null was
 * passed to its setter.
 */
public class ZZOrderInfo {
    /**
     * OrderInfo extends this class and adds nothing, so these fields and accessors are all an
     * OrderInfo holds.
     */
    private String cpOrderId = "";  //CP订单号
    private String item = "";  //商品名
    private String itemId = "";  //商品ID
    private int money = 0;  //金额 分
    private int num = 0;  //数量
    private String currency = "";
    private String custom = "";  //透传参数
    private String notifyUrl = "";
    private String ts = "";
    private String sign = "";
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }
    public void setItem(String item) {
        this.item = item;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    /**
     * There is no range check, so zero or negative amounts are kept as given.
     */
    public void setMoney(int money) {
        this.money = money;
    }
    public void setNum(int num) {
        this.num = num;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setCustom(String custom) {
        this.custom = custom;
    }
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
    /**
     * ts and sign are stored as given. Nothing here computes the signature or checks it against
     * the other fields.
     */
    public void setTs(String ts) {
        this.ts = ts;
    }
    public void setSign(String sign) {
        this.sign = sign;
    }
    public String getCpOrderId() { return cpOrderId; }
    public String getItem() { return item; }
    public String getItemId() { return itemId; }
    public int getMoney() { return money; }
    public int getNum() { return num; }
    public String getCurrency() { return currency; }
    public String getCustom() { return custom; }
    public String getNotifyUrl() { return notifyUrl; }
    public String getTs() { return ts; }
    public String getSign() { return sign; }
}
