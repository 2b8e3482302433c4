package com.android.chileaf.bluetooth.connect.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the sensor vendor's BLE library (not served): a request has completed.
 */
public interface SuccessCallback {
    void onRequestCompleted(BluetoothDevice device);
}
