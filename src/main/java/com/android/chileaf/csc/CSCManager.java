/*
 * Connects to a cycling speed and cadence sensor over Bluetooth LE, scans for such sensors, and
 * keeps the wheel size in default shared preferences. A scan looks for the CSC service UUID and
 * delivers results in one-second batches, which a name filter then narrows. After connection, the
 * GATT callback finds the measurement characteristic and turns on its notifications. Each
 * notification goes through the measurement data callback, which reads the stored wheel size and
 * passes distance and crank results to the registered callbacks.
 */
package com.android.chileaf.csc;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.chileaf.bluetooth.connect.BleManager;
import com.android.chileaf.bluetooth.connect.data.Data;
import com.android.chileaf.bluetooth.scanner.BluetoothLeScannerCompat;
import com.android.chileaf.bluetooth.scanner.ScanCallback;
import com.android.chileaf.bluetooth.scanner.ScanFilter;
import com.android.chileaf.bluetooth.scanner.ScanResult;
import com.android.chileaf.bluetooth.scanner.ScanSettings;
import com.android.chileaf.fitness.FitnessManager;
import com.android.chileaf.fitness.common.FilterScanCallback;
import com.android.chileaf.fitness.common.csc.CyclingSpeedAndCadenceMeasurementDataCallback;
import com.android.chileaf.fitness.common.parser.CSCMeasurementParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Obtain the single instance through getInstance; the constructor is private.
 */
public class CSCManager extends FitnessManager<CSCManagerCallbacks> {
    //----------------------------------
    // services
    //----------------------------------
    private static final UUID CYCLING_SPEED_AND_CADENCE_SERVICE_UUID = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    private static final UUID CSC_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb");
    //----------------------------------
    // Preferences
    //----------------------------------
    private final static String WHEEL_SIZE = "wheel_size";
    /**
     * Used as the wheel size whenever no value has been stored under WHEEL_SIZE.
     */
    private final static int WHEEL_SIZE_DEFAULT = 2340;

    /**
     * Process-wide singleton; it keeps the preferences of the Context given on the first
     * getInstance call, and later contexts are ignored.
     */
    private static CSCManager managerInstance = null;
    /**
     * Set by isRequiredServiceSupported during service discovery and cleared on disconnect;
     * initialize relies on it being non-null.
     */
    private BluetoothGattCharacteristic mCSCMeasurementCharacteristic;
    /**
     * Null means no name filtering. It is read each time a batch arrives, so a change also applies
     * to a scan already running.
     */
    private String[] mFilterNames = null;
    private final SharedPreferences preferences;
    /**
     * Holds the most recent scan's callback, which stopScan needs to stop that scan. It is never
     * reset to null.
     */
    private CSCScanCallback mScanCallback = null;

