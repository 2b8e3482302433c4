package com.android.chileaf.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import com.android.chileaf.bluetooth.connect.callback.DataReceivedCallback;
import com.android.chileaf.bluetooth.connect.data.Data;

/**
 * Stand-in for the sensor vendor's BLE library (not served): where the notifications of one
 * characteristic go.
 */
public final class ValueChangedCallback {
    private DataReceivedCallback mCallback;

    ValueChangedCallback() {
    }

    public ValueChangedCallback with(DataReceivedCallback callback) {
        mCallback = callback;
        return this;
    }

    void notifyValue(BluetoothDevice device, byte[] value) {
        if (mCallback != null) {
            mCallback.onDataReceived(device, new Data(value));
        }
    }
}
