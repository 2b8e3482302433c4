/*
 * Fetches the manifest's channel meta-data through PackageHelper and turns any runtime failure
 * into null, so callers only need to test for null.
 */
package com.selteto.common.channel;

import android.content.Context;

import com.selteto.common.helper.PackageHelper;

/**
 * Reads the channel name the package was built for, from the manifest meta-data "channel".
 * Returns null when the package names none.
 */
public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        try {
            return PackageHelper.getMetaDataStr(context, "channel");
        } catch (RuntimeException e) {
            // the package manager failed
            return null;
        }
    }
}
