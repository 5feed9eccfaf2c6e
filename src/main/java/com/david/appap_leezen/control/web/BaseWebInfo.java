/*
 * Shows a web page whose title and address come from the intent extras "title" and "url", with an
 * action bar back button that closes the screen. intit has to run first because loadUrl uses the
 * web view it finds.
 */
package com.david.appap_leezen.control.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

import im.delight.android.webview.AdvancedWebView;

public class BaseWebInfo extends ACappActivity implements View.OnClickListener {

    private final String TAG_BTN_BACK = "btn_back";

    private AdvancedWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_web_info);

        intit();

        Bundle bundle = getIntent().getExtras();
        // Reads the extras without a null check, so callers must always pass both "title" and
        // "url".
        String title = bundle.getString("title");
        String url = bundle.getString("url");

        setTitle(title);

        loadUrl(url);

    }

    private void loadUrl(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clicked links load in this same view instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    private void intit() {
        setActionBarItem(R.id.view_login_terms_bar);

        webView = findViewById(R.id.web_login_terms_page);
        // Together with the wide viewport, the page is laid out at its own width and zoomed out to
        // fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        ImageView back = getButBack();
        back.setTag(TAG_BTN_BACK);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        // Finishes the screen when the clicked view's id is im_action_bar_pre.
        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                finish();
                break;
        }

    }
}
