package com.android.chileaf.fitness.common.parser;

import com.android.chileaf.bluetooth.connect.data.Data;

/**
 * Stand-in for the sensor vendor's fitness library (not served): a CSC Measurement value as a
 * readable line, for the log.
 */
public final class CSCMeasurementParser {

    private CSCMeasurementParser() {
    }

    public static String parse(final Data data) {
        if (data.size() < 1) {
            return "Invalid CSC Measurement: empty";
        }
        final int flags = data.getIntValue(Data.FORMAT_UINT8, 0);
        final boolean wheelPresent = (flags & 0x01) != 0;
        final boolean crankPresent = (flags & 0x02) != 0;
        if (data.size() < 1 + (wheelPresent ? 6 : 0) + (crankPresent ? 4 : 0)) {
            return "Invalid CSC Measurement: " + data;
        }
        final StringBuilder builder = new StringBuilder();
        int offset = 1;
        if (wheelPresent) {
            builder.append("Wheel revolutions: ")
                    .append(data.getIntValue(Data.FORMAT_UINT32, offset) & 0xFFFFFFFFL)
                    .append(", last wheel event time: ")
                    .append(data.getIntValue(Data.FORMAT_UINT16, offset + 4))
                    .append("/1024 s");
            offset += 6;
        }
        if (crankPresent) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append("Crank revolutions: ")
                    .append(data.getIntValue(Data.FORMAT_UINT16, offset))
                    .append(", last crank event time: ")
                    .append(data.getIntValue(Data.FORMAT_UINT16, offset + 2))
                    .append("/1024 s");
        }
        return builder.length() > 0 ? builder.toString() : "No wheel or crank data";
    }
}
