/*
 * Assembles an HTTP request through the nested Builder and runs it through Call, either on a
 * shared cached thread pool or on the caller's thread. Builder collects a full URL or a host plus
 * path, form args, an optional raw body and POST headers. doGet or doPost then fixes the method
 * and callback and wraps the builder. callHttp checks connectivity first and reports 4002 without
 * making a request when offline. Callbacks run on whichever thread executed the request unless
 * they are wrapped in MainThreadHttpCallback, which reposts them to the main looper.
 */
package com.selteto.common.net;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.selteto.common.AppConfig;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.NetworkHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求构造器.
 */
public class HttpBuilder {
    private static final String TAG = "HttpBuilder";

    private static final String RENRALIX_OVERSEA_URL = "https://sdk.global-host.example";
    private static final String RENRALIX_CN_URL = "https://sdk.cn-host.example";
    private static final String BAMBOO_OVERSEA_URL = "https://log.global-host.example";
    private static final String BAMBOO_CN_URL = "https://log.cn-host.example";

    /**
     * A cached pool creates threads on demand and reuses idle ones, and it is shared by all
     * HttpBuilder instances.
     */
    private static final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    private final Builder mBuilder;

    public HttpBuilder(Builder builder) {
        this.mBuilder = builder;
    }

    public void callHttp() {
        callHttp(true);
    }

    /**
     * With isNewThread false, the request, its retries and the callback all run before this method
     * returns, blocking the caller.
     */
    public void callHttp(boolean isNewThread) {
        // The offline failure is reported synchronously on the caller's thread, even when
        // isNewThread is true.
        if (!NetworkHelper.isNetworkConnected()) {
            if (mBuilder.mHttpCallback != null) {
                mBuilder.mHttpCallback.onFail(4002, "");
            }
            return;
        }

        HttpCallRunnable httpCallRunnable = new HttpCallRunnable(mBuilder);
        if (isNewThread) {
            mExecutorService.submit(httpCallRunnable);
        } else {
            httpCallRunnable.run();
        }

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Chooses between two base hosts by AppConfig's overseas flag; the result is meant to be
     * combined with setPath.
     */
    public static String getRenralixHost() {
        final AppConfig appConfig = AppConfig.getInstance();
        if (appConfig.isOverseas()) {
            return RENRALIX_OVERSEA_URL;
        } else {
            return RENRALIX_CN_URL;
        }
    }

    public static String getBambooHost() {
        final AppConfig appConfig = AppConfig.getInstance();
        if (appConfig.isOverseas()) {
            return BAMBOO_OVERSEA_URL;
        } else {
            return BAMBOO_CN_URL;
        }
    }

    /**
     * Call reads these fields on the executing thread after callHttp returns, so the builder is
     * shared by reference with the request in flight.
     */
    public static class Builder {
        static final String METHOD_GET = "GET";
        static final String METHOD_POST = "POST";

        private String mUrl;
        private String mHost;
        private String mPath;
        private String mMethod;
        private byte[] bytes;
        /**
         * Args accumulate across setArgs and putArgs in call order.
         */
        private final StringBuilder mHttpArgsStrBuilder = new StringBuilder();
        private HttpCallback mHttpCallback;
        private ArrayMap<String, String> mRequestPropertyMap;

        Builder() {
        }

        /**
         * The map is created lazily. While it is null, prepare falls back to the form content
         * type, and Call applies headers only to POST.
         */
        public Builder setRequestProperty(String key, String value) {
            if (mRequestPropertyMap == null) {
                mRequestPropertyMap = new ArrayMap<>();
            }

            mRequestPropertyMap.put(key, value);
            return this;
        }

        public ArrayMap<String, String> getRequestPropertyMap() {
            return mRequestPropertyMap;
        }

        /**
         * Appends the raw text with no separator. For example, setArgs("a=1").putArgs("b", 2)
         * gives a=1&b=2, but two setArgs calls with "a=1" and "b=2" give a=1b=2.
         */
        public Builder setArgs(String args) {
            mHttpArgsStrBuilder.append(args);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * A null or empty key is skipped. Values are appended without URL encoding, and a null
         * value gives "key=".
         */
        public Builder putArgs(String key, Object value) {
            if (null != key && key.length() > 0) {
                appendArgs(key, value);
            }
            return this;
        }

        private void appendArgs(String key, Object value) {
            if (mHttpArgsStrBuilder.length() > 0) {
                mHttpArgsStrBuilder.append("&");
            }
            mHttpArgsStrBuilder.append(key).append("=");
            if (null != value) {
                mHttpArgsStrBuilder.append(value);
            }
        }

        public Builder setHost(String host) {
            this.mHost = host;
            return this;
        }

        public Builder setPath(String path) {
            this.mPath = path;
            return this;
        }

        /**
         * A non-empty URL set here takes precedence over host plus path in getUrl.
         */
        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        /**
         * Call sends the setBytes body if present, otherwise the args string.
         */
        public HttpBuilder doPost(HttpCallback callback) {
            this.mMethod = METHOD_POST;
            this.mHttpCallback = callback;
            return new HttpBuilder(this);
        }

        /**
         * For GET, Call sends no body and does not add args to the URL, so query parameters must
         * already be part of the URL.
         */
        public HttpBuilder doGet(HttpCallback callback) {
            this.mMethod = METHOD_GET;
            this.mHttpCallback = callback;
            return new HttpBuilder(this);
        }

        /**
         * A missing host or path is only logged, and concatenation proceeds anyway. For example,
         * setHost(h).setPath("/log-data/create") yields h followed by /log-data/create.
         */
        public String getUrl() {
            if (mUrl != null && mUrl.length() > 0) {
                return mUrl;
            } else {
                if (null == mHost || mHost.length() <= 0) {
                    SDKLog.e(TAG, "Host is empty");
                }

                if (null == mPath || mPath.length() <= 0) {
                    SDKLog.e(TAG, "Path is empty");
                }

                return mHost + mPath;
            }
        }

        String getArgs() {
            return mHttpArgsStrBuilder.toString();
        }

        byte[] getBytes() {
            return bytes;
        }

        HttpCallback getCallback() {
            return mHttpCallback;
        }

        String getMethod() {
            return mMethod;
        }
    }

    /**
     * Each run builds a new Call, because a Call clears its builder after reporting.
     */
    static class HttpCallRunnable implements Runnable {
        private final Builder builder;

        public HttpCallRunnable(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            new Call(builder).call();
        }
    }

    /**
     * Reposts both results to the main looper through a single static Handler; if the wrapped
     * callback is null, results are dropped.
     */
    public static class MainThreadHttpCallback implements HttpCallback {
        private static final Handler handler = new Handler(Looper.getMainLooper());
        private final HttpCallback httpCallback;

        public MainThreadHttpCallback(HttpCallback httpCallback) {
            this.httpCallback = httpCallback;
        }

        @Override
        public void onSuccess(String data) {
            if (httpCallback != null) {
                handler.post(() -> {
                    httpCallback.onSuccess(data);
                });
            }
        }

        @Override
        public void onFail(final int errorCode, final String errorMsg) {
            if (httpCallback != null) {
                handler.post(() -> {
                    httpCallback.onFail(errorCode, errorMsg);
                });
            }
        }
    }
}
