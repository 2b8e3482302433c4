/*
 * Gives one callback type for CSCManager to report both general fitness events and
 * speed-and-cadence data.
 */
package com.android.chileaf.csc;

import com.android.chileaf.fitness.FitnessManagerCallbacks;
import com.android.chileaf.fitness.common.csc.CyclingSpeedAndCadenceCallback;

public interface CSCManagerCallbacks extends FitnessManagerCallbacks, CyclingSpeedAndCadenceCallback {
}
