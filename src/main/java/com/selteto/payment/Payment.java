/*
 * Holds the process-wide payment entry point: a lazily created singleton whose init wires up the
 * Application, a PaymentManager and Common, and whose pay and checkOrder forward to that manager.
 */
package com.selteto.payment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.selteto.common.Common;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;

public class Payment {

  private static final String TAG = "Payment";
  public static final String MODULE = "RenralixPayment";
  private static Payment mInstance;

  public static Application mApp;

  public static PaymentManager mManager;

  /**
   * Double-checked creation: the first check skips the lock once an instance exists.
   */
  public static Payment getInstance() {
    if (mInstance != null) return mInstance;
    synchronized (Payment.class) {
      if (mInstance == null) mInstance = new Payment();
    }
    return mInstance;
  }

  /**
   * 初始化
   */
  public void init(Application application) {

    // mApp is set before anything that can throw, so after a failed init later calls still return
    // here without retrying.
    if(mApp != null) {
      return;
    }

    SDKLog.i(TAG, "Init Version:2.2.169");
    try {
      mApp = application;
      mManager = new PaymentManager();
      Common.get().init(application);
      mManager.init();
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.reportException(MODULE, "Payment_init", e);
    }
  }

  public Context getContext() {
    return mApp;
  }

  /**
   * Both calls use mManager, which is null until init has run.
   */
  public void checkOrder(Context context, OnPayCallback payCallback) {
    mManager.checkOrder(context, payCallback);
  }

  public void pay(Activity activity, PaymentInfo paymentInfo, OnPayCallback payCallback) {
    mManager.pay(activity, paymentInfo, payCallback);
  }

  public PaymentManager getManager() {
    return mManager;
  }
}
