/*
 * Wraps Android SharedPreferences for small string, int and boolean values, most of them in one
 * private preference file named by SP_NAME. Methods without a Context parameter fetch it from
 * Common. While that context is null, reads return the caller's default and writes are dropped.
 * The Params methods take a Context instead and reach the same default file by passing a null name
 * to getSP. Writes use apply, so the in-memory values change at once while the disk write is
 * queued.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteto.common.Common;

public class SPHelper {
    private static final String TAG = "CommonSPHelper";
    private static final String SP_NAME = "WelneVia";
    private static final String KEY_GUID = "uuid";

    /**
     * Returns an empty string while no context is set. Otherwise it returns the id stored in the
     * default file, or an empty string if none was saved.
     */
    public static String getGUID() {
        if (Common.get().getContext() == null)
            return "";

        return get(KEY_GUID, "");
    }


    public static void saveGUID(String guid) {
        save(SP_NAME, KEY_GUID, guid);
    }

    /**
     * Writes into the file given by name rather than the default one. saveGUID passes SP_NAME, so
     * the id lands where get reads it.
     */
    public static void save(String name, String key, String value) {
        Context context = Common.get().getContext();
        if (context == null)
            return;

        SharedPreferences sp = getSP(context, name);
        sp.edit().putString(key, value).apply();
    }

    public static String get(String key, String defValue) {
        Context context = Common.get().getContext();
        if (context == null)
            return defValue;

        SharedPreferences sp = getSP(context);
        return sp.getString(key, defValue);
    }

    public static int get(String key, int defValue) {
        Context context = Common.get().getContext();
        if (context == null)
            return defValue;

        SharedPreferences sp = getSP(context);
        return sp.getInt(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        Context context = Common.get().getContext();
        if (context == null)
            return defValue;

        SharedPreferences sp = getSP(context);
        return sp.getBoolean(key, defValue);
    }

    public static void save(String key, String value) {
        Context context = Common.get().getContext();
        if (context == null)
            return;

        getSP(context).edit().putString(key, value).apply();
    }

    private static void save(String key, int value) {
        Context context = Common.get().getContext();
        if (context == null)
            return;

        getSP(context).edit().putInt(key, value).apply();
    }

    private static void save(String key, boolean value) {
        Context context = Common.get().getContext();
        if (context == null)
            return;

        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static void del(String key) {
        Context context = Common.get().getContext();
        if (context == null)
            return;

        getSP(context).edit().remove(key).apply();
    }

    /**
     * The given context is used directly with no null check, so the caller must pass a non-null
     * one.
     */
    public static void saveParams(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSP(context, null).edit();
        editor.putBoolean(key, value);

        editor.apply();
    }

    public static boolean getParams(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getSP(context, null);
        return sp.getBoolean(key, defaultValue);
    }

    public static void saveParams(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSP(context, null).edit();
        editor.putString(key, value);

        editor.apply();
    }

    public static String getParams(Context context, String key, String defaultValue) {
        SharedPreferences sp = getSP(context, null);
        return sp.getString(key, defaultValue);
    }

    /**
     * A null name selects the default file, so getSP(context, null) and getSP(context) open the
     * same preferences.
     */
    public static SharedPreferences getSP(Context context, String name) {
        return context.getSharedPreferences(name == null ? SP_NAME : name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
