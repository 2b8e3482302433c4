/*
 * Starts the base library once per process from Application.onCreate, which runs before any
 * activity is created.
 */
package com.lorritix.moto;

import android.app.Application;

import com.selteto.common.Common;

/**
 * The app's start: the base library runs before the first activity, so it sees every one.
 */
public class MotoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Common.get().init(this);
    }
}
