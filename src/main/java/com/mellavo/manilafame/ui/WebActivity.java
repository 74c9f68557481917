package com.mellavo.manilafame.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;

/**
 * Shows the page of the "url" extra under the title of the EXTRA_TITLE extra, else of "title".
 * Without a url it tells so and closes.
 */
public class WebActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title != null ? title : getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void eventOutput(Event event) {

    }

    @Override
    protected boolean listenToEvent() {
        return false;
    }
}
