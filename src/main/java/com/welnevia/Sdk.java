/*
 * One process-wide Sdk, made on the first getInstance, holds the channel adapter and a
 * GameWindowManager created with it. The adapter is a ChannelRenralix unless replaced through the
 * public field. taEvent forwards events to the callback GameSDKImpl holds.
 */
package com.welnevia;

import com.renralix.gamesdk.GameSDKImpl;
import com.selteto.common.EventPenetrateCallback;
import com.welnevia.renralix.ChannelRenralix;
import com.welnevia.ui.GameWindowManager;

import org.json.JSONObject;

/**
 * The platform's entry point: this app's channel adapter, the platform's events and its windows.
 */
public class Sdk {
    private static Sdk INSTANCE;

    public ChannelInterface channelAdapter = new ChannelRenralix();

    private final GameWindowManager mGameWindowManager = new GameWindowManager();

    public static Sdk getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Sdk();
        }
        return INSTANCE;
    }

    /**
     * Hands the event on to the game's event callback, the one GameSDK.init received; before
     * that the event is dropped.
     */
    public void taEvent(String eventName, JSONObject properties) {
        // Read once into a local so the null check and the call see the same callback.
        EventPenetrateCallback callback = GameSDKImpl.eventPenetrateCallback;
        if (callback != null) {
            callback.onEventPenetrate(eventName, properties);
        }
    }

    public GameWindowManager getGameWindowManager() {
        return mGameWindowManager;
    }
}
