package com.android.chileaf.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

/**
 * Stand-in for the sensor vendor's BLE scanner library (not served): one scanned device, over the
 * platform's result.
 */
public final class ScanResult {
    private final android.bluetooth.le.ScanResult mResult;

    ScanResult(android.bluetooth.le.ScanResult result) {
        mResult = result;
    }

    public BluetoothDevice getDevice() {
        return mResult.getDevice();
    }

    public int getRssi() {
        return mResult.getRssi();
    }

    public int getDataStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? mResult.getDataStatus() : android.bluetooth.le.ScanResult.DATA_COMPLETE;
    }

    /**
     * Null when the platform gave no advertisement data.
     */
    public ScanRecord getScanRecord() {
        return mResult.getScanRecord() == null ? null : new ScanRecord(mResult.getScanRecord());
    }
}
