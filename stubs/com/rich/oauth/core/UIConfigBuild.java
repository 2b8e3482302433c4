package com.rich.oauth.core;

import android.view.View;

/**
 * Stand-in for the one-tap login SDK's auth page settings (the SDK can't be had here; see
 * RichAuth). The plain page keeps what it shows: the custom content, the number, login button and
 * agreement rows at their offsets (dp), the window size and theme; colours, text sizes and the
 * agreement page's navigation bar are taken and not used.
 */
public class UIConfigBuild {
    View contentView;
    int numberColor;
    int numFieldOffsetY;
    int loginBtnBg;
    String loginBtnText = "";
    int loginBtnTextColor;
    int loginBtnWidth = -1;
    int loginBtnHeight = -1;
    int logBtnOffsetY;
    boolean protocolSelected;
    String checkTipText = "";
    String privacyContentText = "";
    int privacyOffsetY;
    boolean windowMode;
    int windowWidth = -1;
    int windowHeight = -1;
    int windowThemeId;
    boolean autoClose = true;

    public static class Builder {
        private final UIConfigBuild config = new UIConfigBuild();

        public Builder setAuthContentView(View view) { config.contentView = view; return this; }
        public Builder setStatusBar(int color, boolean darkText) { return this; }
        public Builder setFitsSystemWindows(boolean fits) { return this; }
        public Builder setNumberColor(int color) { config.numberColor = color; return this; }
        public Builder setNumberSize(int size, boolean bold) { return this; }
        public Builder setNumberOffsetX(int x) { return this; }
        public Builder setNumFieldOffsetY(int y) { config.numFieldOffsetY = y; return this; }
        public Builder setLoginBtnBg(int drawableId) { config.loginBtnBg = drawableId; return this; }
        public Builder setLoginBtnText(String text) { config.loginBtnText = text; return this; }
        public Builder setLoginBtnTextSize(int size) { return this; }
        public Builder setLoginBtnTextBold(boolean bold) { return this; }
        public Builder setLoginBtnWidth(int width) { config.loginBtnWidth = width; return this; }
        public Builder setLoginBtnHight(int height) { config.loginBtnHeight = height; return this; }
        public Builder setLoginBtnTextColor(int color) { config.loginBtnTextColor = color; return this; }
        public Builder setLogBtnOffsetY(int y) { config.logBtnOffsetY = y; return this; }
        public Builder setLogBtnMarginLeft(int margin) { return this; }
        public Builder setLogBtnMarginRight(int margin) { return this; }
        public Builder setProtocolSelected(boolean selected) { config.protocolSelected = selected; return this; }
        public Builder setCheckTipText(String text) { config.checkTipText = text; return this; }
        public Builder setProtocol(String name, String url) { return this; }
        public Builder setSecondProtocol(String name, String url) { return this; }
        public Builder setPrivacyContentText(String text) { config.privacyContentText = text; return this; }
        public Builder setPrivacyBookSymbol(boolean bookSymbol) { return this; }
        public Builder setPrivacyAnimationBoolean(boolean animation) { return this; }
        public Builder setPrivacyColor(int privacyColor, int otherColor) { return this; }
        public Builder setPrivacyOffsetY(int y) { config.privacyOffsetY = y; return this; }
        public Builder setPrivacyMarginLeft(int margin) { return this; }
        public Builder setPrivacyMarginRight(int margin) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setClauseBaseColor(int color) { return this; }
        public Builder setClauseColor(int color) { return this; }
        public Builder setIsGravityCenter(boolean center) { return this; }
        public Builder setCheckBoxLocation(int location) { return this; }
        public Builder setCheckBoxImageWidth(int width) { return this; }
        public Builder setCheckBoxImageheight(int height) { return this; }
        public Builder setPrivacyNavBgColor(int color) { return this; }
        public Builder setPrivacyNavTextColor(int color) { return this; }
        public Builder setPrivacyNavTextSize(int size) { return this; }
        public Builder setPrivacyNavReturnBackClauseLayoutResID(int layoutId) { return this; }
        public Builder setAuthPageWindowMode(boolean windowMode) { config.windowMode = windowMode; return this; }
        public Builder setAuthPageWindowWith(int width) { config.windowWidth = width; return this; }
        public Builder setAuthPageWindowHight(int height) { config.windowHeight = height; return this; }
        public Builder setAuthPageWindowOffsetX(int x) { return this; }
        public Builder setAuthPageWindowOffsetY(int y) { return this; }
        public Builder setAuthPageWindowThemeId(int themeId) { config.windowThemeId = themeId; return this; }
        public Builder setAuthPageWindowBottom(int bottom) { return this; }
        public Builder setBackButton(boolean show) { return this; }
        public Builder setAutoClosAuthPage(boolean autoClose) { config.autoClose = autoClose; return this; }
        public Builder setAppLanguageType(int type) { return this; }

        public UIConfigBuild build() {
            return config;
        }
    }
}
