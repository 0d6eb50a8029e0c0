/*
 * Shows the page in the "url" extra in an in-app WebView with JavaScript on, titled by the "title"
 * extra.
 */
package com.quamelia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

public class WebViewActivity extends AppCompatActivity {

    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Binding must follow setContentView, since ButterKnife looks webView up in the inflated
        // layout.
        ButterKnife.bind(this);

        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        webView.getSettings().setJavaScriptEnabled(true);
        // Keep links inside the app
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
