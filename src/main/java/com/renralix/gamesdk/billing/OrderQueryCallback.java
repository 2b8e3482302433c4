/*
 * Callback that receives a CP order id when an order query completes.
 */
package com.renralix.gamesdk.billing;

public interface OrderQueryCallback {
    void onQueryComplete(String cpOrderId);
}
