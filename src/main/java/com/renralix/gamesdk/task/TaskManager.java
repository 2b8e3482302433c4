/*
 * Holds the process-wide task queue for the purchase flow. addConsumePurchaseTask and
 * addReportPurchaseTask send an analytics event and update the local order database. Each then
 * skips a payment that already has a pending task of that kind, or else records the task and
 * submits it to a cached thread pool. Tasks resubmit themselves through addTask on retry and leave
 * through removeTask, which hides the loading indicator once both pending lists are empty.
 */
package com.renralix.gamesdk.task;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.billing.BillingManager;
import com.renralix.gamesdk.billing.PaymentInfo;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskManager {
    private static final String TAG = "TaskManager";
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * volatile lets the double-checked lock in get() publish a fully built instance.
     */
    private static volatile TaskManager mInstance;
    private ArrayList<Future<?>> futureArrayList = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList allows executor threads to add and remove tasks while contains checks
     * run on other threads.
     */
    private CopyOnWriteArrayList<Task> consumeTaskArrayList = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<Task> reportTaskArrayList = new CopyOnWriteArrayList();

    public static TaskManager get() {
        if (mInstance == null) {
            synchronized (TaskManager.class) {
                if (mInstance == null) {
                    mInstance = new TaskManager();
                }
            }
        }
        return mInstance;
    }

    public void addConsumePurchaseTask(BillingManager billingManager, PaymentInfo paymentInfo) {
        JSONHelper purchase = new JSONHelper();
        if (paymentInfo.getPurchase() != null){
            purchase.put("order_token",paymentInfo.getPurchase().getPurchaseToken());
        }
        purchase.put("cp_order_id",paymentInfo.getCpOrderId());
        Gamesdk.sendEvent("zhuzipay_consume_google", purchase);

        // The purchase is written to the database before the duplicate check, so it is updated
        // even when the task is rejected.
        billingManager.getOrderDataBase().updatePurchase(paymentInfo.getPurchase());
        ConsumePurchaseTask task = new ConsumePurchaseTask(this,paymentInfo,billingManager);
        // contains uses Task.equals, so a second consume for an equal PaymentInfo only sends an
        // error event with code -1.
        if (consumeTaskArrayList.contains(task)) {
            SDKLog.i(TAG, "addConsumePurchaseTask 已经存在");
            JSONHelper errorDetail = new JSONHelper();
            errorDetail.put("code",-1)
                    .put("msg","GoogleConsume订单存在"+ paymentInfo.getCpOrderId());
            Gamesdk.sendEvent("renralix_error",errorDetail);
            return;
        }
        consumeTaskArrayList.add(task);
        addTask(task);
    }


    public void addReportPurchaseTask(BillingManager billingManager, PaymentInfo paymentInfo) {
        JSONHelper purchase = new JSONHelper();
        if (paymentInfo.getPurchase() != null){
            purchase.put("order_token",paymentInfo.getPurchase().getPurchaseToken());
        }
        purchase.put("cp_order_id",paymentInfo.getCpOrderId());
        Gamesdk.sendEvent("zhuzipay_consume_renralix", purchase);

        // Marks the order's consume state, again before the duplicate check.
        billingManager.getOrderDataBase().updateConsumeStated(paymentInfo.getOrderId());
        ReportPurchaseTask task = new ReportPurchaseTask(billingManager,this,paymentInfo);
        if (reportTaskArrayList.contains(task)){
            SDKLog.i(TAG,"addReportPurchaseTask 已经存在");
            JSONHelper errorDetail = new JSONHelper();
            errorDetail.put("code",-1)
                    .put("msg","RenralixConsume订单存在"+ paymentInfo.getCpOrderId());
            Gamesdk.sendEvent("renralix_error",errorDetail);
            return;
        }
        reportTaskArrayList.add(task);
        addTask(task);
    }

    void addTask(Task task) {
        // Each submit runs the task on a pool thread. A retried task is submitted again as the
        // same instance, and the lists are left unchanged.
        mExecutor.submit(task);
    }

    void removeTask(Task task) {
        SDKLog.i(TAG, "RemoveTask：" + task);
        // One method serves both task kinds, so the task is removed from both lists.
        consumeTaskArrayList.remove(task);
        reportTaskArrayList.remove(task);
        if (consumeTaskArrayList.size() == 0
                && reportTaskArrayList.size() == 0){
            //没有任务了
            Gamesdk.getInstance().getGameWindowManager().hideLoading();
        }
    }

    /**
     * Returns true when every future in futureArrayList has completed, and clears the list in that
     * case. An empty list counts as done.
     */
    public boolean isDone() {
        boolean isDone = true;
        for (Future<?> future : futureArrayList) {
            if (!future.isDone()) {
                isDone = false;
            }
        }
        if (isDone) {
            futureArrayList.clear();
        }
        return isDone;
    }


    void destroy() {
        // After shutdown, the executor rejects any further submits from addTask.
        mExecutor.shutdown();
    }
}
