/*
 * Manages in-app purchases through the Play Billing client: it connects at init, retries the
 * connection after failures, looks up product details, and runs each purchase from server order
 * creation to launching the billing sheet. Results from Play arrive in purchasesUpdated, which
 * sends errors to handlerError and successful purchases to consume tasks queued on TaskManager.
 * payFail, payCancel and paySuccess report to the OnPayCallback and clear mCurrentPayment, which
 * allows only one purchase at a time. When the buying activity resumes with no purchase update, a
 * timer polls Play on a growing delay, and a network listener reruns unfinished-order recovery.
 * init must run first, and setCallback before pay, because some paths call the callback without a
 * null check.
 */
package com.renralix.gamesdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.SkuDetailsCallback;
import com.renralix.gamesdk.ZZOrderInfo;
import com.renralix.gamesdk.ZZRoleInfo;
import com.renralix.gamesdk.ZZSkuInfo;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.task.TaskManager;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内购管理器
 */
public class BillingManager {

    private static final String TAG = "BillingManager";

    /**
     * Error values handed to OnPayCallback.onFail. The numeric code is what the caller sees, and
     * each message is read from string resources once, when the class loads.
     */
    public static final PaymentError ERROR_ALREADY_EXIST = new PaymentError(2, Helper.getString(R.string.renralix_game_sdk_item_already_purchase));

    public static final PaymentError ERROR_PARAMS_ERROR = new PaymentError(1, Helper.getString(R.string.renralix_game_sdk_parmas_error));

    public static final PaymentError ERROR_NOT_LOGIN = new PaymentError(80, Helper.getString(R.string.renralix_game_sdk_not_login));

    public static final PaymentError ERROR_QUERY_SKU_FAIL = new PaymentError(81, Helper.getString(R.string.renralix_game_sdk_sku_query_fail));

    public static final PaymentError ERROR_GOOGLE_PLAY_ERROR = new PaymentError(82, Helper.getString(R.string.renralix_game_sdk_play_error));

    public static final PaymentError ERROR_PRODUCT_ALREADY_OWNED = new PaymentError(83, Helper.getString(R.string.renralix_game_sdk_item_already_owned));

    public static final PaymentError ERROR_FEATURE_NOT_SUPPORTED = new PaymentError(84, Helper.getString(R.string.renralix_game_sdk_feature_not_supported));

    public static final PaymentError ERROR_PLACE_ORDER_FAIL = new PaymentError(5, Helper.getString(R.string.renralix_game_sdk_order_create_error));

    public static final PaymentError ERROR_PAYMENT_ERROR = new PaymentError(99, Helper.getString(R.string.renralix_game_sdk_purchase_fail));


    private Context mAppContext;
    private PaymentDBHelper mPaymentDB;
    /**
     * Created in initGooglePay and set to null by exit, so init has to run again before any
     * further billing call.
     */
    public BillingClient mBillingClient;
    private OnPayCallback mPayCallback;
    /**
     * Non-null while a purchase is in progress. pay sets it, and payFail, payCancel, paySuccess
     * and the unknown-purchase polling clear it. The duplicate check at the start of pay reads it.
     */
    private PaymentInfo mCurrentPayment;
    /**
     * Number of reconnect attempts made by the handler. A successful setup resets it to 0, and
     * once it reaches 10 no more reconnects are attempted.
     */
    private int mBillingConnCount;
    /**
     * Class name of the activity that launched the billing flow. Resuming that activity is one of
     * the triggers for polling Play for the purchase result.
     */
    private String activityName = "";
    /**
     * Written only by billingClientStateListener. loginCheckOrder reads it to decide whether
     * recovery can run now or must wait for setup.
     */
    private boolean isBillingServiceConnectd = false;
    // 是否登陆的时候执行初始化和查询订单
    private boolean toDoLoginCheck = false;
    private static final int MSG_QUERY_PURCHASE = 0x01;
    private static final int MSG_CONN_PLAY = 0x02;
    /**
     * Set after a successful launch of the billing flow and cleared by purchasesUpdated or by the
     * resume handler. Polling therefore starts only when the activity resumes before Play delivers
     * a purchase update.
     */
    private boolean mIsNeedQueryUnknownPurchase = false;
    /**
     * Index into unknownPurchaseInterval of the next polling delay. It is reset to 0 when a
     * purchase is launched and when polling ends.
     */
    private int unknownPurchaseIndex = 0;
    private Timer unknownPurchaseTimer;

