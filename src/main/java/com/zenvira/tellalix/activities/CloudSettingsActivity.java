package com.zenvira.tellalix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.R;

import app.ui.BaseMenuActivity;
import app.ui.BaseFragment;

/**
 * Hosts a BaseFragment in the content area. Closes whenever "stop_operation" is broadcast.
 */
public class CloudSettingsActivity extends BaseMenuActivity
{
    /**
     * Create a broadcast reciever for when close activity is received
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_settings);
        // Registered here and unregistered in onDestroy, so this pair must stay together.
        LocalBroadcastManager.getInstance(CloudSettingsActivity.this).registerReceiver(stopReceiver, new IntentFilter("stop_operation"));
        setTitle2("Cloud Settings");
        setupBackButton();
        BaseFragment fragment = new BaseFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    public void onClick(View v) {
        startActivity(new Intent(this, CloudAccountUpdate.class));
    }


    @Override
    public String getSourceName() {
        return("CloudSettingsActivity");
    }

}
