/*
 * Shows the application records stored in the DAO session's GRApplication table and marks each one
 * installed or not by matching its package name against the user apps found on the device. Taps on
 * rows whose app is not installed open that package's store listing. Both lists are reloaded on
 * resume and on every package added, install or removed broadcast, and then the adapter redraws.
 * Back either finishes at once or, when the launching intent asked for a Next button, asks whether
 * to delete every stored record first; Next returns RESULT_OK. A native ad is requested for the
 * container, with a banner fallback on load error and a hidden container on failure.
 */
package com.zenvira.tellalix.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.greenrobot.GRApplication;
import com.zenvira.tellalix.widget.CustomTextButton;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.dialog.MessageDialog;
import app.logging.AdAnalytics;
import app.ui.BaseMenuActivity;
import app.util.AdContainerHelper;
import app.util.InstalledAppsLister;
import ads.mediation.AdManager;
import ads.mediation.NativeAdCallback;

import java.util.ArrayList;
import java.util.List;

public class InstallApplicationsActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener, NativeAdCallback {


    /**
     * Kept as a field so the Yes and No handlers can dismiss it; it is also passed back into
     * AppUtils.createDialog on each Back press.
     */
    public MessageDialog exitDialog;

    public LinearLayout adContainer;

    /**
     * showAdOnBack comes from the "requiredADOnBack" extra and makes loadAds set the App refresh
     * flag. canExitWithoutNext is the inverse of "canShowNextButton": when it is true, Back
     * finishes with no dialog.
     */
    public boolean showAdOnBack, canExitWithoutNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_install_apps);
        adContainer = findViewById(R.id.adamplify_container);

        boolean showNextButton = getIntent().getBooleanExtra("canShowNextButton", false);
        showAdOnBack = getIntent().getBooleanExtra("requiredADOnBack", false);
        canExitWithoutNext = !showNextButton;

        setTitle2(getString(R.string.install_applications));
        setSubtitle(App.currentLabel);
        setupBackButton();

        ListView listView = (ListView) findViewById(R.id.app_list);
        Button nextButton = (AppCompatButton) findViewById(R.id.btn_next);
        // The Next listener is only attached when the button is made visible, so without the extra
        // the button keeps its layout visibility and gets no handler.
        if(showNextButton) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(view -> onNextClicked(view));
        }

        // Both lists must be non-null before the adapter is set, because getCount reads
        // installedApps.size(); the empty list is replaced with the database rows in onResume.
        installedApps = new ArrayList<>();
        foundApps = InstalledAppsLister.getInstalledUserApps(0);

        appListAdapter = new AppListAdapter();
        listView.setAdapter(appListAdapter);
        listView.setOnItemClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // Registered here and unregistered in onDestroy, so package changes also trigger
        // refreshApplications while the activity is paused but not yet destroyed.
        registerReceiver(packageReceiver, intentFilter);

        loadAds();

        AdAnalytics.logEvent("applications_installed_total");
    }

    private void onNextClicked(View view) {

        AdAnalytics.logEvent("applications_installed_next");
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }


    private void onExitClicked(View view) {
        AppUtils.dismissDialog(exitDialog);
        finish();
    }

    /**
     * Yes deletes every GRApplication row rather than uninstalling anything, then finishes without
     * setting a result.
     */
    private void onUninstallAllClicked(View view) {
        AppUtils.dismissDialog(exitDialog);
        App.getInstance().daoSession.getGRApplicationDao().deleteAll();
        finish();
    }

    /**
     * marks adShow
     * **/
    public final void markAdShown(){
        App.getInstance().needsRefresh = true;
    }


    /**
     * Runs only when AdManager reports ads available. The container is cleared first so a repeated
     * call does not stack views. The ad can come back directly as a view or later through the
     * NativeAdCallback methods below, since this activity is passed as the callback.
     */
    public final void loadAds() {
        if(AdManager.getInstance().isAvailable()){
            AdContainerHelper.clearContainer(adContainer);

            if(showAdOnBack){
                markAdShown();
            }

            String placementName = getAdPlacementKey();

            ViewGroup bannerView;

            bannerView = AdManager.getInstance().loadNativeBanner(this, placementName, this);

            if(bannerView != null){
                addAdView(bannerView);
            }
        }
    }


    /**
     * Binds headline, body and icon into the small ad layout before setNativeAd, then hands the
     * finished view to addAdView like every other ad view.
     */
    public final void populateNativeAd(UnifiedNativeAd nativeAd){
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_adamplify_small, null);

        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_description));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space in the layout, while a missing icon below uses GONE
            // and collapses.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }


        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }



        // Called after every asset view has been set and filled, so the ad object is attached to a
        // fully bound view.
        adView.setNativeAd(nativeAd);

        addAdView(adView);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {

        // Uses the same placement key as loading and attaching, so the ad for this screen is
        // released before the receiver goes away.
        AdManager.getInstance().releaseAd(getAdPlacementKey());

        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Picks up installs and removals that happened while the screen was hidden, for example
        // after returning from a store listing.
        refreshApplications();
    }

    /**
     * Rows come from installedApps through getInstalledApps, and a row's position doubles as its
     * id.
     */
    public class AppListAdapter extends BaseAdapter {
        public LayoutInflater inflater;


        public AppListAdapter() {

            inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return getInstalledApps().size();
        }


        @Override
        public GRApplication getItem(int position) {
            return (GRApplication) getInstalledApps().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Both row handlers pass a null parent to onItemClick, which is safe because onItemClick
         * never reads it.
         */
        private void onLayoutClicked(int position, View view) {
            onItemClick(null, view, position, getItemId(position));
        }

        private void onInstallButtonClicked(int position, View view) {
            onItemClick(null, view, position, getItemId(position));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View cv = convertView;

            if (cv == null) {
                cv = inflater.inflate(R.layout.list_item_monitored_app, null);

            }

            TextView txt_name = (AppCompatTextView) cv.findViewById(R.id.txt_name);

            CustomTextButton btn_install = (CustomTextButton) cv.findViewById(R.id.btn_install);
            LinearLayout layout = (LinearLayout) cv.findViewById(R.id.layout);

            GRApplication app = getItem(position);

            txt_name.setText(app.getAppName());

            // The app counts as installed when it is among the packages found on the device
            boolean installed = false;
            // Linear scan over every found package for each row drawn; the loop stops at the first
            // package-name match.
            for (int i = 0; i < getFoundApps().size(); i++) {
                if (((GRApplication) getFoundApps().get(i)).getPkgName().equals(app.getPkgName())) {
                    installed = true;
                    break;
                }
            }

            // The entity's flag is only written when it differs from the value just computed.
            if (app.getInstalled() != installed) {
                app.setInstalled(installed);
            }

            // The button background reflects the computed state, so an app installed while the
            // list is open changes drawable after the next refresh.
            btn_install.setBackgroundResource(installed ? R.drawable.button_lapse : R.drawable.button_install);


            // setOnClickListener also makes a view clickable again, which undoes
            // setClickable(false) left on a recycled row. In the installed branch the old listener
            // stays, but the non-clickable views no longer fire it on tap.
            if (!installed) {
                final int fPos = position;
                layout.setOnClickListener(v -> onLayoutClicked(fPos, v));
                btn_install.setOnClickListener(v -> onInstallButtonClicked(fPos, v));

            } else {
                layout.setClickable(false);
                btn_install.setClickable(false);
            }

            return cv;
        }

    }


    /**
     * broadcasts
     */

    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshApplications();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // Guards against a position from a list that was replaced by refreshApplications after the
        // row was drawn.
        if (position >= installedApps.size()) {
            return;
        }

        GRApplication app = installedApps.get(position);
        final String pkgName = app.getPkgName();

        AppUtils.openStoreListing(this, pkgName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; only other keys reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(canExitWithoutNext){
                finish();

                return true;
            }

            // The dialog cannot be cancelled, so the user must pick Yes (delete all records and
            // finish) or No (just finish).
            exitDialog = AppUtils.createDialog(this, exitDialog);
            exitDialog.applyTextColor(false);
            exitDialog.setCancelable(false);
            exitDialog.setMessageText(getString(R.string.text_remove_apps_on_back));
            exitDialog.setPositiveButton(getString(R.string.yes), v -> onUninstallAllClicked(v));
            exitDialog.setNegativeButton(getString(R.string.no), v -> onExitClicked(v));

            exitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public List<GRApplication> installedApps;
    public ArrayList<GRApplication> foundApps;
    public AppListAdapter appListAdapter;

    /**
     * Both lists are replaced before notifyDataSetChanged, so every redrawn row compares the new
     * records with the new device scan.
     */
    public void refreshApplications() {
        foundApps = InstalledAppsLister.getInstalledUserApps(0);

        installedApps = App.getInstance().daoSession.getGRApplicationDao().loadAll();


        appListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns raw types, which is why the adapter casts each element to GRApplication.
     */
    public List getInstalledApps() {
        return installedApps;
    }

    public ArrayList getFoundApps() {
        return foundApps;
    }

    @Override
    public void onNativeLoaded(Object obj) {
        // A null result and any object that is not a UnifiedNativeAd are ignored, which leaves the
        // container as loadAds left it.
        if(obj == null){
            return;
        }

        if(obj instanceof UnifiedNativeAd){
            populateNativeAd((UnifiedNativeAd) obj);
        }
    }

    @Override
    public void onNativeFailed() {
        // Empties and hides the container so no blank ad space remains.
        Log.v("NativeAdLoader", "onAdDestroy");
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeError(String s, int i) {

        // Fall back to a banner view for this placement
        ViewGroup bannerView;
        String placementName = getAdPlacementKey();

        bannerView = AdManager.getInstance().getBannerView(this, placementName);

        if(bannerView != null){
            addAdView(bannerView);
        }
    }

    public final void addAdView(ViewGroup adView){
        AdContainerHelper.attachAdView(adContainer, adView, getAdPlacementKey());
    }

    @Override
    public String getSourceName() {
        return "InstallApplicationsActivity";
    }

    /**
     * Single key shared by loadAds, the banner fallback, addAdView and the release in onDestroy.
     */
    public final String getAdPlacementKey(){
        return  "Install Applications Screen";
    }
}
