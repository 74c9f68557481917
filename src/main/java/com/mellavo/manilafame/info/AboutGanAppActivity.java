/*
 * Shows a static about screen for the app. The activity sets the toolbar title and a formatted
 * version string, fills a contact text and logs an analytics view. Taps on the two social buttons
 * go to onClick, which opens an ACTION_VIEW intent. For btn_app_ig only, it falls back to a plain
 * web uri when the app-targeted intent has no handler.
 */
package com.mellavo.manilafame.info;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.util.PreferencesWrapper;

public class AboutGanAppActivity extends FirebaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_app);
        // Setup ActionBar
        setupActionBar(true, getString(R.string.navigation_about_ganapp));

        AnalyticsUtils.sendEvent("view_app_detail", "item_name",
                PreferencesWrapper.getEventCode(this));

        ((TextView) findViewById(R.id.tv_version)).setText(String.format(getString(R.string.app_version), "2.7"));
        TextView tvAppUrl = findViewById(R.id.tv_app_url);
        // A transparent highlight means tapping the text shows no selection colour.
        tvAppUrl.setHighlightColor(Color.TRANSPARENT);
        tvAppUrl.setText("contact@mail.example");

        findViewById(R.id.btn_app_fb).setOnClickListener(this);
        findViewById(R.id.btn_app_ig).setOnClickListener(this);
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Stays null except for btn_app_ig, so the fallback branch below never runs for
        // btn_app_fb; if that intent has no handler, the tap does nothing.
        Uri uri = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        switch (view.getId()) {
            case R.id.btn_app_fb:
                intent.setData(Uri.parse("http://www.facebook.com/sampleapp"));
                break;

            case R.id.btn_app_ig:
                intent.setData(Uri.parse("http://instagram.com/_u/sampleapp"));
                // Restricting the package makes the intent resolve only if that one app is
                // installed. Otherwise isIntentAvailable reports false and the fallback uri is
                // opened instead.
                intent.setPackage("com.instagram.android");
                uri = Uri.parse("http://instagram.com/sampleapp");
                break;
        }

        boolean intentAvailable = DeviceUtils.isIntentAvailable(this, intent);
        if(intentAvailable) {
            startActivity(intent);

        } else if (uri != null) {
            // Fallback when the app-targeted intent has no handler; views the plain web uri
            // instead. Only the Instagram button has one.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
