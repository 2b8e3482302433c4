package com.android.chileaf.fitness.common.csc;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the sensor vendor's fitness library (not served): what a Cycling Speed and Cadence
 * measurement gives. Distances are in metres, speed in m/s, cadence in revolutions per minute.
 */
public interface CyclingSpeedAndCadenceCallback {
    /**
     * Wheel circumference in millimetres used when the listener gives none.
     */
    float WHEEL_CIRCUMFERENCE_DEFAULT = 2340;

    default float getWheelCircumference() {
        return WHEEL_CIRCUMFERENCE_DEFAULT;
    }

    /**
     * totalDistance is the wheel's whole count of revolutions as distance, distance the part since
     * the first measurement received.
     */
    void onDistanceChanged(BluetoothDevice device, float totalDistance, float distance, float speed);

    /**
     * gearRatio is the wheel's revolutions per crank revolution.
     */
    void onCrankDataChanged(BluetoothDevice device, float crankCadence, float gearRatio);
}
