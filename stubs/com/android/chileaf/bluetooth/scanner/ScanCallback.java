package com.android.chileaf.bluetooth.scanner;

import java.util.List;

/**
 * Stand-in for the sensor vendor's BLE scanner library (not served): what a scan reports. With a
 * report delay, results come only in batches.
 */
public abstract class ScanCallback {

    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onBatchScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
