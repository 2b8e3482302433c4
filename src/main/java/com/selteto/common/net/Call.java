/*
 * Runs one HTTP request described by an HttpBuilder.Builder on the calling thread and reports the
 * outcome through the builder's callback. call() chooses GET or POST from the builder. For POST,
 * the body is the raw bytes if they are set, or else the args string. realHttp opens a connection
 * through prepare, then sends and reads through call(conn, body). It retries when the result code
 * is 4004 and otherwise hands the response to handleCode, which decides between success and fail.
 * Both success and fail invoke the callback and then clear the builder reference, so a Call
 * instance serves a single request.
 */
package com.selteto.common.net;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.selteto.common.SDKLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class Call {
    private static final String TAG = "BambooCall";
    /**
     * Both timeouts are in milliseconds, 15 seconds each.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    private HttpBuilder.Builder mHttpBuilder;
    /**
     * Counts extra attempts after the first on code 4004. retryNum 0, 1 and 2 each retry and
     * retryNum 3 fails, so a request is tried at most four times.
     */
    private static final int MaxRetryNum = 3;
    /**
     * URL path fragments whose JSON responses count as successful when code is 1 rather than 0;
     * see handleCode.
     */
    private static final ArrayList<String> LOG_DATA_PATHS = new ArrayList<>();

    static {
        LOG_DATA_PATHS.add("/log-data/create");
        LOG_DATA_PATHS.add("/log-data/create-list");
    }

    public Call(HttpBuilder.Builder httpBuilder) {
        mHttpBuilder = httpBuilder;
    }

    /**
     * A method other than GET or POST, including null, makes no request and calls no callback.
     */
    public void call() {
        if (HttpBuilder.Builder.METHOD_GET.equals(mHttpBuilder.getMethod())) {
            realHttp(false, null, 0);
        } else if (HttpBuilder.Builder.METHOD_POST.equals(mHttpBuilder.getMethod())) {
            byte[] body = mHttpBuilder.getBytes();
            if (body == null) {
                // String.getBytes() without a charset uses the platform default, so args built by
                // putArgs, such as a=1&b=2, become the form body.
                body = mHttpBuilder.getArgs().getBytes();
            }
            realHttp(true, body, 0);
        }
    }

    /**
     * Each attempt opens a fresh connection and resends the same body. retryNum counts the retries
     * already made, starting at 0 from call().
     */
    public void realHttp(boolean isPost, byte[] body, int retryNum) {
        HttpURLConnection conn = prepare(isPost);
        if (null == conn) {
            SDKLog.w(TAG, mHttpBuilder.getUrl());
            SDKLog.w(TAG, mHttpBuilder.getArgs());
            // 4001 reports that no connection could be created, for example when new URL throws in
            // prepare.
            fail(4001, "");
        } else {
            HttpResponse result = call(conn, body);
            // call(conn, body) produces 4004 when writing the body or reading the response throws;
            // other HTTP failures are not retried.
            if (result.code == 4004) {
                // retried right away, up to MaxRetryNum times
                if (retryNum < MaxRetryNum) {
                    SDKLog.e(TAG, "tick retry " + retryNum);
                    realHttp(isPost, body, retryNum + 1);
                } else {
                    // After a failed read, error_msg holds the exception message. After a failed
                    // write it is empty, because that path stores the message in data instead.
                    fail(result.code, result.error_msg);
                }
            } else {
                if (retryNum > 0 && result.code == 200) {
                    SDKLog.e(TAG, "retry " + retryNum + " success");
                }
                handleCode(result);
            }
        }
    }

    /**
     * Returns null on any exception so that realHttp can report 4001. Only POST enables output and
     * sets headers. Any properties added with setRequestProperty replace the default form content
     * type rather than adding to it.
     */
    private HttpURLConnection prepare(boolean isPost) {
        try {
            URL url = new URL(mHttpBuilder.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(isPost ? HttpBuilder.Builder.METHOD_POST : HttpBuilder.Builder.METHOD_GET);
            conn.setDoInput(true);
            if (isPost) {
                conn.setDoOutput(true);
                ArrayMap<String, String> map = mHttpBuilder.getRequestPropertyMap();
                if (map == null) {
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                } else {
                    Set<Map.Entry<String, String>> entrySet = map.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the body, then reads the status and, for 200 only, the response lines joined without
     * separators; for example "a\nb" becomes "ab". Any exception becomes code 4004 so realHttp can
     * retry. The connection is disconnected on every return path.
     */
    private HttpResponse call(HttpURLConnection conn, byte[] body) {
        HttpResponse result = new HttpResponse();
        // GET passes a null body, so nothing is written.
        if (body != null) {
            try (OutputStream os = conn.getOutputStream();) {
                os.write(body);
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                result.code = 4004;
                result.data = e.getMessage();
                conn.disconnect();
                return result;
            }
        }

        InputStream is = null;
        BufferedReader br = null;
        StringBuilder sb = null;
        try {
            int code = conn.getResponseCode();
            // Other statuses, such as 500, keep data empty and go to handleCode unretried, which
            // fails with that status.
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result.code = HttpURLConnection.HTTP_OK;
                result.data = sb.toString();
            } else {
                result.code = code;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = 4004;
            result.data = "";
            result.error_msg = e.getMessage();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            conn.disconnect();
        }
        return result;
    }

    /**
     * A 200 body succeeds if it is the literal text success, or JSON whose code is 1 on log-data
     * paths and 0 elsewhere. optInt yields 0 when code is absent, so {} succeeds on other paths.
     * For example, {"code":1} succeeds for a URL containing /log-data/create but fails with code 1
     * on any other path. Failures pass the JSON msg field.
     */
    private void handleCode(HttpResponse response) {
        if (response.code == HttpURLConnection.HTTP_OK) {
            if ("success".equals(response.data)) {
                SDKLog.w(TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
                success(response.data);
                return;
            }
            JSONObject res = null;
            try {
                res = new JSONObject(response.data);
                int code = res.optInt("code");
                boolean isSendError = false;
                // contains matches anywhere in the URL, so a /log-data/create-list URL also
                // matches /log-data/create; the result is the same either way.
                for (String urlItem : LOG_DATA_PATHS) {
                    if (mHttpBuilder.getUrl().contains(urlItem)) {
                        isSendError = true;
                    }
                }
                if (isSendError && code == 1) {
                    SDKLog.w(TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
                    success(response.data);
                } else if (!isSendError && code == 0) {
                    SDKLog.w(TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
                    success(response.data);
                } else {
                    SDKLog.e(TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
                    String msg = res.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        fail(code, msg);
                    } else {
                        fail(code, "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // 4003 reports a 200 body that is neither the text success nor valid JSON.
                fail(4003, e.getMessage());
            }
        } else {
            SDKLog.e(TAG, mHttpBuilder.getUrl() + " response code:" + response.code + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
            // Non-200 HTTP statuses are passed unchanged as the error code with an empty message.
            fail(response.code, "");
        }
    }

    /**
     * The callback may be null. The builder reference is cleared after reporting, as it is in
     * fail.
     */
    private void success(String ret) {
        if (mHttpBuilder.getCallback() != null) {
            mHttpBuilder.getCallback().onSuccess(ret);
        }
        this.mHttpBuilder = null;
    }

    private void fail(int code, String message) {
        if (mHttpBuilder.getCallback() != null) {
            mHttpBuilder.getCallback().onFail(code, message);
        }
        this.mHttpBuilder = null;
    }

    /**
     * code holds either an HTTP status or an internal 400x code; data and error_msg start empty
     * rather than null.
     */
    public static class HttpResponse {
        public int code;
        public String data = "";
        public String error_msg = "";

    }
}
