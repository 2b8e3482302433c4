package com.android.chileaf.fitness.common.csc;

import android.bluetooth.BluetoothDevice;

import com.android.chileaf.bluetooth.connect.callback.DataReceivedCallback;
import com.android.chileaf.bluetooth.connect.data.Data;

/**
 * Stand-in for the sensor vendor's fitness library (not served): reads the CSC Measurement
 * characteristic (0x2A5B) of the Bluetooth Cycling Speed and Cadence profile. The flags byte says
 * which parts follow: bit 0 the wheel (uint32 cumulative revolutions, uint16 last event time), bit 1
 * the crank (uint16 cumulative revolutions, uint16 last event time), little-endian, times in 1/1024 s.
 * Event times and counters wrap around. The first values seen are only remembered; after that each
 * part whose event time has changed gives its result, one with an unchanged time gives nothing.
 */
public abstract class CyclingSpeedAndCadenceMeasurementDataCallback
        implements DataReceivedCallback, CyclingSpeedAndCadenceCallback {
    private static final int WHEEL_DATA_PRESENT = 0x01;
    private static final int CRANK_DATA_PRESENT = 0x02;
    private static final float TIME_UNITS_PER_SECOND = 1024f;

    private long mInitialWheelRevolutions = -1;
    private long mLastWheelRevolutions;
    private int mLastWheelEventTime;
    /**
     * Wheel revolutions per minute at the last wheel event, for the gear ratio.
     */
    private float mWheelCadence;
    private int mLastCrankRevolutions = -1;
    private int mLastCrankEventTime;

    public CyclingSpeedAndCadenceMeasurementDataCallback() {
    }

    @Override
    public void onDataReceived(final BluetoothDevice device, final Data data) {
        if (data.size() < 1) {
            onInvalidDataReceived(device, data);
            return;
        }
        final int flags = data.getIntValue(Data.FORMAT_UINT8, 0);
        final boolean wheelPresent = (flags & WHEEL_DATA_PRESENT) != 0;
        final boolean crankPresent = (flags & CRANK_DATA_PRESENT) != 0;
        if (data.size() < 1 + (wheelPresent ? 6 : 0) + (crankPresent ? 4 : 0)) {
            onInvalidDataReceived(device, data);
            return;
        }
        int offset = 1;
        if (wheelPresent) {
            final long revolutions = data.getIntValue(Data.FORMAT_UINT32, offset) & 0xFFFFFFFFL;
            final int eventTime = data.getIntValue(Data.FORMAT_UINT16, offset + 4);
            offset += 6;
            onWheelData(device, revolutions, eventTime);
        }
        if (crankPresent) {
            final int revolutions = data.getIntValue(Data.FORMAT_UINT16, offset);
            final int eventTime = data.getIntValue(Data.FORMAT_UINT16, offset + 2);
            onCrankData(device, revolutions, eventTime);
        }
    }

    /**
     * A packet shorter than its flags say.
     */
    public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
    }

    private void onWheelData(final BluetoothDevice device, final long revolutions, final int eventTime) {
        if (mInitialWheelRevolutions < 0) {
            mInitialWheelRevolutions = revolutions;
            mLastWheelRevolutions = revolutions;
            mLastWheelEventTime = eventTime;
            return;
        }
        if (eventTime == mLastWheelEventTime) {
            return;
        }
        final float seconds = ((eventTime - mLastWheelEventTime) & 0xFFFF) / TIME_UNITS_PER_SECOND;
        final long delta = (revolutions - mLastWheelRevolutions) & 0xFFFFFFFFL;
        final float circumference = getWheelCircumference() / 1000f;
        final float totalDistance = revolutions * circumference;
        final float distance = ((revolutions - mInitialWheelRevolutions) & 0xFFFFFFFFL) * circumference;
        final float speed = delta * circumference / seconds;
        mWheelCadence = delta * 60f / seconds;
        mLastWheelRevolutions = revolutions;
        mLastWheelEventTime = eventTime;
        onDistanceChanged(device, totalDistance, distance, speed);
    }

    private void onCrankData(final BluetoothDevice device, final int revolutions, final int eventTime) {
        if (mLastCrankRevolutions < 0) {
            mLastCrankRevolutions = revolutions;
            mLastCrankEventTime = eventTime;
            return;
        }
        if (eventTime == mLastCrankEventTime) {
            return;
        }
        final float seconds = ((eventTime - mLastCrankEventTime) & 0xFFFF) / TIME_UNITS_PER_SECOND;
        final int delta = (revolutions - mLastCrankRevolutions) & 0xFFFF;
        mLastCrankRevolutions = revolutions;
        mLastCrankEventTime = eventTime;
        final float cadence = delta * 60f / seconds;
        if (cadence > 0) {
            onCrankDataChanged(device, cadence, mWheelCadence / cadence);
        }
    }
}
