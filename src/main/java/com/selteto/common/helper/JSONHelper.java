/*
 * Wraps one JSONObject and turns org.json's checked exceptions and nulls into defaults, so callers
 * can chain reads and writes without try blocks.
 */
package com.selteto.common.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject that never throws: text that is not a JSON object gives an empty one, a missing
 * object gives an empty helper, and puts can be chained.
 */
public class JSONHelper {
    private final JSONObject jsonObject;

    public JSONHelper() {
        jsonObject = new JSONObject();
    }

    public JSONHelper(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            object = new JSONObject();
        }
        jsonObject = object;
    }

    private JSONHelper(JSONObject object) {
        jsonObject = object == null ? new JSONObject() : object;
    }

    public JSONHelper put(String key, Object value) {
        try {
            // On Android a null value removes the key instead of storing it. A NaN or infinite
            // number throws, and the key is then left as it was.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return jsonObject.optString(key);
    }

    public int getInt(String key, int defValue) {
        // optInt coerces: the number 3.7 gives 3 and the string "12" gives 12; anything else gives
        // defValue.
        return jsonObject.optInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return jsonObject.optBoolean(key, defValue);
    }

    public JSONHelper getJSONObject(String key) {
        // optJSONObject gives null both for a missing key and for a value that is not an object.
        // The private constructor maps either case to an empty helper.
        return new JSONHelper(jsonObject.optJSONObject(key));
    }

    public boolean isEmpty() {
        return jsonObject.length() == 0;
    }

    public JSONObject jsonObject() {
        // Returns the live object, not a copy, so changes made through it show in this helper.
        return jsonObject;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
