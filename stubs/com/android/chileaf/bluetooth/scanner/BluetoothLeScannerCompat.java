/*
 * Keeps one process-wide scanner whose wrappers, keyed by the caller's callback, pass the
 * platform's results on. When software batching is chosen, each wrapper reposts itself on the main
 * looper every report delay until stopScan removes it.
 */
package com.android.chileaf.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sensor vendor's BLE scanner library (not served): scans with the platform's
 * BluetoothLeScanner. When the settings ask for a report delay without hardware batching, the
 * results are batched here: the latest result of each device is kept and the batch is handed to
 * onBatchScanResults every report delay, on the main thread.
 */
public final class BluetoothLeScannerCompat {
    private static BluetoothLeScannerCompat instance;

    private final Map<ScanCallback, Wrapper> mWrappers = new HashMap<>();

    private BluetoothLeScannerCompat() {
    }

    public static synchronized BluetoothLeScannerCompat getScanner() {
        if (instance == null) {
            instance = new BluetoothLeScannerCompat();
        }
        return instance;
    }

    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // Bluetooth is off or missing.
            callback.onScanFailed(android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        List<android.bluetooth.le.ScanFilter> platformFilters = new ArrayList<>();
        for (ScanFilter filter : filters) {
            platformFilters.add(filter.toPlatform());
        }
        Wrapper wrapper = new Wrapper(callback, settings);
        mWrappers.put(callback, wrapper);
        scanner.startScan(platformFilters, settings.toPlatform(), wrapper);
        wrapper.start();
    }

    public void stopScan(ScanCallback callback) {
        Wrapper wrapper = mWrappers.remove(callback);
        if (wrapper == null) {
            return;
        }
        wrapper.stop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(wrapper);
        }
    }

    /**
     * Receives the platform's results and hands them on, batched in software if asked.
     */
    private static final class Wrapper extends android.bluetooth.le.ScanCallback implements Runnable {
        private final ScanCallback mCallback;
        private final ScanSettings mSettings;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Map<String, ScanResult> mPending = new LinkedHashMap<>();

        Wrapper(ScanCallback callback, ScanSettings settings) {
            mCallback = callback;
            mSettings = settings;
        }

        void start() {
            if (mSettings.useSoftwareBatching()) {
                mHandler.postDelayed(this, mSettings.getReportDelayMillis());
            }
        }

        void stop() {
            mHandler.removeCallbacks(this);
            mPending.clear();
        }

        @Override
        public void run() {
            if (!mPending.isEmpty()) {
                List<ScanResult> batch = new ArrayList<>(mPending.values());
                mPending.clear();
                mCallback.onBatchScanResults(batch);
            }
            mHandler.postDelayed(this, mSettings.getReportDelayMillis());
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            if (mSettings.useSoftwareBatching()) {
                mPending.put(result.getDevice().getAddress(), new ScanResult(result));
            } else {
                mCallback.onScanResult(callbackType, new ScanResult(result));
            }
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            List<ScanResult> batch = new ArrayList<>();
            for (android.bluetooth.le.ScanResult result : results) {
                batch.add(new ScanResult(result));
            }
            mCallback.onBatchScanResults(batch);
        }

        @Override
        public void onScanFailed(int errorCode) {
            mCallback.onScanFailed(errorCode);
        }
    }
}
