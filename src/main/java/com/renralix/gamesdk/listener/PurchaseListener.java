/*
 * Single-method callback that delivers a purchase result as a list of Google Play Billing Purchase
 * objects.
 */
package com.renralix.gamesdk.listener;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {

    /**
     * 支付结果返回
     */
    void onPurchase(List<Purchase> purchases);

}
