package com.android.chileaf.bluetooth.scanner;

import android.os.ParcelUuid;

/**
 * Stand-in for the sensor vendor's BLE scanner library (not served): a scan filter on one
 * advertised service UUID, handed on to the platform's filter.
 */
public final class ScanFilter {
    private final ParcelUuid mServiceUuid;

    private ScanFilter(ParcelUuid serviceUuid) {
        mServiceUuid = serviceUuid;
    }

    android.bluetooth.le.ScanFilter toPlatform() {
        return new android.bluetooth.le.ScanFilter.Builder().setServiceUuid(mServiceUuid).build();
    }

    public static final class Builder {
        private ParcelUuid mServiceUuid;

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            mServiceUuid = serviceUuid;
            return this;
        }

        public ScanFilter build() {
            return new ScanFilter(mServiceUuid);
        }
    }
}
