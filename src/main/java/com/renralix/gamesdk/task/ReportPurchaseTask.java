/*
 * Reports a purchase to the game server through HttpClient and then completes the payment. On
 * success it deletes the stored order and calls paySuccess. On failure, a body code of 201 sends
 * the payment back to a consume task. Other failures retry through Task while the network is up,
 * and unfinished() runs once the retry rounds are used up.
 */
package com.renralix.gamesdk.task;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.billing.PaymentInfo;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.net.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ReportPurchaseTask extends Task {
    private static final String TAG = "ReportPurchaseTask";
    private PaymentInfo mPaymentInfo;
    private BillingManager billingManager;
    private String errorMsg;

    ReportPurchaseTask(BillingManager billingManager, TaskManager manager, PaymentInfo paymentInfo){
        super(manager,paymentInfo);
        this.mPaymentInfo = paymentInfo;
        this.billingManager = billingManager;
    }

    @Override
    void invoke() {
        SDKLog.i(TAG,"执行ReportPurchaseTask:"+mPaymentInfo.getOrderId());
        HttpClient.consumePurchase(mPaymentInfo.getPurchase(), mPaymentInfo.getItemId(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // The local order record is deleted before paySuccess, and then the task is
                // removed so TaskManager can hide the loading indicator if nothing else is
                // pending.
                billingManager.getOrderDataBase().deleteOrder(mPaymentInfo.getOrderId());
                billingManager.paySuccess(mPaymentInfo);
                removeTask();
            }

            @Override
            public void onFail(int responseCode, String response) {
                SDKLog.e(TAG, "上报竹子服务器失败: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    errorMsg = jsonObject.optString("msg");
                    // Code 201 queues a consume task for the same payment and returns without
                    // retrying or removing this task.
                    if (code == 201) {
                        TaskManager.get().addConsumePurchaseTask(billingManager, mPaymentInfo);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (NetworkHelper.isNetworkConnected()) {
                    retry();
                } else {
                    Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_net_conn);
                    removeTask();
                }
            }
        });
    }

    @Override
    void unfinished() {
        SDKLog.i(TAG,mPaymentInfo.getCpOrderId()+":上报竹子服务器失败");
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        // errorMsg holds the msg field of the last failure. optString returns an empty string when
        // that field is absent.
        if (errorMsg != null){
            Gamesdk.getInstance().getGameWindowManager().showBadToast(errorMsg);
        }
        Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_pay_unknow_error);
        removeTask();
    }


}
