package com.android.chileaf.bluetooth.connect.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the sensor vendor's BLE library (not served): a request has failed, with the GATT
 * status.
 */
public interface FailCallback {
    void onRequestFailed(BluetoothDevice device, int status);
}
