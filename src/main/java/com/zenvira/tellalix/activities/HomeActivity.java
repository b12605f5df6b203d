/*
 * Main menu screen: on creation it may prepare an init request once per app session, then on API
 * 23 and up first sends the user to the system write-settings screen and, once that is granted,
 * asks for the runtime permissions AppUtils lists. Permission results re-ask only for denied
 * permissions that still allow a rationale, clear the pending-permission flag and load contacts
 * when granted. Button handlers set flags on the shared App and route to feedback, type selection,
 * network selection or pending-transfer screens.
 */
package com.zenvira.tellalix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.greenrobot.GRApplication;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity extends BaseMenuActivity implements ApiRequest.ApiCallback {

    /**
     * Holds the init request; its callback is cleared whenever it is replaced or finishes.
     */
    public ApiRequest initTask;
    public CheckBox legacyModeCheckBox;


    public void onBackPressed() {
        super.onBackPressed();
    }

    // ui
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        setTitle2(this.getString(R.string.title_activity_home));

        ImageButton smsButton, contactButton, breakingNewsButton, otherButton;

        this.findViewById(R.id.backup_restore_button).setVisibility(View.INVISIBLE);


        legacyModeCheckBox = (CheckBox) this.findViewById(R.id.chkLegacyMode);

        // startInitTask sets retryCount to 1, so later creations in the same session skip it.
        if (App.getInstance().retryCount != 1) {
            this.startInitTask();
        }

        smsButton = (ImageButton) this.findViewById(R.id.sms_button);
        contactButton = (ImageButton) this.findViewById(R.id.contacts_button);
        breakingNewsButton = (ImageButton) this.findViewById(R.id.braeking_news_button);
        otherButton = (ImageButton) this.findViewById(R.id.btnBackupRestore);

        // Below API 23 no permissions are requested from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Write-settings comes first; storage permissions are asked in onActivityResult once
            // it is granted.
            if (!Settings.System.canWrite(this)) {
                requestWriteSettings();
            } else {
                requestStoragePermissions();
            }
        }

    }

    @Override
    public void onRequestFinished(ApiRequest result) {


        // The result is not inspected; the reference is only dropped.
        if (this.initTask != null) {
            this.initTask.callback = null;
            this.initTask = null;
        }
    }

    public void onBackupRestoreClicked(View clickedView) {
        Toast.makeText(this, "Cloud flag disabled", Toast.LENGTH_LONG).show();
    }


    public void onTransferDataClicked(View clickedView) {
        App app = App.getInstance();
        app.paused = false;
        boolean legacyMode = legacyModeCheckBox.isChecked();
        // syncing mirrors the checkbox, and the mode is written to the permission store whose
        // content FeedbackActivity may send.
        app.syncing = legacyMode;// if legacy mode then true
        app.permissionStore.write("legacy mode = " + legacyMode);
        long installedCount = GRApplication.getInstalledCount(App.getInstance().daoSession);
        // Any installed count above zero goes to AskPendingCTActivity whatever the mode; otherwise
        // non-legacy goes to type selection and legacy to network selection.
        if(installedCount > 0) {
            Intent intent = new Intent(App.getContext(), AskPendingCTActivity.class);
            startActivity(intent);
        }
        else if (!legacyMode)
        {
            Intent intent = new Intent(App.getContext(), TypeSelectionActivity.class);
            startActivity(intent);
        }
        else
        {
            startActivity(new Intent(App.getContext(), NetworkSelectionActivity.class));
        }

    }

    public void onInsuranceRegClicked(View clickedView) {
        // Sets paused to true, unlike onTransferDataClicked, which sets it to false before the
        // same type-selection screen.
        App.getInstance().paused = true;

        Intent intent = new Intent(App.getContext(), TypeSelectionActivity.class);

        startActivity(intent);
    }

    public void onGiveFeedbackClicked(View clickedView) {
        Intent intent = new Intent(App.getContext(), FeedbackActivity.class);
        // This extra appears as the Source line of the feedback text.
        intent.putExtra("source", "HomeActivity");
        startActivity(intent);
    }


    public final void logPermissionState() {
        boolean writeGranted = PermissionUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isReadGranted = PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        Log.v("permission", "write = " + writeGranted);
        Log.v("permission", "read = " + isReadGranted);
        // checkStoragePermission itself requests write permission with code 1 when not granted.
        Log.v("permission", "isStoragePermissionGranted = " + this.checkStoragePermission());

    }

    public final void startInitTask() {

        if (this.initTask != null) {
            this.initTask.callback = null;
            this.initTask = null;
        }
        this.initTask = new ApiRequest(TransferConfig.permissionAdsUrl);

        this.initTask.callback = HomeActivity.this;
        // Marks the request as made for this session before any reply.
        App.getInstance().retryCount = 1;
    }


    public void requestWriteSettings() {
        if (!Settings.System.canWrite(this)) {

            // Code 123 is matched in onActivityResult.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())),
                    123);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Refusing write-settings closes this screen.
                if (!Settings.System.canWrite(this)) {
                    App.showToastMessage("unable to perform");
                    this.finish();
                } else {
                    requestStoragePermissions();
                }
            }
        }
    }

    public final void requestStoragePermissions() {

        ArrayList<String> list = new ArrayList<>();
        String[] permissions = AppUtils.getAllPermissions();
        List<String> permissionsList = Arrays.asList(permissions);
        list.addAll(permissionsList);

        // Only permissions not yet granted are requested, under code 12, which
        // onRequestPermissionsResult handles.
        list = PermissionUtils.getUngrantedPermissions(this, list);

        if (list.size() > 0) {
            ActivityCompat.requestPermissions(HomeActivity.this, list.toArray(new String[list.size()]), 12);
        }
    }

    public String getSourceName() {
        return "HomeActivity";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> list;

        if (requestCode == 12) {

            list = new ArrayList<>();
            if (grantResults.length > 0) {
                // Bounded by both arrays, so an empty grantResults, as in an interrupted request,
                // finds nothing denied.
                for (int index = 0; index < permissions.length && index < grantResults.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        list.add(permissions[index]);
                    }
                }
            }

            if (list.size() > 0) {

                // Drops denied permissions without a rationale; jk-- offsets the shift, e.g.
                // removing A from [A, B] moves B to index 0, and jk returns to 0.
                for (int jk = 0; jk < list.size(); jk++) {

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, list.get(jk));
                    if (!showRationale) {
                        list.remove(jk);
                        jk--;
                    }

                }
                // Re-asking with code 12 brings results back here, so this can repeat while
                // rationales remain.
                if (list.size() > 0)
                    ActivityCompat.requestPermissions(HomeActivity.this, list.toArray(new String[list.size()]), 12);
                else {
                    Toast toast = Toast.makeText(getApplicationContext(), "not able to perform tasks", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            // Runs on every code-12 result, whatever was granted.
            App.getInstance().settingsManager.setPermissionRequestPending(false);
            boolean contactsGranted = PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_CONTACTS);
            if (contactsGranted) {
                App.getInstance().loadContacts();
            }
            logPermissionState();
        }
    }

    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("permission", "Permission is granted");
                return true;
            } else {


                Log.v("permission", "Permission is revoked");
                // Results for code 1 fall outside the code-12 branch of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("permission", "Permission is granted");
            return true;
        }
    }
}
