package com.android.chileaf.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the sensor vendor's BLE library (not served): the connection events a manager
 * reports, on the main thread.
 */
public interface BleManagerCallbacks {

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);
}
