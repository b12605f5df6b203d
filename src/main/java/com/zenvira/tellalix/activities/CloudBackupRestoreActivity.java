/*
 * Hub screen for the cloud feature that sends the user on to the backup or restore screens after a
 * series of checks. onCreate sends a user with no login token to the login screen, cancels the
 * scheduled notification through ScheduleBackupReceiver when launched from it, and shows the
 * sandbox host when Endpoints is enabled. onBackupClicked and onRestoreClicked apply license,
 * charge, network and purchase-mode checks, then startBackup or startRestore choose the next
 * activity from device preferences.
 */
package com.zenvira.tellalix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.backuprestore.ScheduleBackupReceiver;
import com.zenvira.tellalix.R;

import app.ui.BaseMenuActivity;
import app.config.Endpoints;
import app.model.Options;
import app.util.BatteryUtils;
import app.util.DeviceInfo;
import app.util.CloudSession;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.PurchaseMode;

public class CloudBackupRestoreActivity extends BaseMenuActivity {
    public ProgressDialog progressDialog;
    public boolean fromNotification;

    /**
     * Refused while App.connected shows a backup is running; otherwise the same purchase-mode
     * checks as the backup screen apply: Option2 needs the network and confirms test mode, and
     * Option1 needs logging, before startRestore runs.
     */
    public void onRestoreClicked(final View view) {
        if (App.getInstance().connected) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.restore_warning));
            return;
        }
        String mode = PurchaseMode.getMode();
        Options networkStatus = DeviceInfo.getNetworkStatus(this);
        if (mode.equals("Option2")) {
            if (!networkStatus.enabled) {
                DialogUtils.showMessageDialog(this, "", getString(R.string.network_unavailable));
                return;
            } else if (networkStatus.testMode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.test_mode));
                builder.setMessage(getString(R.string.test_mode_message));
                builder.setPositiveButton(getString(R.string.continue_restore), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        CloudBackupRestoreActivity.this.startRestore(view);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.create().show();
                return;
            }
        } else if (mode.equals("Option1") && !networkStatus.logging) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.test_mode_unavailable));
            return;
        }
        startRestore(view);
    }


    /**
     * While App.loading is set, only the license error is shown. When the screen was opened from
     * the schedule notification and the purchase mode requires charging, a phone without adequate
     * power gets a charge-required message instead of a backup.
     */
    public void onBackupClicked(View view) {
        if (App.getInstance().loading) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.license_error));
            return;
        }
        if (fromNotification) {
            App.getInstance().permissionStore.log("fromSchedulenotification.");
            if (PurchaseMode.isChargeRequired() && !BatteryUtils.isPowerOk(this)) {
                App.getInstance().permissionStore.log("fromSchedulenotification but phone isn't charged.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.charge_required));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
        }
        startBackup(view);
    }

    @Override
    public void onSettingsClicked(View view) {
        startActivity(new Intent(this, CloudSettingsActivity.class));
    }

    /**
     * Opens the first unmet requirement in order: device protection, then storage expiry, then
     * reactivation, and only then CloudBackupActivity. The button is disabled during the check and
     * re-enabled after each startActivity; only the protection branch also finishes this screen.
     */
    public void startBackup(View view) {
        view.setEnabled(false);
        if (!DevicePrefs.isProtected()) {
            startActivity(new Intent(getApplicationContext(), CloudProtectDeviceActivity.class));
            view.setEnabled(true);
            finish();
        } else if (DevicePrefs.isStorageExpired()) {
            startActivity(new Intent(this, CloudSubscriptionUpgarde.class));
            view.setEnabled(true);
        } else if (DevicePrefs.needsReactivation()) {
            startActivity(new Intent(this, CloudSubscriptionReactivate.class));
            view.setEnabled(true);
        } else {
            startActivity(new Intent(this, CloudBackupActivity.class));
            view.setEnabled(true);
        }
    }
    /**
     * Without a device chosen for restore the user first picks one in CloudDeviceActivity;
     * otherwise CloudRestoreActivity opens.
     */
    public void startRestore(View view) {
        view.setEnabled(false);
        if (!DevicePrefs.isSelectedForRestore()) {
            startActivity(new Intent(getApplicationContext(), CloudDeviceActivity.class));
            view.setEnabled(true);
        } else {
            startActivity(new Intent(this, CloudRestoreActivity.class));
            view.setEnabled(true);
        }
    }

    /**
     * Closes this screen whenever a local stop_operation broadcast is sent.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CloudBackupRestoreActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cloud_backup_restore);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.stopReceiver, new IntentFilter("stop_operation"));
        Handler handler = new Handler();
        setTitle2(getString(R.string.cloud_restore));
        hideMenuButton();
        setupBackButton();
        Button button = (Button) findViewById(R.id.btnPurchase);
        // Read again by onBackupClicked to decide whether the charge check applies.
        this.fromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (this.fromNotification) {
            ScheduleBackupReceiver.cancelRestoreNotification(this);
        }
        if (DevicePrefs.hasPurchase()) {
            restorePurchases();
        }
        // Sandbox builds show the target host so they are not mistaken for production.
        if (Endpoints.isEnabled()) {
            findViewById(R.id.sandboxText).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sandboxText)).setText("Sandbox build\n" + Endpoints.getHost2());
        }
        // The cloud needs an account: without a login the user logs in or signs up first.
        if (CloudSession.getUserToken().isEmpty()) {
            startActivity(new Intent(this, CloudLoginSignupActivity.class));
            // Finishing keeps this screen from staying under the login screen.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.stopReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is ignored while progressDialog is showing, so the user cannot leave
        // mid-operation.
        if (i == 4) {
            ProgressDialog progressDialog = this.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                return true;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getSourceName() {
        return "CloudBackupRestoreActivity";
    }
}
