/*
 * Shows a web page full-screen with a title bar and back buttons; create starts it and passes the
 * page address and title as intent extras. onCreate reads these extras and sets up the WebView
 * with JavaScript, DOM storage and media playback that needs no user gesture. Certificate errors
 * are answered with a dialog whose only button cancels the load. hideSystemUI hides the status and
 * navigation bars before the views are wired.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renralix.gamesdk.R;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.DeviceHelper;

public class WebViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "WebViewFragment";

    /**
     * The intent carries no new-task flag, so the context should be an Activity.
     */
    public static void create(Context context, String url, String title) {

        SDKLog.i(TAG,url);

        Intent intent = new Intent();
        intent.putExtra("Url",url);
        intent.putExtra("Title",title);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renralix_game_sdk_webview);
        // Applied right after the layout is set, before any views are looked up.
        hideSystemUI();

        findViewById(R.id.game_sdk_webview_back).setOnClickListener(this);
        findViewById(R.id.game_sdk_webview_back_iv).setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = DeviceHelper.getDisplaySize().x;
        layoutParams.height = DeviceHelper.getDisplaySize().y;

        Intent intent = getIntent();
        String url = intent.getStringExtra("Url");
        String title = intent.getStringExtra("Title");
        // Without a title extra, the layout's own title text stays.
        if (title != null) {
            ((TextView)findViewById(R.id.game_sdk_web_title)).setText(title);
        }

        WebView webView = findViewById(R.id.webview);
        // Other page events use the default WebViewClient handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // The dialog is built through post on the view; choosing cancel calls
                // handler.cancel, which stops the page load.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                        builder.setTitle(getString(R.string.renralix_game_sdk_hint));
                        builder.setMessage(getString(R.string.renralix_game_sdk_ssl_ertificate_error));
                        builder.setNegativeButton(getString(R.string.renralix_game_sdk_cancel),
                                (dialog, which) -> handler.cancel());
                        builder.create().show();
                    }
                });
            }
        });
        // Registered for page scripts under the name InjectedObject; the class declares no methods
        // and does not keep the activity.
        webView.addJavascriptInterface(new InjectedObject(this), "InjectedObject");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setDomStorageEnabled(true);

        // Software layering with a transparent background lets the layout behind the WebView show
        // through.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollContainer(false);

        // The mixed content setting only exists from Android 5.0 on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A missing Url extra leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public class InjectedObject {
        public InjectedObject(Activity activity) {
        }

    }

    private void hideSystemUI() {

        View decorView = getWindow().getDecorView();
        int uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav and status bars
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        //对齐刘海
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edge mode lets the window extend into display cutout areas on Android 9 and
            // later.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_sdk_webview_back ||
                v.getId() == R.id.game_sdk_webview_back_iv) {
            finish();
        }
    }
}
