/*
 * Entry screen that offers login or sign-up. It stays open under those screens and closes itself
 * when a "finish_activity" local broadcast arrives, which CloudLoginActivity sends after a
 * successful login.
 */
package com.zenvira.tellalix.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvira.tellalix.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CloudLoginSignupActivity extends Activity {

    public TextView headingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_login_signup);

        headingText = (TextView) findViewById(R.id.headingText);

        // The heading text is filled in below, but the view stays hidden.
        headingText.setVisibility(View.GONE);

        String protect = getString(R.string.protect_device);
        String description = getString(R.string.protect_device_description);

        headingText.setText(protect + "\n" + description);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity does.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
    }

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * Shared click handler for the two buttons; any other view does nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.loginBtn) {
            startActivity(new Intent(this, CloudLoginActivity.class));
        } else if (view.getId() == R.id.signupBtn) {
            startActivity(new Intent(this, CloudSignupActivity.class));
        }
    }
}
