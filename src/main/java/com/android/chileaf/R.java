package com.android.chileaf;

public final class R {
    private R() {}
    public static final class string {
        public static final int app_name = 2131361800;
        private string() {}
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification_Title = 2131427332;
        private style() {}
    }
}
