/*
 * reset walks every declared field of each listed class. It sets to null each field that is
 * static, not final, and typed as that class, as a Context, or as another listed class, so lazy
 * accessors such as Sdk.getInstance build a new object. For example, Sdk.INSTANCE is cleared,
 * while the final PaymentManager.ERROR_PAY_FAIL and static fields of other types are kept.
 */
package com.lorritix.moto;

import android.content.Context;

import com.android.chileaf.bluetooth.scanner.BluetoothLeScannerCompat;
import com.android.chileaf.csc.CSCManager;
import com.lorritix.chileaf.ChileafAndroidBridge;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.anti.AntiAddiction;
import com.rich.oauth.core.RichAuth;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.payment.Payment;
import com.selteto.payment.PaymentManager;
import com.welnevia.Sdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * Application: a test calls reset() first so that every singleton is made again for it.
 */
public final class Singletons {
    /**
     * Listing a class here is all it takes for reset to clear its matching fields; the order has
     * no effect.
     */
    private static final Class<?>[] SINGLETONS = {Common.class, AppConfig.class,
            GameSDKImpl.class, AntiAddiction.class, RichAuth.class,
            CSCManager.class, ChileafAndroidBridge.class, BluetoothLeScannerCompat.class,
            Sdk.class, Payment.class, PaymentManager.class};

    public static void reset() {
        for (Class<?> cls : SINGLETONS) {
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                // A static Context or another listed singleton held by one would outlive its test too.
                boolean held = field.getType() == cls || Context.class.isAssignableFrom(field.getType())
                        || Arrays.asList(SINGLETONS).contains(field.getType());
                // Final fields are skipped because Field.set cannot write a static final field
                // even after setAccessible.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && held) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        // Rethrown unchecked so a test fails in its setup rather than running on
                        // stale state.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private Singletons() {
    }
}
