/*
 * Fetches initialisation data for the app from a remote endpoint and passes it to an
 * InitResultCallback. initFormNet builds a signed JSON body from the app id, a timestamp and a
 * string that joins the package name with its colon-separated signing fingerprint. It then queues
 * a Volley request on the shared RichAuth queue. The reply is parsed into an InitBean and reported
 * through initResultSuccess, or turned into a JSON error string for initFailure. Every outcome
 * arrives later through the listeners, and appContext, set once in the constructor, is used for
 * both package lookups.
 */
package com.rich.oauth.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rich.oauth.base.BaseJsonRequest;
import com.rich.oauth.bean.InitBean;
import com.rich.oauth.callback.InitResultCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.util.JsonBuildUtil;
import com.rich.oauth.util.MD5Utils;
import com.rich.oauth.util.PackageUtil;
import com.rich.oauth.util.TimeUtil;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitNet {
    private Context appContext;
    public InitNet(Context context) {
        this.appContext = context;

    }


    /**
     * A null callback makes the method return at once, so no request is sent. timeout is the limit
     * for the single attempt, in milliseconds.
     */
    public void initFormNet(final String appId, final InitResultCallback callback, int timeout) {
        if (callback == null) {
            return;
        }

        Random random = new Random();
        // Each nextInt(89999)+10000 lies in 10000..99998, so the two joined values always form a
        // ten-digit string; for example, 12345 and 67890 give "1234567890". The result goes only
        // into the query string and is not signed.
        String randomNum = (random.nextInt(89999) + 10000)+""+(random.nextInt(89999)+10000);
        final String timeStamp = TimeUtil.getTime();
        final String url = "https://nvs.im.tencent.cn/v5/rapidauth/initialize?sdkappid=" + appId + "&random=" + randomNum;

        String signMd5 = "";

        try {
            // A null fingerprint is reported as error 50021 and ends the call before any request
            // is built.
            signMd5 = PackageUtil.getSignMd5(appContext);
            if (signMd5 == null) {
                callback.initFailure(JsonBuildUtil.getJsonString(50021, "context为空，初始化失败"));
                return;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String packageName = PackageUtil.getPackageName(appContext);


        // Uppercases the fingerprint and adds a colon after every second character except the
        // last, so "ab12cd" becomes "AB:12:CD".
        char chars[] = signMd5.toUpperCase().toCharArray();
        StringBuilder hexStr = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            if (i == chars.length - 1) {
                hexStr.append(chars[i]);
            } else if (i % 2 != 0) {
                hexStr.append(chars[i]).append(":");
            } else {
                hexStr.append(chars[i]);
            }
        }

        StringBuilder exPara = new StringBuilder();
        // expandparam takes the form package|fingerprint, for example "app.pkg|AB:12:CD".
        exPara.append(packageName).append("|").append(hexStr);

        //初始化sdk使用到的参数
        final String systemType = "2";
        final String expandparam = exPara.toString();

        //TreeMap是有序的Map
        TreeMap<String, String> treeMap = new TreeMap<>();
        // Because the map is a TreeMap, the signed fields are taken in the order appId,
        // expandparam, systemType, timeStamp, whatever order the put calls use.
        treeMap.put("appId", appId);
        treeMap.put("expandparam", expandparam);
        treeMap.put("systemType", systemType);
        treeMap.put("timeStamp", timeStamp);
        // The app id itself is passed as the digest key here, whereas PhoneCertificationNet passes
        // a separate secret.
        final String sign = MD5Utils.getDigest(treeMap, appId, "utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            // The signature map holds systemType as the string "2", but the body sends the number
            // 2. timeStamp is read once above so that the signed value and the sent value match.
            jsonObject.put("systemType", 2);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("expandparam", expandparam);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null reply is reported as error 55557.
                        if (response == null) {
                            callback.initFailure(JsonBuildUtil.getJsonString(55557, "初始化接口obj为null"));
                        } else {
                            InitBean initBean = new InitBean();
                            String status = response.optString("status");
                            String msg = response.optString("msg");
                            initBean.setStatus(status);
                            initBean.setMsg(msg);
                            JSONArray info = response.optJSONArray("info");
                            // The list is attached before it is filled, so a reply with no "info"
                            // array still yields an empty list that is not null.
                            ArrayList<InitBean.Info> infoList = new ArrayList<>();
                            initBean.setInfo(infoList);
                            if (info != null) {

                                for (int i = 0; i < info.length(); i++) {
                                    InitBean.Info result = new InitBean.Info();
                                    JSONObject infoObject = info.optJSONObject(i);

                                    // The opt getters turn missing keys into empty strings, and a
                                    // missing serviceType into 0.
                                    result.setAppId(infoObject.optString("appId"));
                                    result.setAppSecret(infoObject.optString("appSecret"));
                                    result.setServiceType(infoObject.optInt("serviceType"));
                                    result.setRsaKey(infoObject.optString("rsaKey"));

                                    infoList.add(result);
                                }
                            }
                            // Only the exact string "0" counts as success, and initSDK runs before
                            // the success callback.
                            if ("0".equals(initBean.getStatus())) {
                                initSDK(initBean);
                                callback.initResultSuccess(initBean);
                                Log.e("RichAuth", "callback.initResultSuccess(initBean)");
                            } else {
                                String errorStatus = response.optString("status");
                                // A non-empty status is parsed as an int and reused as the error
                                // code, while an empty one falls back to 50016. Both cases carry
                                // the server's msg.
                                if (!TextUtils.isEmpty(errorStatus)) {
                                    callback.initFailure(JsonBuildUtil.getJsonString(Integer.parseInt(errorStatus), response.optString("msg")));
                                    Log.e("RichAuth", "!TextUtils.isEmpty(status)");
                                } else {
                                    callback.initFailure(JsonBuildUtil.getJsonString(50016, response.optString("msg")));
                                    Log.e("RichAuth", "JsonBuildUtil.getJsonString(50016");
                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // A missing networkResponse means no HTTP reply arrived, for example no connection
                // or a timeout, and is reported as 81010. Any HTTP error reply becomes 50004, with
                // the error text and the response appended.
                if (networkResponse == null) {
                    callback.initFailure(JsonBuildUtil.getJsonString(81010, "初始化接口失败，请打开移动网络，并稍后进行登录"));
                } else {
                    callback.initFailure(
                            JsonBuildUtil.getJsonString(50004, "初始化接口失败：" + error.getMessage() + error.toString() + networkResponse.toString()));
                }
            }
        });

        //设置单个请求的超时时间
        baseJsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0f));
        // The policy set just above gives timeout milliseconds and zero retries, so one failed or
        // timed-out attempt goes straight to onErrorResponse.
        RichAuth.getInstance().getQueue().add(baseJsonRequest);    //发网络请求

    }

    private void initSDK(InitBean initBean) {
        initBean.getInfo();

    }

}
