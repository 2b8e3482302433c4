package com.android.chileaf.fitness;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.android.chileaf.bluetooth.connect.BleManager;

/**
 * Stand-in for the sensor vendor's fitness library (not served): the base of a fitness sensor's
 * manager, whose gatt callback needs no service of its own and sets nothing up.
 */
public abstract class FitnessManager<E extends FitnessManagerCallbacks> extends BleManager<E> {

    public FitnessManager(final Context context) {
        super(context);
    }

    protected abstract class FitnessManagerGattCallback extends BleManagerGattCallback {

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            return true;
        }

        @Override
        protected void initialize() {
        }

        @Override
        protected void onDeviceDisconnected() {
        }
    }
}
