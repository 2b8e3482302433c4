package com.android.chileaf.bluetooth.connect.callback;

import android.bluetooth.BluetoothDevice;

import com.android.chileaf.bluetooth.connect.data.Data;

/**
 * Stand-in for the sensor vendor's BLE library (not served): receives the value of a notification.
 */
public interface DataReceivedCallback {
    void onDataReceived(BluetoothDevice device, Data data);
}
