/*
 * Builds a page screen from a url and a title kept in the fragment arguments. It loads the url in
 * a WebView with JavaScript and DOM storage on, and a plain WebViewClient keeps followed links
 * inside the view.
 */
package com.renralix.gamesdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renralix.gamesdk.R;

/**
 * Page viewer shown as an SDK screen over the login screen that opened it; either back control
 * pops it, so the login screen comes back.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The arguments survive recreation of the fragment, which is why onChildCreate reads them back
     * from there.
     */
    public static BaseFragment create(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Url", url);
        bundle.putString("Title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.renralix_game_sdk_webview, container);
        rootView.findViewById(R.id.game_sdk_webview_back).setOnClickListener(this);
        rootView.findViewById(R.id.game_sdk_webview_back_iv).setOnClickListener(this);
        String title = getArguments().getString("Title");
        // A null title keeps the text the layout already has.
        if (title != null) {
            ((TextView) rootView.findViewById(R.id.game_sdk_web_title)).setText(title);
        }
        WebView webView = rootView.findViewById(R.id.webview);
        // With no client set, following a link would hand the url to another app. The default
        // WebViewClient keeps it in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String url = getArguments().getString("Url");
        // A null url leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        popBackStack();
    }
}
