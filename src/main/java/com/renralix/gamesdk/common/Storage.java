/*
 * Stores typed values through static methods. Every call looks the preferences up again from
 * GameSDKImpl's app context instead of caching them. Writes use apply, so they are queued to disk
 * without blocking and without reporting failure. The constants below are the keys that callers
 * pass in.
 */
package com.renralix.gamesdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralix.gamesdk.GameSDKImpl;

/**
 * SharedPreferences wrapper over the private file "renralix_game_sdk". Before the SDK has an app
 * context, writes are dropped and reads return the caller's default.
 */
public class Storage {

    public static final String NAME = "renralix_game_sdk";

    /**
     * The platform does not convert types, so a key must be read with the same type it was saved
     * with. NAME_USER_AGE is saved as an int, so it must be read with getInt.
     */
    public static final String NAME_LOGIN_TYPE = "login_type";
    public static final String NAME_PHONE_NUMBER = "phone_number";
    public static final String NAME_REAL_AUTH = "real_auth";
    public static final String NAME_USER_INFO = "user_info";
    public static final String NAME_USER_AGE = "user_age";
    public static final String AGREEMENT = "agreement";

    public static void save(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        if (null != editor) {
            editor.putLong(key, value).apply();
        }
    }

    public static void save(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        if (null != editor) {
            editor.putInt(key, value).apply();
        }
    }

    public static void save(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        if (null != editor) {
            editor.putBoolean(key, value).apply();
        }
    }

    public static void save(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        if (null != editor) {
            editor.putString(key, value).apply();
        }
    }

    /**
     * Removing a key that is not present changes nothing. Any exception is printed and not passed
     * on.
     */
    public static void del(String key) {
        SharedPreferences.Editor editor = getEditor();
        if (null != editor) {
            try {
                editor.remove(key).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences preferences = getSharedPreferences();
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = getSharedPreferences();
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences preferences = getSharedPreferences();
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    /**
     * The primitive result is autoboxed, so this method never returns null.
     */
    public static Long getLong(String key, long defaultValue) {
        SharedPreferences preferences = getSharedPreferences();
        if (null == preferences) {
            return defaultValue;
        }
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Returns null until the SDK has an app context; every read and write checks for that.
     */
    private static SharedPreferences getSharedPreferences() {
        Context context = GameSDKImpl.get().getAppContext();
        if (null == context) {
            return null;
        }
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = getSharedPreferences();
        if (null == preferences) {
            return null;
        }
        return preferences.edit();
    }
}
