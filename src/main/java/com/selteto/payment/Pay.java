/*
 * Starts Alipay or WeChat payments, then polls the order-query endpoint until the server reports a
 * final state. For Alipay, aliPay stores the order on the instance, runs the blocking PayTask off
 * the main thread and hands its result map to mHandler, which starts polling on success. For
 * WeChat, wxPay sends a PayReq and registers WxPayLifecycleCallback, which starts polling once a
 * matching activity resumes. Both paths end in the manager's payComplete or payFail, and
 * orderQuery counts its retries in the static orderQueryNum, which every instance and order
 * shares.
 */
package com.selteto.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorritix.moto.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.PaymentError;
import com.selteto.common.net.HttpCallback;
import com.selteto.payment.net.HttpClient;

import java.util.Map;

public class Pay {

    private static final String TAG = "Pay";

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Set by aliPay and read by mHandler when the result arrives; wxPay does not set them and
     * passes its order through WxPayLifecycleCallback instead.
     */
    private PaymentInfo paymentInfo;
    private String orderId;
    /**
     * Retry count for orderQuery; static, so all Pay instances share it, and it is reset to 0
     * before each polling run and after a run gives up.
     */
    private static int orderQueryNum = 0;

    /**
     * Bound to the main looper so that the result from the background pay thread, and the payFail
     * or polling it triggers, run on the UI thread.
     */
    private final Handler mHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Log.e(TAG, "handleMessage: " + msg);
                    if (msg.obj instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> resultMap = (Map<String, String>) msg.obj;
                        String resultInfo = "";
                        String resultStatus = "";
                        String memo = "";

                        // Keeps only the resultStatus, result and memo entries; a missing key
                        // leaves its value as "", and other keys are ignored.
                        for (String key : resultMap.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = resultMap.get(key);
                            } else if (TextUtils.equals(key, "result")) {
                                resultInfo = resultMap.get(key);
                            } else if (TextUtils.equals(key, "memo")) {
                                memo = resultMap.get(key);
                            }
                        }