    // 未知订单查询的间隔（秒）
    private final int[] unknownPurchaseInterval = new int[]{5, 5, 5, 5, 10, 10, 10, 10, 60, 60, 60, 60};

    /**
     * Main-looper handler for delayed reconnects. Each failure path posts MSG_CONN_PLAY 500 ms
     * ahead, and the handler restarts the billing connection.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The count check stops the retry cycle after 10 attempts. For example, ten failed
            // setups in a row with no OK in between leave the client disconnected until something
            // else reconnects it.
            if (msg.what == MSG_CONN_PLAY && mBillingConnCount < 10) {
                String board = DeviceHelper.getBoard();
                // A null board still reconnects. The count goes up even when the reconnect is
                // skipped, so skipped boards also reach the cap of 10.
                if (board == null || !board.equalsIgnoreCase("huawei")) {
                    // 华为设备不重连Play服务
                    if (mBillingClient != null) {
                        mBillingClient.startConnection(billingClientStateListener);
                    }
                }
                mBillingConnCount++;
            }

        }
    };


    /**
     * Must be called before any other method, because mAppContext and mPaymentDB are used
     * elsewhere without null checks.
     */
    public void init(Context context) {

        mAppContext = context;

        // 初始化Google Pay
        initGooglePay();

        // 初始化本地数据库
        mPaymentDB = new PaymentDBHelper(mAppContext);

    }

    public PaymentDBHelper getOrderDataBase() {
        return mPaymentDB;
    }