    private CSCManager(final Context context) {
        super(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized CSCManager getInstance(final Context context) {
        if (managerInstance == null) {
            managerInstance = new CSCManager(context);
        }
        return managerInstance;
    }

    @Override
    protected BleManager<CSCManagerCallbacks>.BleManagerGattCallback getGattCallback() {
        return new CSCManagerGattCallback();
    }

    public void setFilterNames(String... names) {
        mFilterNames = names;
    }

    public void startScan(FilterScanCallback callback) {
        // A scan still running is stopped first: the stored callback is replaced, and stopScan
        // can only stop the most recent scan.
        stopScan();
        mScanCallback = new CSCScanCallback(callback);

        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // With a report delay of 1000 ms, results arrive batched in onBatchScanResults about once
        // a second, so they pass through the name filter there.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .setReportDelay(1000L)
                .setLegacy(false)
                .build();
        final List<ScanFilter> filters = new ArrayList<>();
        ParcelUuid uuid = new ParcelUuid(CYCLING_SPEED_AND_CADENCE_SERVICE_UUID);
        // Only advertisers that list the CSC service are reported; matching by name comes later.
        filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
        scanner.startScan(filters,settings,mScanCallback);
    }

    public void stopScan() {
        // With no scan ever started there is nothing to stop. Otherwise the last callback is
        // stopped again, even if that scan has already ended.
        if (mScanCallback != null) {
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(mScanCallback);
        }
    }

    //----------------------------------
    // CSC measurement
    //----------------------------------
    private final CyclingSpeedAndCadenceMeasurementDataCallback mCyclingSpeedAndCadenceMeasurementDataCallback =
            new CyclingSpeedAndCadenceMeasurementDataCallback() {
                @Override
                public float getWheelCircumference() {
                    // The wheel size is saved as a string by setWheelSize, so it is parsed back
                    // here. With nothing saved, the default "2340" parses to 2340.
                    return Integer.parseInt(preferences.getString(WHEEL_SIZE, String.valueOf(WHEEL_SIZE_DEFAULT)));
                }

                @Override
                public void onDistanceChanged(final BluetoothDevice device, final float totalDistance,
                                              final float distance, final float speed) {
                    mCallbacks.onDistanceChanged(device, totalDistance, distance, speed);
                }

                @Override
                public void onCrankDataChanged(final BluetoothDevice device, final float cadence,
                                               final float gearRatio) {
                    mCallbacks.onCrankDataChanged(device, cadence, gearRatio);
                }

                @Override
                public void onDataReceived(final BluetoothDevice device, final Data data) {
                    // The packet is only logged here. The super call then hands the data to the
                    // base callback, which produces the distance and crank updates.
                    log(Log.INFO, CSCMeasurementParser.parse(data) + " received");
                    super.onDataReceived(device, data);
                }

                @Override
                public void onInvalidDataReceived(final BluetoothDevice device, final Data data) {
                    log(Log.WARN, "Invalid CSC Measurement data received: " + data);
                }
            };

    //----------------------------------
    // Gatt callback
    //----------------------------------
    private final class CSCManagerGattCallback extends FitnessManagerGattCallback {

        @Override
        protected void initialize() {
            super.initialize();
            // The data callback is registered before notifications are enabled, so a notification
            // that arrives as soon as they are on already has a handler.
            setNotificationCallback(mCSCMeasurementCharacteristic)
                    .with(mCyclingSpeedAndCadenceMeasurementDataCallback);
            enableNotifications(mCSCMeasurementCharacteristic)
                    .done(device -> log(Log.INFO, "Rx notifications enabled"))
                    .fail((device, status) -> log(Log.WARN, "Rx characteristic not found")).enqueue();
        }

        @Override
        public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // The base result is not used; support depends only on finding the CSC measurement
            // characteristic.
            super.isRequiredServiceSupported(gatt);

            final BluetoothGattService cscService = gatt.getService(CYCLING_SPEED_AND_CADENCE_SERVICE_UUID);
            if (cscService != null) {
                mCSCMeasurementCharacteristic = cscService.getCharacteristic(CSC_MEASUREMENT_CHARACTERISTIC_UUID);
            }

            return mCSCMeasurementCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
            super.onDeviceDisconnected();
            // Clearing the characteristic keeps a later connection from using a handle from the
            // old GATT session.
            mCSCMeasurementCharacteristic = null;
        }
    }

    public int getWheelSize() {
        // Same parsing as getWheelCircumference: a stored string such as "2100" gives 2100, and
        // with nothing stored the result is 2340.
        return Integer.parseInt(preferences.getString(WHEEL_SIZE, String.valueOf(WHEEL_SIZE_DEFAULT)));
    }

    public void setWheelSize(final int mm) {
        // apply() writes in the background, but later reads through this preferences object
        // already see the new value.
        preferences.edit().putString(WHEEL_SIZE, String.valueOf(mm)).apply();
    }


    //----------------------------------
    // Filtered ScanCallback
    //----------------------------------

    private final class CSCScanCallback extends ScanCallback {
        private final FilterScanCallback mCallback;
        private CSCScanCallback(FilterScanCallback callback) {
            mCallback = callback;
        }

        /**
         * Returns true when no filter is set. A null device, or one with no name or an empty name,
         * never matches. Otherwise a match is any filter entry found as a substring of the name,
         * so a filter "CSC" matches "Bike-CSC-01".
         */
        private boolean matchDeviceName(BluetoothDevice device) {
            if (mFilterNames == null) return true;
            if (device != null) {
                String deviceName = device.getName();
                if (device.getName() == null || TextUtils.isEmpty(device.getName()))
                    return false;
                for (String name : mFilterNames) {
                    if (deviceName.contains(name))
                        return true;
                }
            }
            return false;
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Single results are passed on without the name filter; only batches are filtered.
            super.onScanResult(callbackType, result);

            if (mCallback != null) {
                mCallback.onScanResult(callbackType, result);
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {

            List<ScanResult> matchResults = new ArrayList<>();
            for (ScanResult result : results) {
                if (matchDeviceName(result.getDevice())) {
                    matchResults.add(result);
                }
            }
            if (mCallback != null) {
                // The full batch is delivered first, then only the results whose names match, so a
                // listener can use either list.
                mCallback.onBatchScanResults(results);
                mCallback.onFilterScanResults(matchResults);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            super.onScanFailed(errorCode);
            if (mCallback != null) {
                mCallback.onScanFailed(errorCode);
            }
        }
    };
}
