/*
 * A descriptor write with optional done and fail listeners; the manager runs it after enqueue()
 * and reports through whichever listener was set.
 */
package com.android.chileaf.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import com.android.chileaf.bluetooth.connect.callback.FailCallback;
import com.android.chileaf.bluetooth.connect.callback.SuccessCallback;

/**
 * Stand-in for the sensor vendor's BLE library (not served): a descriptor write that the manager
 * runs in turn after enqueue(), then reports done or fail.
 */
public final class WriteRequest {
    private final BleManager<?> mManager;
    final BluetoothGattDescriptor descriptor;
    final byte[] value;
    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;

    WriteRequest(BleManager<?> manager, BluetoothGattDescriptor descriptor, byte[] value) {
        mManager = manager;
        this.descriptor = descriptor;
        this.value = value;
    }

    public WriteRequest done(SuccessCallback callback) {
        mSuccessCallback = callback;
        return this;
    }

    public WriteRequest fail(FailCallback callback) {
        mFailCallback = callback;
        return this;
    }

    public void enqueue() {
        mManager.enqueue(this);
    }

    void notifyDone(BluetoothDevice device) {
        if (mSuccessCallback != null) {
            mSuccessCallback.onRequestCompleted(device);
        }
    }

    void notifyFail(BluetoothDevice device, int status) {
        if (mFailCallback != null) {
            mFailCallback.onRequestFailed(device, status);
        }
    }
}