    private void initGooglePay() {

        // Every purchase result, whether a launch this class started or a pending purchase that
        // completes later, comes back through purchasesUpdated. Pending purchases must be enabled
        // for the library to deliver them.
        mBillingClient = BillingClient.newBuilder(mAppContext)
                .setListener(this::purchasesUpdated)
                .enablePendingPurchases()
                .build();

        mBillingClient.startConnection(billingClientStateListener);

        // Registered on each call to initGooglePay. The resume hook covers the case where the
        // billing sheet closes without a purchase update reaching this class.
        Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                String name = activity.getClass().getName();
                // Matches the exact activity recorded in pay, or any activity whose class name
                // contains either fixed package prefix. It acts only while a launched purchase is
                // still unresolved.
                if ((name.equals(activityName) || name.contains("com.mibelix") || name.contains("com.unity3d"))
                        && mIsNeedQueryUnknownPurchase) {

                    // Disarmed before polling starts, so a later resume does not start a second
                    // polling chain.
                    activityName = "";
                    mIsNeedQueryUnknownPurchase = false;

                    Gamesdk.getInstance().getGameWindowManager().showLoading();
                    queryUnknownPurchase();
                }
            }
        });
    }


    /**
     * Ends the connection and removes any queued reconnect messages, so the handler does not call
     * startConnection on the dropped client.
     */
    public void exit() {
        mBillingClient.endConnection();
        mBillingClient = null;
        handler.removeMessages(MSG_QUERY_PURCHASE);
        handler.removeMessages(MSG_CONN_PLAY);
    }


    /**
     * 查询商品SKU
     */
    public void querySku(ArrayList<String> skuList, SkuDetailsResponseListener callback) {
        // Returns without calling the callback, so a caller waiting on it gets no answer. pay
        // always passes one item and a listener, so it never takes this branch.
        if (skuList == null || skuList.size() <= 0 || callback == null) {
            SDKLog.i(TAG, "querySku:" + skuList + "  " + callback);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // The loading indicator shown by pay is hidden here, before the result is passed on,
        // whether or not the lookup succeeded.
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            printBillingResult("Query SKU", billingResult);
            Gamesdk.getInstance().getGameWindowManager().hideLoading();
            callback.onSkuDetailsResponse(billingResult, skuDetailsList);
        });
    }


    /**
     * 拉取商品列表
     */
    public void queryAllSku(SkuDetailsCallback callback) {
        // Product IDs come from the asset google_play_product_id.json, an object whose
        // "google_play_product_id" array holds the ID strings. Lines are joined without
        // separators, which JSON parsing tolerates.
        ArrayList<String> skuList = new ArrayList<>();
        try {
            AssetManager assetManager = mAppContext.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("google_play_product_id.json")));
            StringBuilder sb = new StringBuilder();
            String skuIdJson;
            while ((skuIdJson = bf.readLine()) != null) {
                sb.append(skuIdJson);
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray jsonArray = jsonObject.optJSONArray("google_play_product_id");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // 拿到google play商品ID
                    String itemId = jsonArray.getString(i);
                    skuList.add(itemId);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            SDKLog.e(TAG, "获取商品ID失败");
        }

        // A missing file, malformed JSON or an empty array all end here, and the callback gets
        // null instead of a list.
        if (skuList.size() <= 0) {
            callback.onSkuDetailsResponse(null);
            return;
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();


        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A disconnect schedules a reconnect, but the result is still reported to the callback
            // below, so this call does not retry.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                handler.sendEmptyMessageDelayed(MSG_CONN_PLAY, 500);
            }
            printBillingResult("Query SKU", billingResult);

            // If Play returns no list, the callback gets an empty list. A null list comes only
            // from the asset-reading failure above.
            ArrayList<ZZSkuInfo> zzSkuInfos = new ArrayList<>();
            if (skuDetailsList != null) {
                zzSkuInfos = new ArrayList<>(skuDetailsList.size());
                for (SkuDetails details : skuDetailsList) {

                    ZZSkuInfo zzSkuInfo = new ZZSkuInfo(
                            details.getSku(),
                            details.getType(),
                            details.getTitle(),
                            details.getDescription(),
                            details.getPrice(),
                            details.getPriceCurrencyCode(),
                            details.getPriceAmountMicros()
                    );
                    zzSkuInfos.add(zzSkuInfo);
                }
            }
            callback.onSkuDetailsResponse(zzSkuInfos);
        });

    }


    /**
     * 判断是否连接上Play服务 ,支付前调用
     */
    public boolean isReady() {
        // Both checks must pass. isReady alone could still be true while the connection state
        // shows a reconnect in progress.
        return mBillingClient.isReady()
                && mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * Runs in this order: check for a duplicate, prune old local orders, create a server order,
     * look up the SKU, check feature support, then launch the billing flow. Each failure calls
     * payFail with a matching error, and a successful launch only means the sheet opened, since
     * the result arrives later in purchasesUpdated.
     */
    public void pay(String googleItemId, ZZOrderInfo orderInfo, ZZRoleInfo roleInfo, Activity activity) {

        // Only one purchase at a time. A second request is rejected with a temporary PaymentInfo,
        // so the purchase already in progress keeps its mCurrentPayment and its callback.
        if (mCurrentPayment != null) {
            PaymentInfo failInfo = new PaymentInfo();
            failInfo.setOrderInfo(orderInfo);
            failInfo.setRoleInfo(roleInfo);
            mPayCallback.onFail(createPaymentResult(failInfo), ERROR_ALREADY_EXIST);
            SDKLog.i(TAG, "当前已有购买中的订单");

            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("code", -1).put("msg", "已有购买中订单:" + mCurrentPayment.getCpOrderId());
            Gamesdk.sendEvent("renralix_error", jsonHelper);
            return;
        }

        // 删除过期订单
        mPaymentDB.removeOutDateOrder();

        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setOrderInfo(orderInfo);
        paymentInfo.setRoleInfo(roleInfo);
        // Set before the login check so that even the not-logged-in branch reports this order
        // through payFail.
        mCurrentPayment = paymentInfo;

        UserInfo userInfo = Account.getInstance().getUserInfo();
        if (Account.getInstance().isLogin() && userInfo != null) {
            SDKLog.i(TAG, "开始支付:" + googleItemId + " " + orderInfo.getCpOrderId());
            Gamesdk.getInstance().getGameWindowManager().showLoading();

            // 创建订单
            HttpClient.createOrder(orderInfo, roleInfo, new HttpCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    // If the response lacks data.order_id, the JSONException leaves orderId null
                    // and the flow takes the else branch below.
                    String orderId = null;
                    try {
                        JSONObject object = new JSONObject(responseStr);
                        JSONObject data = object.getJSONObject("data");
                        orderId = data.getString("order_id");
                        mCurrentPayment.setOrderId(orderId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorReporter.reportException("renralixSdkOversea", "BillingManager_createOrder", e);
                    }

                    JSONHelper jsonHelper = new JSONHelper();
                    jsonHelper.put("cp_order_id", orderInfo.getCpOrderId());
                    jsonHelper.put("renralix_order_id", orderId);
                    // Sent before the orderId check, so the event also records failed creations
                    // with a null renralix_order_id.
                    Gamesdk.sendEvent("zhuzipay_create", jsonHelper);

                    if (orderId != null && orderId.length() > 0) {

                        // 拼装Google Item ID
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add(googleItemId);

                        // Effectively final copy of orderId, needed so the nested listener can
                        // capture it.
                        String finalOrderId = orderId;
                        querySku(skuList, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                JSONHelper jsonHelper = new JSONHelper();
                                jsonHelper.put("cp_order_id", orderInfo.getCpOrderId());

                                // An empty or missing result means Play does not know
                                // googleItemId. It fails with ERROR_QUERY_SKU_FAIL.
                                if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                                    String exception = googleItemId + " " + billingResult.getResponseCode() + " " + billingResult.getResponseCode();
                                    Log.w(TAG, "PAY Query SKU Fail:" + exception);

                                    payFail(mCurrentPayment, ERROR_QUERY_SKU_FAIL);
                                    jsonHelper.put("exception", exception);

                                } else {
                                    jsonHelper.put("product_size", skuDetailsList.size());

                                    // Only one ID was requested, so the first entry is the product
                                    // to buy.
                                    SkuDetails skuDetails = skuDetailsList.get(0);

                                    // An unsupported result is only reported here and does not
                                    // stop the purchase. If it matters, the launch result below
                                    // carries the error.
                                    BillingResult result1 = mBillingClient.isFeatureSupported(skuDetails.getType());
                                    if (result1.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        JSONHelper error = new JSONHelper();
                                        error.put("ResponseCode", result1.getResponseCode());
                                        error.put("DebugMessage", result1.getDebugMessage());
                                        error.put("renralix_order_id", finalOrderId);
                                        ErrorReporter.reportError("renralixSdkOversea", "zhuzipay_purchases_handlerError", error.toString());
                                    }
                                    printBillingResult("isFeatureSupported", result1);

                                    Log.i(TAG, "onSkuDetailsResponse: " + finalOrderId + "  " + skuDetails);

                                    // Checked again because login state can change while the
                                    // server and Play calls are in progress.
                                    UserInfo userInfo = Account.getInstance().getUserInfo();
                                    if (userInfo == null) {
                                        payFail(mCurrentPayment, ERROR_NOT_LOGIN);
                                        return;
                                    }

                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .setObfuscatedAccountId(Account.getInstance().getUserInfo().getUserID())
                                            .setObfuscatedProfileId(finalOrderId)
                                            .build();

                                    BillingResult result = null;

                                    JSONHelper launchHelper = new JSONHelper();

                                    // A thrown exception leaves result null. The next branch
                                    // treats that as ERROR_GOOGLE_PLAY_ERROR after recording the
                                    // exception message.
                                    try {
                                        result = mBillingClient.launchBillingFlow(activity, flowParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        launchHelper.put("exception", e.getMessage());
                                    }

                                    launchHelper.put("cp_order_id", orderInfo.getCpOrderId());

                                    if (result == null) {
                                        launchHelper.put("pay_result", "billingResult == null");
                                        Gamesdk.sendEvent("zhuzipay_launcher_stated", launchHelper);
                                        payFail(mCurrentPayment, ERROR_GOOGLE_PLAY_ERROR);
                                        return;
                                    } else {
                                        launchHelper.put("pay_result", String.valueOf(result.getResponseCode()));
                                        launchHelper.put("pay_result_debug_message", result.getDebugMessage());
                                        Gamesdk.sendEvent("zhuzipay_launcher_stated", launchHelper);
                                    }

                                    // OK means only that the purchase sheet is showing. The order
                                    // is saved locally so the later Purchase can be matched, and
                                    // polling is armed in case the activity resumes without an
                                    // update.
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // 保存订单到本地数据库
                                        mPaymentDB.insertOrder(orderInfo, roleInfo, finalOrderId);

                                        activityName = activity.getClass().getName();
                                        mIsNeedQueryUnknownPurchase = true;
                                        unknownPurchaseIndex = 0;

                                    } else {
                                        // Launch failures go through the same error mapping as
                                        // purchase failures. A USER_CANCELED code ends the
                                        // purchase as a cancel, not a failure.
                                        handlerError(result, mCurrentPayment);
                                        ErrorReporter.reportError("renralixSdkOversea", "BillingManager_launchBillingFlow", result.getResponseCode() + "  " + result.getDebugMessage());
                                    }
                                    printBillingResult("launchBillingFlow", result);

                                }
                                // Sent on both the lookup-failure and launch paths, with the
                                // cp_order_id key written again.
                                jsonHelper.put("role_id", roleInfo.getRoleId());
                                jsonHelper.put("item_id", orderInfo.getItemId());
                                jsonHelper.put("cp_order_id", orderInfo.getCpOrderId());
                                Gamesdk.sendEvent("zhuzipay_query_product", jsonHelper);

                            }
                        });
                    } else {
                        // The server answered, but no order id could be read from the response.
                        // The raw response is reported, and the purchase fails with
                        // ERROR_QUERY_SKU_FAIL.
                        ErrorReporter.reportError("renralixSdkOversea", "BillingManager_createOrder", responseStr);
                        Gamesdk.getInstance().getGameWindowManager().hideLoading();
                        payFail(mCurrentPayment, ERROR_QUERY_SKU_FAIL);
                    }
                }

                @Override
                public void onFail(int code, String str) {
                    Log.i(TAG, "onFail: " + str);
                    ErrorReporter.reportError("renralixSdkOversea", "BillingManager_createOrder", code + " " + str);

                    JSONHelper jsonHelper = new JSONHelper();
                    jsonHelper.put("role_id", roleInfo.getRoleId());
                    jsonHelper.put("item_id", orderInfo.getItemId());
                    jsonHelper.put("cp_order_id", orderInfo.getCpOrderId());
                    jsonHelper.put("exception", "code:" + code + "  str:" + str);
                    Gamesdk.sendEvent("selteto_createOrder_fail", jsonHelper);

                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    payFail(mCurrentPayment, ERROR_PLACE_ORDER_FAIL);
                }
            });


        } else {
            // Fails right away with ERROR_NOT_LOGIN. It also fails when isLogin is true but
            // UserInfo is null.
            payFail(mCurrentPayment, ERROR_NOT_LOGIN);

            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("code", -1).put("msg", "未登录/UserInfo未空" + Account.getInstance().isLogin() + " ：" + userInfo);
            Gamesdk.sendEvent("renralix_error", jsonHelper);
        }
    }

    // 设置支付回调
    public void setCallback(OnPayCallback callback) {
        mPayCallback = callback;
    }

    /**
     * 支付成功
     */
    public void paySuccess(PaymentInfo paymentInfo) {
        // Called from outside this class for a finished purchase. It clears mCurrentPayment
        // whether or not paymentInfo is that payment, and it stops listening for network changes.
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        Gamesdk.getInstance().getGameWindowManager().showNormalToast(R.string.renralix_game_sdk_purchase_success);
        NetworkHelper.unregisterNetworkChangeListener(mNetworkChangeListener);
        JSONHelper jsonHelper = new JSONHelper();
        if (mPayCallback != null) {
            if (paymentInfo != null) {
                jsonHelper.put("cp_order_id", paymentInfo.getCpOrderId());
                mPayCallback.onComplete(createPaymentResult(paymentInfo));
            } else {
                jsonHelper.put("cp_order_id");
                SDKLog.e(TAG, "paySuccess paymentInfo is empty");
                mPayCallback.onComplete(null);
            }
        }
        Gamesdk.sendEvent("zhuzipay_success", jsonHelper);
        mCurrentPayment = null;
    }

    /**
     * 支付取消
     */
    public void payCancel(PaymentInfo paymentInfo) {
        // A cancel deletes the local order row by server order id, so recovery will not pick it up
        // later. mPayCallback is used without a null check here.
        Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_purchase_cancel);
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        JSONHelper jsonHelper = new JSONHelper();

        // The network listener is removed only when paymentInfo is known. A null payment leaves it
        // registered.
        if (paymentInfo != null) {
            jsonHelper.put("cp_order_id", paymentInfo.getCpOrderId());
            NetworkHelper.unregisterNetworkChangeListener(mNetworkChangeListener);
            mPaymentDB.deleteOrder(paymentInfo.getOrderId());
            mPayCallback.onCancel(createPaymentResult(paymentInfo));
        } else {
            SDKLog.e(TAG, "payCancel paymentInfo is empty");
            jsonHelper.put("cp_order_id");
            mPayCallback.onCancel(null);
        }
        Gamesdk.sendEvent("zhuzipay_cancel", jsonHelper);
        mCurrentPayment = null;
    }

    /**
     * Ends the current purchase as failed. The network listener is removed only when paymentInfo
     * is non-null, and the callback receives a null result when it is null.
     */
    public void payFail(PaymentInfo paymentInfo, PaymentError paymentError) {
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        JSONHelper jsonHelper = new JSONHelper();

        if (paymentInfo != null) {
            SDKLog.w(TAG, "payFail:" + paymentInfo.getCpOrderId());
            jsonHelper.put("pay_fail", paymentInfo.getCpOrderId());
            NetworkHelper.unregisterNetworkChangeListener(mNetworkChangeListener);
        } else {
            jsonHelper.put("pay_fail");
            SDKLog.w(TAG, "payFail paymentInfo is empty");
        }
        if (mPayCallback != null) {
            if (paymentInfo != null) {
                mPayCallback.onFail(createPaymentResult(paymentInfo), paymentError);
            } else {
                SDKLog.e(TAG, "payFail paymentInfo is empty");
                mPayCallback.onFail(null, paymentError);
            }
        }
        Gamesdk.sendEvent("zhuzipay_fail", jsonHelper);
        mCurrentPayment = null;
    }

    /**
     * @param paymentInfo PaymentInfo -> PaymentResult
     * @return PaymentResult
     */
    public PaymentResult createPaymentResult(PaymentInfo paymentInfo) {
        // A null input is reported and gives null, which the callbacks above then pass on to the
        // caller.
        if (paymentInfo == null) {
            ErrorReporter.reportError("renralixSdkOversea", "PaymentResult_create", "PaymentInfo为空");
            return null;
        }

        return new PaymentResult(paymentInfo.getCpOrderId(),
                paymentInfo.getOrderId(),
                paymentInfo.getExtra(),
                paymentInfo.getCurrency(),
                paymentInfo.getItemId(),
                paymentInfo.getRoleId(),
                paymentInfo.getServerId(),
                paymentInfo.getMoney());
    }

    /**
     * 查询用户未完成的订单 (完成订单向Google Play请求已支付却未消耗的订单)
     */
    public void queryPurchasesAsync(PurchasesResponseListener listener) {

        // Asks Play for in-app purchases that are owned but not yet consumed. Any it finds go to
        // handleGooglePurchaseList before the optional listener runs, so callers only see the raw
        // list.
        SDKLog.i(TAG, "start queryPurchasesAsync");
        mBillingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP, (billingResult, googlePurchaseList) -> {
                    // The library supplies a non-null list here, possibly empty, so size() is read
                    // without a check.
                    SDKLog.i(TAG, "queryPurchasesAsync size:" + googlePurchaseList.size());
                    printBillingResult("queryPurchasesAsync", billingResult);
                    JSONHelper jsonHelper = new JSONHelper();
                    if (googlePurchaseList.size() > 0) {
                        jsonHelper.put("order_size", googlePurchaseList.size());
                        handleGooglePurchaseList(googlePurchaseList);
                    }
                    Gamesdk.sendEvent("zhuzipay_google_unfinished_order", jsonHelper);
                    if (listener != null) {
                        listener.onQueryPurchasesResponse(billingResult, googlePurchaseList);
                    }
                });
    }

    /**
     * 消耗商品
     *
     * @param googlePurchase Purchase
     * @param listener       ConsumeResponseListener
     */
    public void consumeAsync(Purchase googlePurchase, ConsumeResponseListener listener) {
        // Consuming by purchase token releases the item, so the same product can be bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(googlePurchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 玩家登录 检查订单 （恢复未消耗的商品）
     */
    public void loginCheckOrder(OrderQueryCallback callback) {
        if (this.isBillingServiceConnectd) {
            // 连接上了Play 服务 执行恢复订单操作
            queryUnfinishedOrder(callback);
        } else {
            // 未连接上Play服务 存入标记 待会执行恢复订单操作
            this.toDoLoginCheck = true;
            // The callback gets a status message now, not a recovery result.
            if (callback != null) {
                callback.onQueryComplete(Helper.getString(R.string.renralix_game_sdk_conn_google_play));
            }
        }
    }


    /**
     * 恢复未消耗的商品
     */
    public void queryUnfinishedOrder(OrderQueryCallback callback) {
        // The local database check runs first and queues report tasks at once. The Play query
        // follows, and a toast appears if either source had work.
        boolean queryReportPurchase = queryReportPurchase();
        queryPurchasesAsync((billingResult, googlePurchaseList) -> {
            if (googlePurchaseList.size() > 0 || queryReportPurchase) {
                Gamesdk.showToast(Gamesdk.getInstance().getAppContext().getString(R.string.renralix_game_sdk_pay_invoke_previous));
            } else {
                // The callback runs only when both sources are empty. When there are orders, it is
                // never called.
                if (callback != null) {
                    callback.onQueryComplete(Helper.getString(R.string.renralix_game_sdk_order_empty));
                }
            }
        });
    }

    /**
     * 检查是否存在未上报的订单 如果有则执行上报流程 并且异步上报
     */
    public boolean queryReportPurchase() {
        // Looks up locally stored orders that still need reporting. It registers the network
        // listener so that regaining connectivity reruns recovery.
        List<PaymentInfo> paymentInfoList = mPaymentDB.queryReport();
        JSONHelper jsonHelper = new JSONHelper();
        if (paymentInfoList != null && paymentInfoList.size() > 0) {
            NetworkHelper.registerNetworkChangeListener(mNetworkChangeListener);
            JSONArray jsonArray = new JSONArray();
            for (PaymentInfo paymentInfo : paymentInfoList) {
                jsonArray.put(paymentInfo.getCpOrderId());
                // Only state 2 gets a report task. The loop stops at the first entry in another
                // state, so later entries are neither queued nor listed in the event.
                if (paymentInfo.getOrderStat() == 2) {
                    // 异步执行
                    TaskManager.get().addReportPurchaseTask(this, paymentInfo);
                } else {
                    break;
                }
            }
            jsonHelper.put("order_id", jsonArray);
            Gamesdk.sendEvent("zhuzipay_db_unfinished_order", jsonHelper);
            return true;
        }

        return false;
    }

    /**
     * 支付结果回调
     */
    private void purchasesUpdated(BillingResult billingResult, List<Purchase> googlePurchaseList) {

        // Every purchase result from Play arrives here. Receiving one disarms the resume trigger
        // and cancels any polling timer, because the result no longer has to be fetched.
        printBillingResult("Purchases Updated", billingResult);

        mIsNeedQueryUnknownPurchase = false;
        if (unknownPurchaseTimer != null) {
            unknownPurchaseTimer.cancel();
        }

        int code = billingResult.getResponseCode();

        JSONHelper jsonHelper = new JSONHelper();
        // A null list or a non-OK code counts as a failure of mCurrentPayment. If no purchase is
        // in progress, that is null and the callbacks get a null result.
        if (googlePurchaseList == null || code != BillingClient.BillingResponseCode.OK) {
            handlerError(billingResult, mCurrentPayment);
        } else {
            jsonHelper.put("order_size", googlePurchaseList.size());
            // OK with an empty list changes nothing, and mCurrentPayment stays set.
            if (googlePurchaseList.size() > 0) {
                Gamesdk.getInstance().getGameWindowManager().showLoading();
                handleGooglePurchaseList(googlePurchaseList);
            }
        }

        jsonHelper.put("ResponseCode", billingResult.getResponseCode());
        jsonHelper.put("DebugMessage", billingResult.getDebugMessage());
        Gamesdk.sendEvent("zhuzipay_purchases_update", jsonHelper);
    }

    /**
     * 处理支付错误
     */
    private void handlerError(BillingResult billingResult, PaymentInfo paymentInfo) {
        // Every error is reported first. USER_CANCELED then ends the purchase as a cancel, and
        // every other code ends in payFail with the error chosen below.
        SDKLog.e(TAG, billingResult.getResponseCode() + "");
        JSONHelper jsonHelper = new JSONHelper();
        jsonHelper.put("ResponseCode", billingResult.getResponseCode());
        jsonHelper.put("DebugMessage", billingResult.getDebugMessage());
        ErrorReporter.reportError("renralixSdkOversea", "zhuzipay_purchases_handlerError", jsonHelper.toString());

        if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
            payCancel(paymentInfo);
            return;
        }

        PaymentError paymentError;
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                paymentError = ERROR_FEATURE_NOT_SUPPORTED;
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // A lost connection also schedules a reconnect, so the next purchase can work.
                handler.sendEmptyMessageDelayed(MSG_CONN_PLAY, 500);
                paymentError = ERROR_GOOGLE_PLAY_ERROR;
                break;

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                paymentError = ERROR_GOOGLE_PLAY_ERROR;
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                paymentError = ERROR_PRODUCT_ALREADY_OWNED;
                // The item is already owned but was never consumed. Querying purchases passes it
                // to handleGooglePurchaseList so it can be consumed and delivered.
                queryPurchasesAsync(null);
                break;

            default:
                paymentError = ERROR_PAYMENT_ERROR;
                break;
        }

        payFail(paymentInfo, paymentError);

    }

    /**
     * 未知订单查询
     */
    private void queryUnknownPurchase() {

        // Each call creates a new Timer and schedules one query. A non-OK result calls this method
        // again with the next delay, so polling advances one step per failure.
        unknownPurchaseTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                SDKLog.i(TAG, "Query unknown purchase");
                queryPurchasesAsync((billingResult, googlePurchaseList) -> {
                    JSONHelper jsonHelper = new JSONHelper();
                    jsonHelper.put("order_size", googlePurchaseList.size());
                    Gamesdk.sendEvent("zhuzipay_active_query_purchase", jsonHelper);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        queryUnknownPurchase();
                    } else {
                        // An OK query ends polling. Any purchases it found were already passed to
                        // handleGooglePurchaseList inside queryPurchasesAsync, and the current
                        // payment is dropped either way.
                        mCurrentPayment = null;
                        unknownPurchaseIndex = 0;

                        Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    }
                });
            }
        };

        // The delays run 5, 5, 5, 5, 10, 10, 10, 10, 60, 60, 60, 60 seconds, which is 300 seconds
        // over 12 attempts. After the twelfth non-OK result, the index is past the end and the
        // else branch gives up.
        if (unknownPurchaseIndex <= unknownPurchaseInterval.length - 1) {
            int second = unknownPurchaseInterval[unknownPurchaseIndex];
            unknownPurchaseTimer.schedule(timerTask, second * 1000L);
            unknownPurchaseIndex++;
        } else {
            // Gives up without calling any OnPayCallback method. The purchase is simply dropped
            // and the loading indicator hidden.
            mCurrentPayment = null;
            unknownPurchaseIndex = 0;

            Gamesdk.getInstance().getGameWindowManager().hideLoading();
        }
    }

    /**
     * 处理Google Play未消耗列表
     */
    private void handleGooglePurchaseList(List<Purchase> googlePurchaseList) {
        // 注册网络监听器
        NetworkHelper.registerNetworkChangeListener(mNetworkChangeListener);

        // Only purchased, unacknowledged items are processed. Pending ones are logged and left
        // alone, and show up again in later queries once completed.
        for (Purchase purchase : googlePurchaseList) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                // A purchase with no matching local order gets no consume task here.
                PaymentInfo paymentInfo = mPaymentDB.getPaymentInfo(purchase);
                if (paymentInfo != null) {
                    TaskManager.get().addConsumePurchaseTask(this, paymentInfo);
                }
            } else {
                SDKLog.i(TAG, "purchasesUpdated: " + purchase.getPurchaseState() + " " + purchase);
            }
        }
    }

    /**
     * Registered while orders are unresolved and removed by paySuccess, payCancel and payFail. On
     * each reconnect it reruns recovery with no callback.
     */
    private final NetworkHelper.NetworkChangeListener mNetworkChangeListener = new NetworkHelper.NetworkChangeListener() {

        @Override
        public void onNetworkAvailable(Network network) {
            queryUnfinishedOrder(null);

        }

        @Override
        public void onNetworkLost(Network network) {
        }
    };

    /**
     * Public because the handler and initGooglePay both pass this same instance to
     * startConnection.
     */
    public final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            SDKLog.i(TAG, "Play Service断开连接");
            // A disconnect both marks the service as down for loginCheckOrder and schedules a
            // reconnect through the handler.
            isBillingServiceConnectd = false;
            handler.sendEmptyMessageDelayed(MSG_CONN_PLAY, 500);
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            printBillingResult("BillingSetupFinished", billingResult);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "onBillingSetupFinished ok");
                // Success resets the retry budget, so a later disconnect again gets up to 10
                // reconnect attempts.
                mBillingConnCount = 0;
                isBillingServiceConnectd = true;
                // Runs the login recovery that loginCheckOrder deferred while the service was
                // down. The flag is cleared first, so it runs once per deferral.
                if (toDoLoginCheck) {
                    toDoLoginCheck = false;
                    loginCheckOrder(null);
                }
            } else {
                SDKLog.i(TAG, "onBillingSetupFinished error:" + billingResult.getResponseCode());
                isBillingServiceConnectd = false;

                // Setup failure retries through the same capped handler path as a disconnect.
                handler.sendEmptyMessageDelayed(MSG_CONN_PLAY, 500);
            }
        }
    };


    /**
     * 打印Play返回结果
     */
    private void printBillingResult(String message, BillingResult billingResult) {
        // The message is joined directly to the text with no separator, so callers pass labels
        // such as "Query SKU".
        Log.d(TAG, message + "BillingResult Message:" + billingResult.getDebugMessage()
                + "  Code:" + billingResult.getResponseCode());
    }


}
