/*
 * Single-method callback that reports a consume-purchase outcome as an integer state.
 */
package com.renralix.gamesdk.listener;

public interface ConsumePurchaseListener {

    /**
     * 状态回调
     */
    void onStated(int state);

}
