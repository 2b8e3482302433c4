/*
 * Builds the payment backend's request URLs and argument strings and sends each one as a POST
 * through HttpBuilder. getBaseUrl picks the host for channel listing, order creation and the plain
 * order query, while queryOrderBamboo resolves its own host. buildCommonParams produces the shared
 * app and device fields, and most requests put their own '&'-prefixed fields after it. The channel
 * list and order creation wrap the callback in HttpBuilder.MainThreadHttpCallback, but both order
 * queries pass it on unwrapped.
 */
package com.selteto.payment.net;

import android.net.Uri;
import android.text.TextUtils;

import com.selteto.common.AppConfig;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;
import com.selteto.payment.PayChannel;
import com.selteto.payment.PaymentInfo;

public class HttpClient {
    private static final String TAG = "HttpClient";

    /**
     * Callers append paths that start with '/', so a configured pay_url ending in '/' gives a
     * double slash in the request URL.
     */
    public static String getBaseUrl() {
        // A configured pay_url replaces both built-in hosts.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getPayUrl())) {
            return AppConfig.getInstance().getPayUrl();
        }
        String base;
        // The dev flag only matters when no pay_url is configured.
        if (AppConfig.getInstance().getIsDev()) {
            base = "https://sdk-t1.payments.example";
        } else {
            base = "https://sdk.payments.example";
        }
        return base;
    }

    /**
     * The overseas flag picks between two return pages. getPayUrl sends the same value as both
     * quit_url and callback_url.
     */
    public static String getReturnUrl() {
        String url;
        if (AppConfig.getInstance().isOverseas()) {
            url = "https://webview.payments.example/#/pay/return";
        } else {
            url = "https://webview.payments.example/payReturnV2.html";
        }
        return url;
    }

    /**
     * Sends only order_id, with no common params, and the id is not encoded. Unlike the other
     * requests it calls callHttp(false).
     */
    public static void queryOrder(String orderId, HttpCallback callback) {
        String url = getBaseUrl() + "/pay/order/query";
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs("&order_id=" + orderId)
                .doPost(callback)
                .callHttp(false);
    }

    /**
     * A non-empty configured bamboo URL is used exactly as given. Otherwise the built-in order
     * host is used.
     */
    public static void queryOrderBamboo(PaymentInfo paymentInfo, String orderId, HttpCallback callback) {
        String base;
        if (AppConfig.getInstance().getBambooUrl() == null || AppConfig.getInstance().getBambooUrl().isEmpty()) {
            if (AppConfig.getInstance().getBambooUrl() != null && !AppConfig.getInstance().getBambooUrl().isEmpty()) {
                base = AppConfig.getInstance().getBambooUrl();
            } else {
                base = "https://orders.payments.example";
            }
            // 测试环境使用 -t1 域名
            if (AppConfig.getInstance().getIsDev()) {
                // The dev '-t1' swap only ever applies to the built-in host, never to a configured
                // bamboo URL.
                base = base.replace("https://orders", "https://orders-t1");
            }
        } else {
            base = AppConfig.getInstance().getBambooUrl();
        }
        String url = base + "/order/query";
        // The common params have no trailing '&', so the order_id fragment supplies its own
        // leading separator.
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(buildCommonParams(paymentInfo))
                .setArgs("&order_id=" + orderId)
                .doPost(callback)
                .callHttp(true);
    }

    /**
     * This is an instance method, unlike the static order requests, so callers need a HttpClient
     * object.
     */
    public void getPayChannelList(PaymentInfo info, HttpCallback callback) {
        String url = getBaseUrl() + "/pay/channel/list";
        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(buildCommonParams(info))
                .doPost(new HttpBuilder.MainThreadHttpCallback(callback))
                .callHttp(true);
    }

    /**
     * Returns the fields without a leading '&' so callers can append more. Values are not encoded,
     * and a null getter result is appended as the text "null" by StringBuilder. channel and
     * sdk_channel always carry the same config value. Example result:
     * "app_id=1001&plat=renralix&channel=c1&sdk_channel=c1&...&device_type=android".
     */
    public static String buildCommonParams(PaymentInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("app_id=").append(info.getAppId());
        sb.append("&plat=renralix");
        sb.append("&channel=").append(AppConfig.getInstance().getSdkChannel());
        sb.append("&sdk_channel=").append(AppConfig.getInstance().getSdkChannel());
        sb.append("&device_id=").append(info.getDeviceId());
        sb.append("&sdk_version=2.2.169");
        sb.append("&app_version=").append(PackageHelper.getAppVersion());
        sb.append("&os_version=").append(DeviceHelper.getOsVersion());
        sb.append("&device_type=android");

        return sb.toString();
    }

    public void getPayUrl(PayChannel payChannel, PaymentInfo paymentInfo, HttpCallback callback) {
        // The channel name is used twice: as the last path segment here and as the pay_channel
        // field below.
        String url = getBaseUrl() + "/pay/order/create/" + payChannel.getName();
        StringBuilder sb = new StringBuilder();
        sb.append(buildCommonParams(paymentInfo));
        sb.append("&user_id=").append(paymentInfo.getUserId());
        sb.append("&pay_channel=").append(payChannel.getName());
        // The required fields are always appended, even when empty.
        sb.append("&money=").append(paymentInfo.getMoney());
        sb.append("&num=").append(paymentInfo.getNum());
        sb.append("&cp_order_id=").append(paymentInfo.getCpOrderId());
        // Only custom, role_name, item, notify_url and the return URLs are passed through
        // Uri.encode; the other values are sent as they are.
        sb.append("&custom=").append(Uri.encode(paymentInfo.getCustom()));
        sb.append("&ts=").append(paymentInfo.getTs());
        sb.append("&sign=").append(paymentInfo.getSign());
        sb.append("&quit_url=").append(Uri.encode(getReturnUrl()));
        sb.append("&callback_url=").append(Uri.encode(getReturnUrl()));
        // TextUtils.isEmpty is true for both null and "", so an optional field that is missing or
        // blank is left out entirely instead of being sent empty.
        if (!TextUtils.isEmpty(paymentInfo.getServerId())) {
            sb.append("&server_id=").append(paymentInfo.getServerId());
        }
        if (!TextUtils.isEmpty(paymentInfo.getRoleId())) {
            sb.append("&role_id=").append(paymentInfo.getRoleId());
        }
        if (!TextUtils.isEmpty(paymentInfo.getRoleName())) {
            sb.append("&role_name=").append(Uri.encode(paymentInfo.getRoleName()));
        }
        if (!TextUtils.isEmpty(paymentInfo.getItemId())) {
            sb.append("&item_id=").append(paymentInfo.getItemId());
        }
        if (!TextUtils.isEmpty(paymentInfo.getItemName())) {
            sb.append("&item=").append(Uri.encode(paymentInfo.getItemName()));
        }
        if (!TextUtils.isEmpty(paymentInfo.getNotifyUrl())) {
            sb.append("&notify_url=").append(Uri.encode(paymentInfo.getNotifyUrl()));
        }

        HttpBuilder.newBuilder()
                .setUrl(url)
                .setArgs(sb.toString())
                .doPost(new HttpBuilder.MainThreadHttpCallback(callback))
                .callHttp(true);
    }

}
