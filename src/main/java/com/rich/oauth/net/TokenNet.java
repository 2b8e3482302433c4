/*
 * Exchanges one token for another through a remote query endpoint and reports the outcome through
 * a TokenResultCallback. getTokenFormToken signs six fields with an MD5 digest keyed by the app
 * id. It posts them as JSON, with the app id and a random number in the query string, on the
 * shared RichAuth Volley queue. A reply with status 0 yields the token, and every other outcome
 * becomes a JSON error string built by JsonBuildUtil. The class keeps no state between calls.
 */
package com.rich.oauth.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rich.oauth.base.BaseJsonRequest;
import com.rich.oauth.callback.TokenResultCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.util.JsonBuildUtil;
import com.rich.oauth.util.MD5Utils;
import com.rich.oauth.util.TimeUtil;

import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenNet {


    /**
     * A null callback makes the method return before anything is built or sent.
     */
    public void getTokenFormToken(final String appId, final String param, final String taskId, final String serviceType, final TokenResultCallback callback) {

        if (callback == null) {
            return;
        }

        String url = "https://nvs.im.tencent.cn/v5/rapidauth/querytoken";
        final String timeStamp = TimeUtil.getTime();

        Random random = new Random();
        // A ten-digit random value made from two numbers in 10000..99998. It is used only in the
        // query string and is not signed.
        String randomNum = (random.nextInt(89999) + 10000)+""+(random.nextInt(89999)+10000);

        // Because the map is a TreeMap, the signed fields are ordered appId, param, serviceType,
        // systemType, taskId, timeStamp.
        TreeMap<String, String> sortMap = new TreeMap<>();
        sortMap.put("appId", appId);
        sortMap.put("systemType", "2");
        sortMap.put("timeStamp", timeStamp);
        sortMap.put("serviceType", serviceType);
        sortMap.put("taskId", taskId);
        sortMap.put("param", param);

        final String sign = MD5Utils.getDigest(sortMap, appId, "utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            // systemType is sent as the number 2 but signed as the string "2", while serviceType
            // is a string in both.
            jsonObject.put("systemType", 2);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("serviceType", serviceType);
            jsonObject.put("taskId", taskId);
            jsonObject.put("param", param);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(url+"?sdkappid=" + appId + "&random=" + randomNum, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.getTokenFailure(JsonBuildUtil.getJsonString(55556, "token换取token返回的json为null"));
                } else {
                    // optInt also converts a numeric string, so a status of "0" or 0 both reach
                    // the success branch.
                    int status = response.optInt("status");
                    String msg = response.optString("msg");
                    String token = response.optString("token");
                    if (status == 0) {
                        callback.getTokenSuccess(token);
                    } else {
                        // The server's own status and msg become the error code and text.
                        callback.getTokenFailure(JsonBuildUtil.getJsonString(status, msg));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                // No HTTP reply means no network or a timeout, and this is reported as 81010.
                if (networkResponse == null) {
                    callback.getTokenFailure(JsonBuildUtil.getJsonString(81010, "无网络，token换取失败，请打开网络，并稍后进行登录"));
                } else {
                    byte[] data = networkResponse.data;
                    String body = new String(data);
                    try {
                        // For an HTTP error with a JSON body, that body's status and msg are
                        // reported. new String(data) decodes with the platform's default charset.
                        JSONObject jsonObject = new JSONObject(body);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");

                        callback.getTokenFailure(JsonBuildUtil.getJsonString(status, msg));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is reported with the HTTP status and its text.
                        callback.getTokenFailure(JsonBuildUtil.getJsonString(networkResponse.statusCode, body));
                    }

                }
            }
        });
        // Allows 10000 ms per attempt, with Volley's default retry count and backoff multiplier.
        baseJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RichAuth.getInstance().getQueue().add(baseJsonRequest);    //发网络请求
    }
}
