/*
 * All three methods get the order's result; only onFail also gets a PaymentError with a code and
 * message.
 */
package com.selteto.common;

import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;

/**
 * The game's pay listener: one of the three methods is called for each payment.
 */
public interface OnPayCallback {
    void onComplete(PaymentResult result);

    void onFail(PaymentResult result, PaymentError error);

    void onCancel(PaymentResult result);
}
