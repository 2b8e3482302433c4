package com.mibelix.analytics;

public final class R {
    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int zhuzisdk_common_crash_toast = 0x7f0e00fc;
    }
}
