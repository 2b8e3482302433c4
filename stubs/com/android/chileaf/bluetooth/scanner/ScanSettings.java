/*
 * Settings fixed by the Builder; toPlatform passes a report delay of 0 when batching is done in
 * software, so the platform reports each result at once for the scanner to batch.
 */
package com.android.chileaf.bluetooth.scanner;

import android.os.Build;

/**
 * Stand-in for the sensor vendor's BLE scanner library (not served): the scan settings. Without
 * hardware batching, a report delay above 0 is done by the scanner in software.
 */
public final class ScanSettings {
    private final int mScanMode;
    private final boolean mUseHardwareBatching;
    private final long mReportDelay;
    private final boolean mLegacy;

    private ScanSettings(Builder builder) {
        mScanMode = builder.mScanMode;
        mUseHardwareBatching = builder.mUseHardwareBatching;
        mReportDelay = builder.mReportDelay;
        mLegacy = builder.mLegacy;
    }

    long getReportDelayMillis() {
        return mReportDelay;
    }

    boolean useSoftwareBatching() {
        return mReportDelay > 0 && !mUseHardwareBatching;
    }

    android.bluetooth.le.ScanSettings toPlatform() {
        android.bluetooth.le.ScanSettings.Builder builder = new android.bluetooth.le.ScanSettings.Builder()
                .setScanMode(mScanMode)
                .setReportDelay(useSoftwareBatching() ? 0 : mReportDelay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setLegacy(mLegacy);
        }
        return builder.build();
    }

    public static final class Builder {
        private int mScanMode;
        private boolean mUseHardwareBatching = true;
        private long mReportDelay;
        private boolean mLegacy = true;

        public Builder setScanMode(int scanMode) {
            mScanMode = scanMode;
            return this;
        }

        public Builder setUseHardwareBatchingIfSupported(boolean use) {
            mUseHardwareBatching = use;
            return this;
        }

        public Builder setReportDelay(long reportDelayMillis) {
            mReportDelay = reportDelayMillis;
            return this;
        }

        public Builder setLegacy(boolean legacy) {
            mLegacy = legacy;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(this);
        }
    }
}
