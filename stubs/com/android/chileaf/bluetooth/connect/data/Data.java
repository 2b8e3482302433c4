package com.android.chileaf.bluetooth.connect.data;

/**
 * Stand-in for the sensor vendor's BLE library (not served): the bytes of a characteristic value,
 * read as little-endian unsigned integers.
 */
public class Data {
    public static final int FORMAT_UINT8 = 0x11;
    public static final int FORMAT_UINT16 = 0x12;
    public static final int FORMAT_UINT32 = 0x14;

    private final byte[] mValue;

    public Data(byte[] value) {
        mValue = value == null ? new byte[0] : value;
    }

    public byte[] getValue() {
        return mValue;
    }

    public int size() {
        return mValue.length;
    }

    /**
     * The value at offset in the given format (its low nibble is the length in bytes), or null if
     * the bytes end before it. A UINT32 comes back as the int with the same bits.
     */
    public Integer getIntValue(int format, int offset) {
        int length = format & 0xF;
        if (offset < 0 || offset + length > mValue.length) {
            return null;
        }
        int result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | (mValue[offset + i] & 0xFF);
        }
        return result;
    }

    @Override
    public String toString() {
        if (mValue.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder("(0x) ");
        for (int i = 0; i < mValue.length; i++) {
            if (i > 0) {
                builder.append('-');
            }
            builder.append(String.format("%02X", mValue[i]));
        }
        return builder.toString();
    }
}
