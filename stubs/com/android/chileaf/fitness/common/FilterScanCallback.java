package com.android.chileaf.fitness.common;

import com.android.chileaf.bluetooth.scanner.ScanCallback;
import com.android.chileaf.bluetooth.scanner.ScanResult;

import java.util.List;

/**
 * Stand-in for the sensor vendor's fitness library (not served): a scan callback that also gets
 * each batch's devices whose names match the manager's filter.
 */
public abstract class FilterScanCallback extends ScanCallback {

    public abstract void onFilterScanResults(List<ScanResult> results);
}
