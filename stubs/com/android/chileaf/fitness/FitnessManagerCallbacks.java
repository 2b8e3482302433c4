package com.android.chileaf.fitness;

import android.bluetooth.BluetoothDevice;

import com.android.chileaf.bluetooth.connect.BleManagerCallbacks;

/**
 * Stand-in for the sensor vendor's fitness library (not served): the events of a fitness sensor
 * manager. No event here is required of a listener.
 */
public interface FitnessManagerCallbacks extends BleManagerCallbacks {

    default void onSoftwareVersion(BluetoothDevice device, String software) {
    }
}
