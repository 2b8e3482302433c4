/*
 * Sends a pay request to the pay list window and turns the window's outcome calls into
 * PaymentResults for the callback saved by the latest pay(). Stored order rows are handled by
 * outcome: payComplete deletes its row, while payFail and payCancel leave it. checkOrder later
 * asks the server about every row still stored, on a worker thread, and reports each answer on the
 * main thread to the callback it is given. init must run first, because pay and payComplete use
 * mWindowManager and mDbHelper without a null check; only getDbHelper creates the helper itself
 * when init has not run.
 */
package com.selteto.payment;

import android.app.Activity;
import android.content.Context;

import com.selteto.common.Common;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.net.HttpCallback;
import com.selteto.payment.net.HttpClient;
import com.selteto.payment.ui.GameWindowManager;

import java.util.List;

/**
 * Core of the payment flow: shows the pay list for a payment and reports its result to the game's
 * OnPayCallback. The callback of the latest pay() receives every result.
 */
public class PaymentManager {

    private static final String TAG = "PaymentManager";
    /**
     * Every PaymentResult built here carries this currency, including the bare one built for a
     * null paymentInfo.
     */
    static final String CURRENCY = "CNY";

    /**
     * These errors are built when the class is first loaded, so PaymentHelper.getString must
     * already be able to read resources by then.
     */
    public static final PaymentError ERROR_PLACE_ORDER_FAIL = new PaymentError(5, PaymentHelper.getString(R.string.renralix_game_sdk_order_create_fail));
    public static final PaymentError ERROR_PAY_FAIL = new PaymentError(99, PaymentHelper.getString(R.string.renralix_game_sdk_pay_fail));
    public static final PaymentError ERROR_NOT_AUTH = new PaymentError(101, PaymentHelper.getString(R.string.renralix_game_sdk_pay_nonage_hint));

    /**
     * Set by WXPayEntryActivity when WeChat hands back its result; the polled order state is not
     * reported then. Each pay() starts with it false.
     */
    public boolean isCallback;

    private GameWindowManager mWindowManager;
    private PaymentDBHelper mDbHelper;
    /**
     * Null until the first pay(); until then the three result methods only log.
     */
    private OnPayCallback mPayCallback;

    public void init() {
        mWindowManager = new GameWindowManager(Payment.mApp);
        mDbHelper = new PaymentDBHelper(Payment.mApp);
    }

    public void pay(Activity activity, PaymentInfo paymentInfo, OnPayCallback payCallback) {
        SDKLog.i(TAG, "pay " + paymentInfo.getCpOrderId());
        // The callback is replaced before the window shows, so results of an earlier, unfinished
        // payment also reach this one.
        mPayCallback = payCallback;
        isCallback = false;
        mWindowManager.showPayList(paymentInfo, payCallback);
    }

    public PaymentDBHelper getDbHelper(Context context) {
        if (mDbHelper == null) {
            // Built from the application context rather than the given one, so the helper is not
            // tied to an activity.
            mDbHelper = new PaymentDBHelper(context.getApplicationContext());
        }
        return mDbHelper;
    }

    /**
     * The order is paid: its stored row is removed.
     */
    public void payComplete(PaymentInfo paymentInfo, String orderId) {
        SDKLog.i(TAG, "payComplete " + orderId);
        // The row goes before the callback runs, so a later checkOrder cannot report this order a
        // second time.
        mDbHelper.delete(orderId);
        if (mPayCallback != null) {
            mPayCallback.onComplete(createPaymentResult(paymentInfo, orderId));
        }
    }

    /**
     * The stored row stays: the server may still see the order paid, and checkOrder asks it.
     */
    public void payFail(PaymentInfo paymentInfo, String orderId, PaymentError error) {
        // error must not be null, because its code and message are read for the log line before
        // anything else.
        SDKLog.i(TAG, "payFail " + orderId + " " + error.getCode() + " " + error.getMsg());
        if (mPayCallback != null) {
            mPayCallback.onFail(createPaymentResult(paymentInfo, orderId), error);
        }
    }

    public void payCancel(PaymentInfo paymentInfo, String orderId) {
        SDKLog.i(TAG, "payCancel " + orderId);
        if (mPayCallback != null) {
            mPayCallback.onCancel(createPaymentResult(paymentInfo, orderId));
        }
    }

    /**
     * Asks the server for the state of every stored order, off the main thread, and reports each on
     * the main thread: states 2, 5 and 7 (paid, CP delivery failed) to onComplete, any other state
     * to onFail. An answered order leaves the store; one whose query failed stays for the next check.
     */
    public void checkOrder(Context context, OnPayCallback payCallback) {
        // The helper is fetched on the calling thread; payCallback must not be null, since every
        // report calls it without a check.
        PaymentDBHelper dbHelper = getDbHelper(context);
        new Thread(() -> {
            List<PaymentResult> orders = dbHelper.getOrders();
            SDKLog.i(TAG, "checkOrder " + orders.size());
            for (PaymentResult order : orders) {
                // One query per order; each outcome is posted to the main handler, so the game's
                // callback runs on the main thread whatever thread HttpClient answers on.
                HttpClient.queryOrder(order.getOrderId(), new HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // A missing state reads as -1 and counts as unpaid: {"data":{"state":5}}
                        // goes to onComplete, while {"data":{}} goes to onFail with
                        // ERROR_PAY_FAIL.
                        int state = new JSONHelper(json).getJSONObject("data").getInt("state", -1);
                        // Any answered state removes the row, paid or not, so the order is
                        // reported once.
                        dbHelper.delete(order.getOrderId());
                        if (state == 2 || state == 5 || state == 7) {
                            // The stored PaymentResult itself is reported, not one rebuilt through
                            // createPaymentResult.
                            Common.getMainHandler().post(() -> payCallback.onComplete(order));
                        } else {
                            Common.getMainHandler().post(() -> payCallback.onFail(order, ERROR_PAY_FAIL));
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // The HTTP failure's own code and message become the PaymentError, in
                        // place of ERROR_PAY_FAIL.
                        Common.getMainHandler().post(() -> payCallback.onFail(order, new PaymentError(code, message)));
                    }
                });
            }
        }).start();
    }

    /**
     * A null paymentInfo (the WeChat screen after the app was restarted) gives a result with only
     * the orderId.
     */
    PaymentResult createPaymentResult(PaymentInfo paymentInfo, String orderId) {
        if (paymentInfo == null) {
            // Every CP field is an empty string and money is 0; only orderId and CURRENCY carry
            // data.
            return new PaymentResult("", orderId, "", CURRENCY, "", "", "", 0);
        }
        return new PaymentResult(paymentInfo.getCpOrderId(), orderId, paymentInfo.getCustom(), CURRENCY,
                paymentInfo.getItemId(), paymentInfo.getRoleId(), paymentInfo.getServerId(), paymentInfo.getMoney());
    }
}
