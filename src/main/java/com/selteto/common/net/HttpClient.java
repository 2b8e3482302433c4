/*
 * Sends error logs to a remote endpoint as a JSON POST and takes the base URL from AppConfig.
 */
package com.selteto.common.net;

import android.net.Uri;
import android.text.TextUtils;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.exception.BambooLog;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.PackageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * A non-empty configured URL wins; otherwise isOverseas() picks between two fixed hosts. Both
     * fixed hosts end with a slash so that paths can be appended directly.
     */
    private static String getUrl() {
        String url = AppConfig.getInstance().getBambooUrl();
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        if (AppConfig.getInstance().isOverseas()) {
            return "https://overseas-api.example/";
        } else {
            return "https://domestic-api.example/";
        }
    }

    /**
     * A null log sends nothing. If putOpt throws, the request still goes out with the fields added
     * so far. The message is URI-encoded, and the level is the lowercased error type, so a type
     * whose toString is ERROR is sent as "error".
     */
    public static void errorReport(BambooLog log, HttpCallback callback) {
        if (log == null) return;
        String url = getUrl() + "log/error";
        JSONObject args = new JSONObject();
        try {
            args.putOpt("zz_module", log.getModule());
            args.putOpt("zz_app_id", AppConfig.getInstance().getAppId());
            args.putOpt("zz_device_id", Common.get().getDeviceId());
            args.putOpt("zz_os", "Android");
            args.putOpt("zz_app_version", PackageHelper.getAppVersion());
            args.putOpt("zz_os_version", DeviceHelper.getOsVersion());
            // Board and model are joined with no separator.
            args.putOpt(
                    "zz_device_model", DeviceHelper.getBoard() + DeviceHelper.getDeviceModel());
            args.putOpt("zz_tag", log.getTag());
            args.putOpt("zz_log_level", log.getErrorType().toString().toLowerCase());
            args.putOpt("zz_msg", Uri.encode(log.getLogs()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpBuilder.newBuilder()
                .setArgs(args.toString())
                .setUrl(url)
                .setRequestProperty("Content-type", "application/json")
                .doPost(callback)
                .callHttp(true);
    }
}
