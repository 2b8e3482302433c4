/*
 * Reports whether a network is up through ConnectivityManager and fans out default-network changes
 * to registered listeners. The first registration after Common.init creates one shared
 * NetworkCallback and registers it for the default network. Later listeners join the same list,
 * and the callback loops over that list on each change. Both paths get ConnectivityManager from
 * Common's context, so before init the check answers false and no callback is made.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.selteto.common.Common;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network state through the context held by Common, and listeners told when the default network
 * comes or goes.
 */
public class NetworkHelper {

    public interface NetworkChangeListener {
        void onNetworkAvailable(Network network);

        void onNetworkLost(Network network);
    }

    /**
     * Listeners may unregister themselves while being called.
     */
    private static final CopyOnWriteArrayList<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Made at most once and kept for the life of the process. Unregistering the last listener
     * leaves it registered, looping over an empty list.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * False before Common is initialised.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when there is no default network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isAvailable();
        }
        return false;
    }

    public static synchronized void registerNetworkChangeListener(NetworkChangeListener listener) {
        // A listener already in the list is not added twice, so each change reaches it once.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        // The listener is added even when no ConnectivityManager is found yet. A later
        // registration after init then creates the callback, and this listener is reached too.
        listeners.add(listener);
        ConnectivityManager cm = getConnectivityManager();
        if (networkCallback == null && cm != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The callback runs on a ConnectivityManager thread, not the main thread, so
                    // listeners that touch views must post to it.
                    for (NetworkChangeListener l : listeners) {
                        l.onNetworkAvailable(network);
                    }
                }

                @Override
                public void onLost(Network network) {
                    for (NetworkChangeListener l : listeners) {
                        l.onNetworkLost(network);
                    }
                }
            };
            // If a default network already exists, the platform calls onAvailable right away, for
            // the listeners present at that moment.
            cm.registerDefaultNetworkCallback(networkCallback);
        }
    }

    public static synchronized void unregisterNetworkChangeListener(NetworkChangeListener listener) {
        // Removing a listener that is absent, or null, does nothing.
        listeners.remove(listener);
    }

    private static ConnectivityManager getConnectivityManager() {
        Context context = Common.get().getContext();
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
