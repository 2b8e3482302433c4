/*
 * Queues analytics events and uploads them to the server in batches. sendMessage builds the event
 * JSON, adds it to the EventCache queue, and then decides whether to report now. It reports at
 * once when the app is in the background or the event name is whitelisted, and in the foreground
 * once ten events are cached. Otherwise a main-thread Handler message calls reportEvent after ten
 * seconds. reportEvent reads the cache on the cache's worker thread, takes up to ten events,
 * passes them to a pool task that posts them through HttpClient, and re-arms the timer. Failed
 * uploads go back into the cache; when offline, the timer and one network listener schedule the
 * retry.
 */
package com.mibelix.analytics;

import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mibelix.analytics.net.HttpClient;
import com.mibelix.analytics.storage.EventCache;
import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.Common;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 主要类
 * - 埋点事件，会优先缓存到 {@link EventCache} 中进行缓存，
 * - 然后通过 {@link ThreadPoolExecutor} 线程池批量发送到服务器。
 * - 发送时机，前台数量达到 {@link #REPORT_MAX_COUNT} 个，或者 {@link #REPORT_MAX_DELAY} 毫秒后。
 */
public class DataHandler {

    private final static String TAG = "DataHandler";

    /**
     * Batch size: both the foreground event count that triggers a report and the most events taken
     * into one upload.
     */
    private static final int REPORT_MAX_COUNT = 10;
    /**
     * Ten seconds in milliseconds, the delay before a timer-driven report.
     */
    private static final int REPORT_MAX_DELAY = 10 * 1000;

    private static final int MSG_SEND_EVENT = 1;

    /**
     * volatile so that other threads see a fully built instance once the double-checked lock in
     * getInstance has published it.
     */
    private static volatile DataHandler mInstance;

    /**
     * Static, but assigned in the private constructor, so it exists only after getInstance has
     * run. With an unbounded LinkedBlockingQueue a ThreadPoolExecutor does not start threads
     * beyond its core size, so batches run one at a time on a single thread.
     */
    private static ThreadPoolExecutor mHttpThreadPool;
    /**
     * Start times in milliseconds keyed by event name; timeEvent sets them and the next
     * sendMessage for that name reads and removes them.
     */
    private final HashMap<String, Long> timeMap;

    private DataHandler() {
        mHttpThreadPool = new ThreadPoolExecutor(1,
                10,
                1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        timeMap = new HashMap<>();
    }

    public static DataHandler getInstance() {
        if (mInstance == null) {
            synchronized (DataHandler.class) {
                if (mInstance == null) {
                    mInstance = new DataHandler();
                }
            }
        }
        return mInstance;
    }

    /**
     * 发送事件，校验重复
     */
    public void sendEvent(String eventName) {
        sendMessage(eventName, null);
    }

    public void sendEvent(String eventName, JSONObject properties) {
        sendMessage(eventName, properties);
    }

    /**
     * Calling this again for the same name overwrites the start, so the duration is measured from
     * the latest call.
     */
    public void timeEvent(String eventName) {
        timeMap.put(eventName, System.currentTimeMillis());
    }


    private void sendMessage(String eventName, JSONObject properties) {
        SDKLog.debug(TAG, "sendMessage: " + eventName + "  " + properties);
        if (TextUtils.isEmpty(eventName)) {
            SDKLog.e(TAG, "eventName is empty");
            return;
        }

        // An app start begins timing ba_app_end, so the later end event carries the elapsed time
        // in seconds.
        if (eventName.equals("ba_app_start")) {
            timeEvent("ba_app_end");
        }
        if (timeMap.containsKey(eventName)) {
            Long time = timeMap.get(eventName);
            // Example: started at 1000 ms and sent at 3500 ms gives 2500 ms, which integer
            // division turns into 2 s. Under one second the result is 0, so no #duration is added,
            // but the entry is still removed.
            long duration = System.currentTimeMillis() - time;
            duration /= 1000;
            if (duration > 0) {
                try {
                    if (properties == null) {
                        properties = new JSONObject();
                    }
                    properties.put("#duration", duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            timeMap.remove(eventName);
        }

        // The JSON is cached as a string, and DataHandlerRunnable parses it back into a JSONObject
        // before upload.
        String json = BAPresetProperties.shareInstance().getMessage(eventName, properties).toString();
        EventCache.getInstance().addEvent(json);

        // addEvent runs as a separate task on the cache's executor, so the getSize check below may
        // not yet count the event just added.
        if (!Common.get().getActivityManager().isForeground()) {
            reportEvent();
        } else if (isWhiteList(eventName)) {
            reportEvent();
        } else {
            // Ordinary foreground events wait here until the batch size is reached or the timer
            // fires.
            if (EventCache.getInstance().getSize() >= REPORT_MAX_COUNT) {
                reportEvent();
            } else if (isFirstSend) {
                // Only the first foreground send after start or after an empty report arms the
                // timer here; otherwise reportEvent re-arms it.
                mMainHandler.sendEmptyMessageDelayed(MSG_SEND_EVENT, REPORT_MAX_DELAY);
                isFirstSend = false;
            }
        }
    }

    /**
     * 是否是首次发送事件
     */
    private boolean isFirstSend = true;
    /**
     * Timer handler on the main looper; its only action is to call reportEvent when it receives
     * MSG_SEND_EVENT.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEND_EVENT) {
                reportEvent();
            }
        }
    };

    /**
     * The callback runs on the cache's single executor and receives the live cache list. poll
     * therefore removes the batched events from the cache itself, and the failure paths add them
     * back.
     */
    private void reportEvent() {
        EventCache.getInstance().getEvent(list -> {
            SDKLog.debug(TAG, "reportEvent 总数量" + list.size());
            if (list.size() == 0) {
                // Returning here leaves no timer queued, so the next foreground send arms one.
                isFirstSend = true;
                return;
            }
            // Clears any pending timer before either path below re-arms it, so reportEvent itself
            // leaves at most one MSG_SEND_EVENT queued.
            mMainHandler.removeMessages(MSG_SEND_EVENT);
            // When offline nothing is polled, so the events stay cached, and a retry is scheduled
            // both by the timer and by the network listener.
            if (!NetworkHelper.isNetworkConnected()) {
                mMainHandler.sendEmptyMessageDelayed(MSG_SEND_EVENT, REPORT_MAX_DELAY);
                registerNetworkListener();
                return;
            }
            ArrayList<String> limitedList = new ArrayList<>(REPORT_MAX_COUNT);
            // Example: with 23 cached events this takes the first 10 and leaves 13. With only 4,
            // poll returns null on the fifth pass and the loop ends.
            for (int i = 0; i < REPORT_MAX_COUNT; i++) {
                String event = list.poll();
                if (event == null) {
                    break;
                }
                limitedList.add(event);
            }
            SDKLog.debug(TAG, "reportEvent: 上报数量 " + limitedList.size() + " 剩余数量" + (list.size()));
            DataHandlerRunnable dataHandlerRunnable = new DataHandlerRunnable(limitedList);
            mHttpThreadPool.submit(dataHandlerRunnable);
            // Re-arming after each upload means remaining events still go out within ten seconds
            // when onSuccess finds fewer than ten left.
            mMainHandler.sendEmptyMessageDelayed(MSG_SEND_EVENT, REPORT_MAX_DELAY);
        });
    }

    /**
     * Events on this list are reported at once in the foreground instead of waiting for a full
     * batch.
     */
    private boolean isWhiteList(String eventName) {
        return eventName.equals("bamboo_account_register")
                || eventName.equals("bamboo_account_login")
                || eventName.equals("bamboo_role_create")
                || eventName.equals("bamboo_role_enter")
                || eventName.equals("bamboo_device_first")
                || eventName.equals("ba_app_start")
                || eventName.equals("ba_app_end");
    }

    /**
     * True while a network listener waits, so repeated offline retries register only one.
     */
    private boolean isNetworkListening = false;

    /**
     * The listener is one-shot: on the first available network it unregisters itself, clears the
     * flag and reports.
     */
    private void registerNetworkListener() {
        if (isNetworkListening) {
            return;
        }
        isNetworkListening = true;
        NetworkHelper.registerNetworkChangeListener(new NetworkHelper.NetworkChangeListener() {
            @Override
            public void onNetworkAvailable(Network network) {
                NetworkHelper.unregisterNetworkChangeListener(this);
                isNetworkListening = false;
                reportEvent();
            }

            @Override
            public void onNetworkLost(Network network) {

            }
        });
    }


    /**
     * Uploads one batch on the pool thread; the single-string constructor wraps one event in a
     * one-element list.
     */
    private class DataHandlerRunnable implements Runnable {

        private final List<String> eventList;

        DataHandlerRunnable(String eventString) {
            eventList = new ArrayList<>(1);
            eventList.add(eventString);
        }

        DataHandlerRunnable(List<String> eventList) {
            this.eventList = eventList;
        }

        @Override
        public void run() {
            try {
                final JSONArray jsonEventArray = new JSONArray();
                for (String eventString : eventList) {
                    // Empty strings are skipped; a string that fails to parse ends the run in the
                    // catch below before any upload.
                    if (!TextUtils.isEmpty(eventString)) {
                        jsonEventArray.put(new JSONObject(eventString));
                    }
                }
                reportEvent(jsonEventArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void reportEvent(JSONArray jsonEventArray) {

            SDKLog.e(TAG, "Thread Poll Queue Size:" + mHttpThreadPool.getQueue().size() + " Report Event List Size:" + eventList.size());
            SDKLog.json(TAG, jsonEventArray);
            try {
                //上传数据
                HttpClient.reportEventList(jsonEventArray.toString(), new HttpCallback() {

                    @Override
                    public void onSuccess(String response) {
                        //上传成功，检查数据中是否还有遗留数据
                        if (EventCache.getInstance().getSize() >= REPORT_MAX_COUNT) {
                            DataHandler.this.reportEvent();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        //上传失败，重新放回缓存
                        SDKLog.d(TAG, "event send fail code:" + code);
                        EventCache.getInstance().addEvent(eventList);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                //请求异常，重新放回缓存
                EventCache.getInstance().addEvent(eventList);
            }
        }
    }
}
