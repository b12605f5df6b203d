package com.zenvira.tellalix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.MessageDialog;

/**
 * Shows a push message about a transfer (the "EXTRA_DATA" extra) over whatever is on screen, and
 * closes with it.
 */
public class TransferSilentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getIntent().getStringExtra("EXTRA_DATA"));
        dialog.setPositiveButton(android.R.string.ok);
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }
}