                        // Only status 9000 starts server polling; any other value, including ""
                        // when the key was absent, fails with code 15 and the three parts joined
                        // by spaces.
                        if ("9000".equals(resultStatus)) {
                            Activity activity = Common.get().getActivityManager().getActivity();
                            orderQueryNum = 0;
                            orderQuery(activity, paymentInfo, orderId);
                        } else {
                            PaymentError error =
                                    new PaymentError(
                                            15, resultStatus + " " + resultInfo + " " + memo);
                            Payment.getInstance().getManager().payFail(paymentInfo, orderId, error);
                        }
                    }
                }
            };

    /**
     * orderInfo must be a JSON object with appid, noncestr, package, partnerid, prepayid, sign and
     * timestamp fields, which are copied one to one into the PayReq. A parse error or any other
     * exception fails the payment with code 15 and the exception message.
     */
    public void wxPay(PaymentInfo paymentInfo, String orderId, String orderInfo) {
        try {
            JSONHelper helper = new JSONHelper(orderInfo);
            String appId = helper.getString("appid");
            IWXAPI api = WXAPIFactory.createWXAPI(Common.get().getContext(), null);
            api.registerApp(appId);

            PayReq request = new PayReq();

            request.appId = helper.getString("appid");
            request.nonceStr = helper.getString("noncestr");
            request.packageValue = helper.getString("package");
            request.partnerId = helper.getString("partnerid");
            request.prepayId = helper.getString("prepayid");
            request.sign = helper.getString("sign");
            request.timeStamp = helper.getString("timestamp");

            // If sendReq returns false the request was not sent, so the payment fails at once with
            // code 15 and an empty message.
            boolean result = api.sendReq(request);
            if (!result) {
                PaymentError error = new PaymentError(15, "");
                Payment.getInstance().getManager().payFail(paymentInfo, orderId, error);
            } else {
                // On success nothing is reported yet; polling waits for the user to come back, and
                // the order is also placed in WXPayEntryActivity's static fields.
                Common.get().registerLifecycleCallback(new WxPayLifecycleCallback(paymentInfo, orderId));
                WXPayEntryActivity.paymentInfo = paymentInfo;
                WXPayEntryActivity.orderId = orderId;
            }
        } catch (Exception e) {
            PaymentError error = new PaymentError(15, e.getMessage());
            Payment.getInstance().getManager().payFail(paymentInfo, orderId, error);
        }
    }

    class WxPayLifecycleCallback extends ActivityLifecycleCallback {
        private PaymentInfo paymentInfo;
        private String orderId;

        public WxPayLifecycleCallback(PaymentInfo paymentInfo, String orderId) {
            this.paymentInfo = paymentInfo;
            this.orderId = orderId;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String activityName = activity.getClass().getName();

            // Matches the game activity (com.unity3d) or one whose class name contains "renralix"
            // or "bamboo". The callback unregisters on the first match, so polling starts once,
            // 1500 ms after that resume.
            if (activityName.contains("renralix") || activityName.contains("bamboo") || activityName.contains("com.unity3d")) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(
                        () -> {
                            orderQueryNum = 0;
                            orderQuery(activity, paymentInfo, orderId);
                        },
                        1500);

                Common.get().unregisterLifecycleCallback(this);
            }
        }
    }

    /**
     * Queries the order state, then either finishes the payment or schedules another try 1300 ms
     * later on the main looper. The query is keyed by paymentInfo.getCpOrderId(), while cpOrderId
     * is the value that payComplete and payFail receive. With orderQueryNum reset to 0, non-final
     * replies at counts 0 through 4 each schedule a retry and the sixth fails the order, so one
     * run makes at most six queries over about 6.5 s.
     */
    private void orderQuery(Activity activity, PaymentInfo paymentInfo, String cpOrderId) {
        HttpClient.queryOrderBamboo(
                paymentInfo,
                paymentInfo.getCpOrderId(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        Log.e(TAG, "orderQuery: " + Payment.getInstance().getManager().isCallback);
                        JSONHelper data = new JSONHelper(json);
                        // state defaults to -1, which is not a final state and so goes to the
                        // retry branch.
                        data = data.getJSONObject("data");
                        int state = data.getInt("state", -1);

                        // payComplete and payFail run here only while the manager's isCallback is
                        // false.
                        if (state == 2 || state == 5) { // 完成
                            if (!Payment.getInstance().getManager().isCallback) {
                                Payment.getInstance().getManager().payComplete(paymentInfo, cpOrderId);
                            }
                        } else if (state == 7) { // CP  发货失败
                            // State 7 shows a toast on the UI thread but is still reported as
                            // completion, not failure.
                            activity.runOnUiThread(
                                    () ->
                                            Toast.makeText(
                                                            activity, R.string.renralix_game_sdk_pay_deliver_fail, Toast.LENGTH_SHORT)
                                                    .show());
                            if (!Payment.getInstance().getManager().isCallback) {
                                Payment.getInstance().getManager().payComplete(paymentInfo, cpOrderId);
                            }
                        } else {
                            // Any other state retries until orderQueryNum reaches 5, then resets
                            // the counter and fails with code 16.
                            if (orderQueryNum < 5) {
                                orderQueryNum++;
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(
                                        () -> {
                                            orderQuery(activity, paymentInfo, cpOrderId);
                                        },
                                        1300);
                            } else {
                                orderQueryNum = 0;
                                PaymentError error = new PaymentError(16, "支付失败");
                                if (!Payment.getInstance().getManager().isCallback) {
                                    Payment.getInstance().getManager().payFail(paymentInfo, cpOrderId, error);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // A failed request draws on the same retry budget as a non-final state, so
                        // request errors and pending replies together count toward the limit of 5.
                        if (orderQueryNum < 5) {
                            orderQueryNum++;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(
                                    () -> {
                                        orderQuery(activity, paymentInfo, cpOrderId);
                                    },
                                    1300);
                        } else {
                            orderQueryNum = 0;
                            if (!Payment.getInstance().getManager().isCallback) {
                                PaymentError error = new PaymentError(16, "订单查询失败");
                                Payment.getInstance().getManager().payFail(paymentInfo, cpOrderId, error);
                            }
                        }
                    }
                });
    }

    /**
     * Records the order in the manager's database, then calls PayTask.payV2 on a new thread
     * because it blocks until the payment flow ends; the result map reaches mHandler on the main
     * thread.
     */
    public void aliPay(PaymentInfo paymentInfo, String orderId, String orderInfo) {

        // Stored on the instance because mHandler reads these fields rather than anything in the
        // message.
        this.paymentInfo = paymentInfo;
        this.orderId = orderId;

        Runnable runnable =
                () -> {
                    Activity activity = Common.get().getActivityManager().getActivity();
                    Payment.getInstance()
                            .getManager()
                            .getDbHelper(activity.getApplicationContext())
                            .insert(paymentInfo, orderId);

                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                };
        Thread payThread = new Thread(runnable);
        payThread.start();
    }
}
