/*
 * Single-method listener: each SDK event arrives as a tag naming it plus a JSON object with its
 * data.
 */
package com.selteto.common;

import org.json.JSONObject;

/**
 * Receives the SDK's events, passed through to the game.
 */
public interface EventPenetrateCallback {
    void onEventPenetrate(String tag, JSONObject data);
}
