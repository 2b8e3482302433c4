/*
 * Hosts the web checkout for one order and turns what the page does into a PaymentManager outcome.
 * onCreate reads the URL, order id and PaymentInfo from the launching Intent, builds the WebView
 * and loads the URL. MyWebViewClient sends wallet-app scheme links to other apps and watches for
 * the return URL, while InjectedObject lets the page report the result and close the activity.
 * queryOrderStep becomes ORDER_STEP_PAYMENT when an external app is launched and ORDER_STEP_QUERY
 * once focus returns, which calls the page's intervalStart script. mIsResume, mIsWeixinPay and
 * weixinCallbackPage hold back one channel's return page until the activity is resumed.
 */
package com.selteto.payment.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selteto.common.AppConfig;
import com.selteto.common.SDKLog;
import com.selteto.payment.Payment;
import com.selteto.payment.PaymentInfo;
import com.selteto.payment.PaymentManager;
import com.selteto.payment.R;
import com.selteto.payment.net.HttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

    private static final String TAG = "WebViewActivity";

    private WebView webView;
    private String payUrl;
    private String more_game_param = null;
    private boolean mIsWeixinPay = false;

    private String orderId;
    private PaymentInfo paymentInfo;
    //微信支付回调页地址
    private String weixinCallbackPage;

    private static final int ORDER_STEP_FIRST = 0;
    private static final int ORDER_STEP_PAYMENT = 1;
    private static final int ORDER_STEP_QUERY = 2;

    private boolean mHasFocus;
    private boolean mIsResume;
    private int queryOrderStep;

    /**
     * Bound to the main looper so that queryOrder's delayed script call runs on the UI thread that
     * owns the WebView, whichever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Only request code 1, with the storage permission granted, clears more_game_param.
            // All other codes go straight to the superclass.
            case 1:
                if(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (more_game_param != null)
                            more_game_param = null;
                    }
                }
                break;
            default:break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsResume = false;

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        orderId = getIntent().getStringExtra("OrderId");
        paymentInfo = getIntent().getParcelableExtra("PaymentInfo");

        // PaymentInfo falls back to the saved state when the Intent lacks it, and
        // onSaveInstanceState writes it under the same key. The order id and URL are read only
        // from the Intent.
        if (paymentInfo == null && savedInstanceState != null) {
            paymentInfo = savedInstanceState.getParcelable("PaymentInfo");
        }

        webView = initWebView();
        setContentView(webView);
        AndroidBug5497Workaround.assistActivity(this);
        loadUrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("PaymentInfo", paymentInfo);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mHasFocus = hasFocus;
        Log.e(TAG, "onWindowFocusChanged: " + mHasFocus + " " + queryOrderStep);

        // Regaining focus while in ORDER_STEP_PAYMENT means the user has come back from the
        // external payment app. queryOrder then moves the step to ORDER_STEP_QUERY, so later focus
        // changes do not start the script again.
        if (mHasFocus && queryOrderStep == ORDER_STEP_PAYMENT) {
            queryOrder();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // mIsResume stays false between start or restart and onResume. This lets
        // shouldOverrideUrlLoading tell whether a return page arrives while the activity is not in
        // the foreground.
        mIsResume = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;

        // A return page held back while the activity was not resumed is loaded here, once.
        // weixinCallbackPage is cleared either way, so a stale page is never replayed on a later
        // resume.
        if (!TextUtils.isEmpty(weixinCallbackPage) && mIsWeixinPay) {
            webView.loadUrl(weixinCallbackPage);
            mIsWeixinPay = false;
        }
        weixinCallbackPage = null;
    }

    /**
     * Calls the page's intervalStart function one second later, and the returned value is only
     * logged. Nothing here repeats or cancels that call.
     */
    private void queryOrder() {
        queryOrderStep = ORDER_STEP_QUERY;

        SDKLog.w(TAG, "queryOrder");
        handler.postDelayed(() -> {
            Log.e(TAG, "调用javascript intervalStart");
            webView.evaluateJavascript("javascript:intervalStart()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e(TAG, "onReceiveValue: " + value);
                }
            });
        }, 1000);
    }

    private WebView initWebView() {
        WebView webView = new WebView(this);

        webView.setFitsSystemWindows(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The page reaches the @JavascriptInterface methods through the global name
        // "InjectedObject".
        webView.addJavascriptInterface(new InjectedObject(), InjectedObject.class.getSimpleName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From LOLLIPOP on, http resources on an https page are blocked.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // payUrl is read here, so initWebView must run before loadUrl.
        payUrl = getIntent().getStringExtra("data");
        return webView;
    }

    private void loadUrl() {

        // Pages on this host are loaded with a Referer header from getReferer. They also set
        // mIsWeixinPay, which turns on the deferred return-page handling in
        // shouldOverrideUrlLoading and onResume.
        if (payUrl.startsWith("https://wx.tenpay.com")) {
            mIsWeixinPay = true;
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", getReferer());
            webView.loadUrl(payUrl, extraHeaders);
        } else {
            webView.loadUrl(payUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back only steps back in the WebView history and the key is always consumed. The activity
        // ends through close(), a reported outcome or the SSL dialog, never through this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                webView.goBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class InjectedObject {

        @JavascriptInterface
        public void close() {
            finish();
            overridePendingTransition(0,0);
        }

        @JavascriptInterface
        public void one_auth_login(String res) {
            SDKLog.i(TAG, "close_auth");

            this.close();
            Payment.getInstance().getManager().payFail(paymentInfo, orderId, PaymentManager.ERROR_NOT_AUTH);
        }

        @JavascriptInterface
        public void pay_callback(String json) {
            SDKLog.i(TAG, "pay_callback " + json);

            try {
                JSONObject jsonObject = new JSONObject(json);
                int isPay = jsonObject.optInt("is_pay");
                int status = jsonObject.optInt("status");
                String orderId = jsonObject.optString("order_id");

                // is_pay 0 with status 1 reloads payUrl and keeps the activity open; runOnUiThread
                // is needed because interface methods run off the UI thread. Otherwise is_pay 0
                // means failure and any other value means completion, both reported with the
                // JSON's order_id, which shadows the field. Unparsable JSON reports nothing and
                // only closes.
                if (isPay == 0 && status == 1) {
                    runOnUiThread(() -> loadUrl());
                    return;
                } else {
                    if (isPay == 0) {
                        Payment.getInstance().getManager().payFail(paymentInfo, orderId, PaymentManager.ERROR_PAY_FAIL);
                    } else {
                        Payment.getInstance().getManager().payComplete(paymentInfo, orderId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.close();
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setTitle(getString(R.string.renralix_game_sdk_hint));
            builder.setMessage(getString(R.string.renralix_game_sdk_ssl_ertificate_error));
            builder.setNegativeButton(getString(R.string.renralix_game_sdk_cancel), (dialog, which) -> {
                handler.cancel();
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {
                        finish();
                        Payment.getInstance().getManager().payFail(paymentInfo, orderId, PaymentManager.ERROR_PAY_FAIL);
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Forwards to the String overload so that both callback forms share one routing rule.
            return shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Wallet-app schemes are opened through an external intent and are never loaded in the
            // WebView. The step becomes ORDER_STEP_PAYMENT so that returning focus triggers the
            // script. If no app takes the intent, the step is reset and an install hint is shown.
            // Only the "weixin:" case also finishes the activity with ERROR_PAY_FAIL.
            if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin:")) {
                queryOrderStep = ORDER_STEP_PAYMENT;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    queryOrderStep = ORDER_STEP_FIRST;
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        showToast(getString(R.string.renralix_game_sdk_pay_install_hint,
                                getString(R.string.renralix_game_sdk_pay_zhifubao)));
                    } else if (url.startsWith("weixin:")) {
                        showToast(getString(R.string.renralix_game_sdk_pay_install_hint,
                                getString(R.string.renralix_game_sdk_pay_wechat)));
                    }

                    if (url.startsWith("weixin:")) {
                        WebViewActivity.this.finish();
                        Payment.getInstance().getManager().payFail(paymentInfo, orderId, PaymentManager.ERROR_PAY_FAIL);
                    }
                }
                return true;
            } else if (url.startsWith(HttpClient.getReturnUrl()) && mIsWeixinPay) {
                //如果是微信支付回调页，在onResume函数里调回调页，否则充值未完成就进入查单状态轮训
                if (mIsResume) {
                    return false;
                }
                weixinCallbackPage = url;

                return true;
            }

            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                return shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Requests to this path are fetched here so the Referer from getReferer is sent, and
            // the stream is returned to the WebView as UTF-8 HTML. On any exception the request
            // falls through to the default loading below.
            if (url.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin")) {
                try {
                    URL httpUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Referer", getReferer());
                    InputStream inputStream = conn.getInputStream();
                    return new WebResourceResponse("text/html", "utf-8", inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SDKLog.i(TAG, "shouldInterceptRequest " + mHasFocus + "  " + url);
            // Loading the return URL while the window has focus triggers the script at once. This
            // callback runs off the UI thread, and queryOrder only posts to the main handler.
            if (url.startsWith(HttpClient.getReturnUrl()) && mHasFocus) {
                queryOrder();
            }
            return super.shouldInterceptRequest(view, url);
        }
    }


    /**
     * Splits the text starting at "?" on "&" and "=", so the first key keeps the leading "?". For
     * example, "p?a=1&result=1" maps "?a" to "1" and "result" to "1", which leads to payComplete.
     * A key without a value maps to an empty string, and a missing or different "result" counts as
     * failure.
     */
    private void handleWxPayResult(String url) {
        String param = url.substring(url.indexOf("?"));
        Map<String, String> payResultMap = new HashMap<>();
        String[] pairs = param.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if(keyValue.length >= 2 && !(TextUtils.isEmpty(keyValue[1]))) {
                payResultMap.put(keyValue[0], keyValue[1]);
            }else {
                SDKLog.i(TAG, "handleWxPayResult:" + keyValue[0] + "invalid");
                payResultMap.put(keyValue[0],"");
            }

        }

        String rst = payResultMap.get("result");
        if ("1".equals(rst)) {
            //支付成功
            Payment.getInstance().getManager().payComplete(paymentInfo, orderId);
        } else {
            Payment.getInstance().getManager().payFail(paymentInfo, orderId, PaymentManager.ERROR_PAY_FAIL);
        }
        this.finish();
    }

    public String getReferer() {
        // The same value is used for the initial page load and for the intercepted requests,
        // chosen by AppConfig's overseas flag.
        return AppConfig.getInstance().isOverseas() ? "referer-overseas.example": "referer-home.example";
    }

    private void showToast(final String text) {

        // Toasts must be shown on the main thread. The check lets callers on the WebView's
        // background threads use this method as well.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(() -> Toast.makeText(WebViewActivity.this, text, Toast.LENGTH_SHORT).show());
        }
    }
}
