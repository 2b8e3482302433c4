package com.android.chileaf.bluetooth.scanner;

/**
 * Stand-in for the sensor vendor's BLE scanner library (not served): the advertisement of a
 * scanned device, over the platform's record.
 */
public final class ScanRecord {
    private final android.bluetooth.le.ScanRecord mRecord;

    ScanRecord(android.bluetooth.le.ScanRecord record) {
        mRecord = record;
    }

    /**
     * The local name the device advertises, or null.
     */
    public String getDeviceName() {
        return mRecord.getDeviceName();
    }
}
