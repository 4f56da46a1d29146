/*
 * Shows the privacy policy page in a WebView, with JavaScript enabled and a transparent background
 * so the layout's own background shows through. The toolbar up arrow finishes the activity.
 */
package com.lanlevio.audio.converter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.audio.converter.R;

public class PPActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pp);
        getSupportActionBar().setTitle("Privacy Policy");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("http://policy.example/privacy-policy.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home is the up arrow enabled in onCreate; it finishes the screen, and super still
        // receives the item.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
