/*
 * Small string checks and an MD5 hex digest.
 */
package com.selteto.common.helper;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class StringHelper {

    public static boolean notEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Pattern.matches needs the whole string to match: "10000000000" passes, while
        // "+8610000000000" or a number with spaces fails.
        return Pattern.matches("1\\d{10}", phone);
    }

    /**
     * 32 lower-case hex characters, zero-padded.
     */
    public static String stringToMD5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("md5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        // BigInteger drops leading zeros. A digest whose first byte is 0x0f yields 31 characters,
        // and the loop pads it back to 32.
        String result = new BigInteger(1, hash).toString(16);
        while (result.length() < 32) {
            result = '0' + result;
        }
        return result;
    }
}
