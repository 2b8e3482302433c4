/*
 * Base class for retryable payment steps run on TaskManager's executor. run() calls the subclass's
 * invoke(), which ends in removeTask() or retry(). retry() resubmits the same instance twice after
 * a one-second sleep. After that, newRound() schedules delayed resubmits until the delay table
 * runs out, and then it calls unfinished().
 */
package com.renralix.gamesdk.task;

import android.util.Log;

import com.renralix.gamesdk.billing.PaymentInfo;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class Task implements Runnable{
    private static final String TAG = "Task";
    private final PaymentInfo mPaymentInfo;
    private final TaskManager mTaskManager;
    private int mRetryCount;
    private static final int MAX_RETRY_COUNT = 2;
    /**
     * Delay in seconds before each later round.
     */
    private final int[] mNewRoundInterval = {5,5,5,5,10,10,10,10,30,30,30,30,60,60};
    private int newRoundCount;

    Task(TaskManager manager, PaymentInfo paymentInfo){
        mTaskManager = manager;
        mPaymentInfo = paymentInfo;
    }

    abstract void invoke();

    abstract void unfinished();


    /**
     * Tasks are equal only when they share a class and have equal PaymentInfo, so a consume task
     * and a report task for one payment are distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Task task = (Task) o;
        return mPaymentInfo.equals(task.mPaymentInfo);
    }


    @Override
    public int hashCode() {
        return Objects.hash(mPaymentInfo.getOrderId());
    }

    @Override
    public void run() {
        Log.i(TAG, "run: "+mRetryCount);
        invoke();
    }

    void removeTask(){
        mTaskManager.removeTask(this);
    }

    void retry(){
        // mRetryCount is never reset, so from the third failure on, every failure goes to
        // newRound.
        if (mRetryCount < MAX_RETRY_COUNT){
            mRetryCount++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mTaskManager.addTask(this);
        }else{
            newRound();
        }
    }

    private void newRound(){
        // Indices 0 to 12 are used, giving delays of 5,5,5,5,10,10,10,10,30,30,30,30,60, which is
        // 240 s in all. The next call, at 13, ends the task.
        if (newRoundCount == mNewRoundInterval.length-1){
            unfinished();
            return;
        }
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                mTaskManager.addTask(Task.this);
                cancel();
            }
        },mNewRoundInterval[newRoundCount] * 1000L);
        newRoundCount++;
    }
}
