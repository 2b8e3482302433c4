/*
 * Immutable snapshot of an order handed to OnPayCallback. PaymentDBHelper.getOrders builds one per
 * stored row, taking the currency from PaymentManager.CURRENCY rather than from the row.
 */
package com.selteto.common.model;

/**
 * The order a pay result is about, as the game gets it. money is in cents.
 */
public class PaymentResult {
    /**
     * cpOrderId is the game's own order number. orderId is the platform's, which is also the key
     * of the local order store.
     */
    private final String cpOrderId;
    private final String orderId;
    private final String custom;
    private final String currency;
    private final String itemId;
    private final String roleId;
    private final String serverId;
    private final int money;

    /**
     * Arguments are positional, with currency before itemId and money last.
     * PaymentDBHelper.getOrders passes them in this order, so any reorder here must be matched
     * there.
     */
    public PaymentResult(String cpOrderId, String orderId, String custom, String currency,
                         String itemId, String roleId, String serverId, int money) {
        this.cpOrderId = cpOrderId;
        this.orderId = orderId;
        this.custom = custom;
        this.currency = currency;
        this.itemId = itemId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.money = money;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustom() {
        return custom;
    }

    public String getCurrency() {
        return currency;
    }

    public String getItemId() {
        return itemId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public int getMoney() {
        return money;
    }

    @Override
    public String toString() {
        // Shows only the two order ids and the money; custom, currency, item, role and server stay
        // out of the text.
        return "PaymentResult{cpOrderId=" + cpOrderId + ", orderId=" + orderId + ", money=" + money + "}";
    }
}
