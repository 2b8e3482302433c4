package com.cmic.gen.sdk.view;

import android.app.Activity;
import android.os.Bundle;

import com.rich.oauth.core.RichAuth;

/**
 * Stand-in for the carrier SDK's one-tap auth page (the SDK can't be had here). The page is laid
 * out by the RichAuth stand-in from the settings its login call was given.
 */
public class GenLoginAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RichAuth.getInstance().showPage(this);
    }

    @Override
    public void onBackPressed() {
        RichAuth.getInstance().onPageBack(this);
    }
}
