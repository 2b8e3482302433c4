/*
 * Keeps pending analytics events in an in-memory list capped at 800 entries, with duplicates
 * skipped by string equality. Every change and every getEvent callback is submitted to one
 * single-thread executor, so they run one at a time in submit order. A lifecycle callback tracks
 * the save-instance-state flag and writes the cache to file through EventStorage when the app goes
 * to the background. Adds made while in the background also write to file. init must be called
 * before any of these writes, because mEventStorage is only set there.
 */
package com.mibelix.analytics.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventCache {

    private static final String TAG = "EventCache";
    private static volatile EventCache mInstance;
    public static final int MAX_EVENT_NUM = 800;
    /**
     * Set true by onActivitySaveInstanceState and false by onActivityStarted; a multi-item
     * delEvent clears the whole list only while it is true.
     */
    private boolean isSaveInstanceState = false;
    private EventStorage mEventStorage;
    private final ExecutorService executorService;

    public static EventCache getInstance() {
        if (mInstance == null) {
            synchronized (EventCache.class) {
                if (mInstance == null) {
                    mInstance = new EventCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * The callback receives the live list rather than a copy, and runs on the executor thread.
     */
    public interface GetEventCallback {
        void getEvent(LinkedList<String> list);
    }

    private final ActivityLifecycleCallback lifecycleCallback = new ActivityLifecycleCallback() {
        @Override
        public void onActivityStarted(Activity activity) {
            SDKLog.i(TAG, "onActivityStarted");
            EventCache.getInstance().changeSaveState(false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            SDKLog.i(TAG, "onActivitySaveInstanceState");
            EventCache.getInstance().changeSaveState(true);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 进入后台时将缓存写入文件
            if (!Common.get().getActivityManager().isForeground()) {
                if (mEventStorage != null) {
                    mEventStorage.writeToFile();
                } else {
                    Log.e(TAG, "onActivityStopped: mEventStorage != null");
                }
            }
        }
    };

    /**
     * Registering the lifecycle callback here puts it in place from the first getInstance call.
     */
    private EventCache() {
        executorService = Executors.newSingleThreadExecutor();
        mEventLinkedList = new LinkedList<>();
        Common.get().registerLifecycleCallback(lifecycleCallback);
    }

    public void init(Context context) {
        mEventStorage = new EventStorage(context);
    }

    public void addEvent(List<String> list) {
        postRunnable(() -> {
            if (list != null && list.size() > 0) {
                for (String event : list) {
                    addEventSync(event);
                }
                if (!Common.get().getActivityManager().isForeground()) {
                    mEventStorage.writeToFile();
                }
            }
        });
    }

    public void addEvent(String event) {
        if (event == null || event.length() <= 0) {
            return;
        }
        postRunnable(() -> {
            addEventSync(event);
            if (!Common.get().getActivityManager().isForeground()) {
                mEventStorage.writeToFile();
            }
        });
    }


    private final LinkedList<String> mEventLinkedList;

    private void addEventSync(String event) {
        SDKLog.debug(TAG, "addEventSync: " + event);
        // Example: adding an 801st distinct event pushes the size to 801, so the oldest entry is
        // dropped and 800 remain.
        if (!mEventLinkedList.contains(event)) {
            mEventLinkedList.add(event);
        }
        if (mEventLinkedList.size() > MAX_EVENT_NUM) {
            mEventLinkedList.pollFirst();
        }
        SDKLog.debug(TAG, "addEventSync: 事件总数： " + mEventLinkedList.size());
    }

    /**
     * Read directly instead of through the executor, so it reflects only the tasks that have
     * already run.
     */
    public int getSize() {
        return mEventLinkedList.size();
    }

    public void delEvent(String event) {
        if (event == null || event.length() <= 0) {
            return;
        }
        postRunnable(() -> mEventLinkedList.remove(event));
    }

    public void delEvent(List<String> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        postRunnable(() -> {
            if (list.size() == 1) {
                mEventLinkedList.remove(list.get(0));
            } else {
                mEventLinkedList.removeAll(list);
                if (isSaveInstanceState && mEventLinkedList.isEmpty()) {
                    // 如果没有要保存的数据了，那么清空缓存
                    clearEvent();
                }
            }
            testPrint("删除事件之后", mEventLinkedList);
        });
    }

    public void getEvent(GetEventCallback callback) {
        testPrint("获取事件", mEventLinkedList);
        postRunnable(() -> {
            callback.getEvent(mEventLinkedList);
        });
    }

    private void testPrint(String msg, List<String> list) {
    }

    private void clearEvent() {
        Log.e("sdk", "clearEvent");
        // Posted as a new task, so the clear runs after the current delEvent task has finished.
        postRunnable(mEventLinkedList::clear);
    }

    public void postRunnable(Runnable runnable) {
        executorService.submit(runnable);
    }

    private void changeSaveState(boolean isSaveInstanceState) {
        this.isSaveInstanceState = isSaveInstanceState;
    }
}
