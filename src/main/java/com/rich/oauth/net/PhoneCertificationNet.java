/*
 * Sends a mobile number and token for verification and hands the server's reply straight to a
 * PhoneNumberCertificationCallback. The body is signed with an MD5 digest over the sorted fields,
 * keyed by the caller's secret. The request goes on the shared RichAuth Volley queue, and results
 * arrive asynchronously.
 */
package com.rich.oauth.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rich.oauth.base.BaseJsonRequest;
import com.rich.oauth.callback.PhoneNumberCertificationCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.util.JsonBuildUtil;
import com.rich.oauth.util.MD5Utils;
import com.rich.oauth.util.TimeUtil;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCertificationNet {
    private Context mContext;

    public PhoneCertificationNet(Context context) {
        mContext = context;
    }

    /**
     * callback must not be null, because both listeners use it without a check.
     */
    public void getPhoneNumberCertification(final String appid, String secret, String token, String mobile, final PhoneNumberCertificationCallback callback) {
        String url = "https://oauth.service.example/oauth_interface/sdkInterface/v2/verifyMobile";     //手机号码认证
        String timestamp = TimeUtil.getTime();

        // The digest uses the sorted key order appId, mobile, timeStamp, token. The secret is used
        // only for the sign and is never sent.
        TreeMap<String, String> sortMap = new TreeMap<>();
        sortMap.put("appId", appid);
        sortMap.put("mobile", mobile);
        sortMap.put("timeStamp", timestamp);
        sortMap.put("token", token);
        String sign = MD5Utils.getDigest(sortMap, secret, "utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appid);
            jsonObject.put("timeStamp", timestamp);
            jsonObject.put("token", token);
            jsonObject.put("mobile", mobile);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(url, jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any successful response is passed on as its JSON text, without checking a status
                // field.
                callback.onPhoneNumberCertificationSuccess(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // With no HTTP reply the failure is error 55558. Otherwise the raw body bytes are
                // decoded with the platform's default charset and passed on unchanged.
                if (networkResponse == null) {
                    callback.onPhoneNumberCertificationFailure(JsonBuildUtil.getJsonString(55558, "数据解析异常"));
                } else {
                    callback.onPhoneNumberCertificationFailure(new String(networkResponse.data));
                }
            }
        });

        // Uses 20000 ms with one retry and a multiplier of 1.0. Volley adds the timeout times the
        // multiplier to itself before retrying, so the retry waits up to 40000 ms.
        baseJsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        RichAuth.getInstance().getQueue().add(baseJsonRequest);      //加入 网络请求队列
    }
}
