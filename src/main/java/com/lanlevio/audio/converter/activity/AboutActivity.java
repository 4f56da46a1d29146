/*
 * Shows the installed version in tv_version and opens PPActivity when tv_privacy is tapped; the
 * action bar's up arrow closes the screen.
 */
package com.lanlevio.audio.converter.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.audio.converter.R;

/** The app's name and version, and the way to the privacy policy. */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If the package info can't be found, tv_version keeps the text from the layout.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        findViewById(R.id.tv_privacy).setOnClickListener(v -> startActivity(new Intent(this, PPActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow arrives as android.R.id.home; finish returns to whichever screen opened
        // this one.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
