/*
 * Consumes a Google Play purchase and then hands it on for server reporting. invoke() skips the
 * consume call when the purchase is already acknowledged; otherwise it calls consumeAsync.
 * Success-like codes queue a ReportPurchaseTask through TaskManager before removing this task.
 * Other codes send an error event, reconnect the billing client if needed and go through
 * Task.retry. When the retry rounds are used up, Task calls unfinished(), which shows toasts and
 * drops the task.
 */
package com.renralix.gamesdk.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.billing.PaymentInfo;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.NetworkHelper;

class ConsumePurchaseTask extends Task {
    private static final String TAG = "ConsumePurchaseTask";
    private final BillingManager mBillingManager;
    private final PaymentInfo mPaymentInfo;
    private String errorMsg;

    ConsumePurchaseTask(TaskManager manager, PaymentInfo paymentInfo, BillingManager billingManager) {
        super(manager,paymentInfo);
        mBillingManager = billingManager;
        mPaymentInfo = paymentInfo;
    }

    @Override
    void invoke() {
        Purchase purchase = mPaymentInfo.getPurchase();
        int state = purchase.getPurchaseState();
        SDKLog.e(TAG,"向Google上报消费："+mPaymentInfo.getOrderId() + " "+state+"  "+purchase.isAcknowledged());
        // An acknowledged purchase goes straight to reporting without a consume call.
        if (purchase.isAcknowledged()){
            // The report task is queued before this one is removed. That keeps TaskManager's two
            // lists from both being empty in between, so the loading indicator is not hidden
            // early.
            TaskManager.get().addReportPurchaseTask(mBillingManager,mPaymentInfo);
            removeTask();
            return;
        }
        mBillingManager.consumeAsync(purchase, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                switch (billingResult.getResponseCode()){
                    case BillingClient.BillingResponseCode.OK:
                    // ITEM_NOT_OWNED and ITEM_ALREADY_OWNED are handled like OK, so the flow moves
                    // on to reporting instead of retrying.
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        TaskManager.get().addReportPurchaseTask(mBillingManager,mPaymentInfo);
                        removeTask();
                        break;
                    default:
                        JSONHelper errorDetail = new JSONHelper();
                        errorDetail.put("code",billingResult.getResponseCode())
                                .put("msg","GoogleConsume:"+billingResult.getDebugMessage());
                        Gamesdk.sendEvent("renralix_error",errorDetail);
                        //服务断开
                        int connectionState = mBillingManager.mBillingClient.getConnectionState();
                        // Restarts the connection only when it is disconnected or closed.
                        // startConnection is asynchronous, so the retry below does not wait for
                        // the connection to come back.
                        if (connectionState == BillingClient.ConnectionState.DISCONNECTED
                                || connectionState == BillingClient.ConnectionState.CLOSED) {
                            mBillingManager.mBillingClient.startConnection(mBillingManager.billingClientStateListener);
                        }
                        // With no network, the task shows a toast and is dropped instead of using
                        // up retry rounds.
                        if (NetworkHelper.isNetworkConnected()){
                            errorMsg = outToken;
                            retry();
                        }else{
                            Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_net_conn);
                            removeTask();
                        }
                        break;
                }
            }
        });
    }

    @Override
    void unfinished() {
        SDKLog.i(TAG,mPaymentInfo.getCpOrderId()+":向Google上报消费失败");
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        // errorMsg is set only by a failed consume response, while the generic error toast is
        // shown in every case.
        if (errorMsg != null){
            Gamesdk.getInstance().getGameWindowManager().showBadToast(errorMsg);
        }
        Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_unknow_error);
        removeTask();
    }
}
