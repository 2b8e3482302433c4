package com.lorritix.chileaf;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name = 2131361800;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification_Title = 2131427332;
  }
}
