/*
 * Shows the pending-actions screen. Three buttons let the user discard the stored pending
 * applications, close the screen until later, or open the install screen. A native ad fills
 * adContainer, and a three-step tap-target tutorial points at the buttons. initAds either shows
 * the ad at once or waits for the ad SDK's init broadcast through initReceiver. Once loading
 * starts, onNativeLoaded, onNativeFailed and onNativeError fill or hide the container. Coming back
 * from the install screen with request code 1221 calls refreshAds, which can show an interstitial
 * through onLoaded. The tutorial is rebuilt after each finish or cancel so the info icon can
 * replay it.
 */
package com.zenvira.tellalix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.greenrobot.GRApplication;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.dialog.MessageDialog;
import app.logging.AdAnalytics;
import app.ui.BaseMenuActivity;
import app.util.AdContainerHelper;
import app.util.SnackbarUtils;
import ads.mediation.AdManager;
import ads.mediation.AdRequestCallback;
import ads.mediation.InitStatusBroadcaster;
import ads.mediation.NativeAdCallback;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * AdManager calls back into the activity through the three implemented interfaces, and the same
 * object also handles the button clicks.
 */
public class AskPendingCTActivity extends BaseMenuActivity
        implements NativeAdCallback, View.OnClickListener, AdRequestCallback {
    public LinearLayout adContainer;
    public AppCompatButton discardButton;
    public AppCompatButton remindLaterButton;
    public AppCompatButton installButton;
    public TapTargetSequence tutorialSequence;
    /**
     * True from showTutorialSequence starting the sequence until it finishes, is cancelled or Back
     * is pressed; while true, a second start is ignored.
     */
    public boolean tutorialShowing;
    /**
     * Non-null only while the screen waits for the ad SDK init broadcast; showAdGroup and
     * onDestroy unregister it and set it to null.
     */
    public InitStatusBroadcaster adLoader;
    public BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logAdRequest("onReceive");
            if (intent != null) {
                if (intent != null) {
                    if (InitStatusBroadcaster.isInitAction(intent.getAction())) {
                        // A missing extra counts as false, so the SDK is initialized again while
                        // the receiver stays registered, and the screen waits for the next
                        // broadcast.
                        boolean status = intent.getBooleanExtra("initialize-status", false);
                        logAdRequest("loading status  = " + status);
                        if (status) {
                            showAdGroup();
                        } else {
                            AdManager.getInstance()
                                    .initialize(AskPendingCTActivity.this);
                        }
                    }
                }
            }
        }
    };
    /**
     * Passed back into AppUtils.createDialog on every discard click.
     */
    public MessageDialog confirmDialog;

    private void onHelpClicked(View v) {
        showTutorialSequence();
    }

    /**
     * getScreenName is passed along with the view and the container.
     */
    public final void addAdView(ViewGroup adView) {
        AdContainerHelper.attachAdView(this.adContainer, adView, this.getScreenName());
    }

    /**
     * Only acts while the tutorial is showing. It builds a fresh sequence after cancelling, so the
     * next help tap starts again from the first target.
     */
    public final void cancelTutorial() {
        if (tutorialShowing) {
            tutorialShowing = false;
            if (tutorialSequence != null) {
                tutorialSequence.cancel();
                buildTutorial();
            }
        }
    }

    public final void closeScreen() {
        AskPendingCTActivity.this.finish();
    }

    /**
     * A null ad and any type other than UnifiedNativeAd are ignored, so the container keeps
     * whatever it already shows.
     */
    @Override
    public void onNativeLoaded(Object ad) {
        if (ad == null) {
            return;
        }

        if (ad instanceof UnifiedNativeAd) {
            this.showNativeAd((UnifiedNativeAd) ad);
        }
    }

    /**
     * Does nothing when ads are unavailable. Otherwise it empties the container and marks a
     * refresh. It then shows ads at once if the SDK is ready, only listens for the init broadcast
     * if the SDK is loading, or starts initialization and listens.
     */
    public final void initAds() {
        if (AdManager.getInstance()
                .isAvailable()) {
            AdContainerHelper.clearContainer(adContainer);
            markAdPending();

            if (AdManager.getInstance()
                    .isReady()) {
                showAdGroup();
            } else if (AdManager.getInstance()
                    .isLoading()) {
                adLoader = new InitStatusBroadcaster(initReceiver);
            } else {
                AdManager.getInstance()
                        .initialize(this);
                adLoader = new InitStatusBroadcaster(initReceiver);
            }
        }
    }

    /**
     * Unregisters the init receiver first, so a later broadcast cannot call this method again; a
     * null banner adds nothing.
     */
    public final void showAdGroup() {
        if (adLoader != null) {
            adLoader.unregister(initReceiver);
            adLoader = null;
        }

        ViewGroup adView = AdManager.getInstance()
                .loadNativeBanner(this, getScreenName(), this);
        if (adView != null) {
            addAdView(adView);
        }
    }

    public final void showNativeAd(UnifiedNativeAd nativeAd) {
        UnifiedNativeAdView adView =
                (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_native_unified, null);

        // Set the views

        adView.setHeadlineView(adView.findViewById(R.id.unified_title_view));
        adView.setBodyView(adView.findViewById(R.id.unified_body_view));
        adView.setIconView(adView.findViewById(R.id.unified_ad_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body is made INVISIBLE and keeps its space in the layout, while a missing icon
        // below is made GONE and frees its space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView()
                    .setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView()
                    .setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView()
                    .setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon()
                            .getDrawable());
            adView.getIconView()
                    .setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        addAdView(adView);
    }

    /**
     * Builds three targets in this order: the install button, the remind-later button and the
     * discard button (buttonAddToPlaylist, buttonFilterWhileWaiting and buttonReadTaskTime, as
     * wired in onCreate). Each target has an empty title and a help string. The sequence is stored
     * but not started.
     */
    public final void buildTutorial() {
        TapTargetSequence sequence = new TapTargetSequence(this);
        sequence.targets(SnackbarUtils.showMessage(findViewById(R.id.buttonAddToPlaylist), "",
                getString(R.string.tut_section_action_buttons), 60),
                SnackbarUtils.showMessage(findViewById(R.id.buttonFilterWhileWaiting), "",
                        getString(R.string.tut_tasks), 60),
                SnackbarUtils.showMessage(findViewById(R.id.buttonReadTaskTime), "",
                        getString(R.string.tut_take_backup), 60)
        );

        // On finish, the flag is reset and a new sequence is built for the next run; a cancel goes
        // through cancelTutorial, which does the same after cancelling.
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                Log.v("TapTargetView", "onSequenceFinish ");
                tutorialShowing = false;
                buildTutorial();
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                Log.v("TapTargetView", "onSequenceCanceled on " + lastTarget.id());
                cancelTutorial();
            }

            @Override
            public void onSequenceStep(TapTarget target, boolean finish) {
                Log.v("TapTargetView", "Clicked on " + target.id());
            }
        });
        // A cancelled step moves on to the next target, and a tap on the outer circle counts as
        // cancelling that step.
        sequence.continueOnCancel(true);
        sequence.considerOuterCircleCanceled(true);
        this.tutorialSequence = sequence;
    }

    /**
     * Empties and hides the container, so no blank ad area is left on screen.
     */
    @Override
    public void onNativeFailed() {
        Log.v("NativeAdLoader", "onAdDestroy");
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    public final void logAdRequest(String message) {
        Log.v("adRequestTag", "" + message);
    }

    /**
     * Every result dismisses the wait dialog opened by refreshAds; only feature 1 goes on to show
     * the interstitial.
     */
    @Override
    public void onLoaded(int feature) {
        dismissProgress();
        if (feature == 1) {
            AdManager.getInstance()
                    .showInterstitial(this, this.getScreenName());
        }
    }

    /**
     * The flag lives on App, so it outlives this activity; refreshAds reads it.
     */
    public final void markAdPending() {
        if (AdManager.getInstance()
                .isAvailable()) {
            App.getInstance()
                    .needsRefresh = true;
        }
    }

    /**
     * Runs only when markAdPending has set the flag and the SDK is ready. The wait dialog shown
     * here is dismissed in onLoaded or onFailed.
     */
    public final void refreshAds() {
        if (App.getInstance()
                .needsRefresh) {
            if (AdManager.getInstance()
                    .isReady()) {
                showWaitDialogWithMessage();
                AdManager.getInstance()
                        .loadInterstitial(this, this.getScreenName(), this);
            }
        }
    }

    /**
     * With no built sequence, the flag stays false and nothing is shown.
     */
    public final void showTutorialSequence() {
        Log.v("TapTargetView", "showTutorial, isTutorialShowing = " + tutorialShowing);
        if (tutorialShowing) {
            return;
        }

        Log.v("TapTargetView", "sequence is null = " + (tutorialSequence == null));

        if (tutorialSequence != null) {
            tutorialShowing = true;
            tutorialSequence.start();
        }
    }

    @Override
    public void onFailed(int feature) {
        dismissProgress();
    }

    /**
     * When the native ad fails, a banner for the same screen name is tried as a fallback.
     */
    @Override
    public void onNativeError(String errorMessage, int errorCode) {
        ViewGroup adView = AdManager.getInstance()
                .getBannerView(AskPendingCTActivity.this, this.getScreenName());
        if (adView != null) {
            addAdView(adView);
        }
    }

    /**
     * The request code 1221 matches the one onInstallClicked starts the install screen with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning from the install screen
        if (requestCode == 1221) {
            refreshAds();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view identity against the three button fields assigned in onCreate.
     */
    @Override
    public void onClick(View v) {
        if (v == discardButton) {
            this.onDiscardClicked(v);
        } else if (v == remindLaterButton) {
            this.onRemindLaterClicked(v);
        } else if (v == installButton) {
            this.onInstallClicked(v);
        }
    }

    /**
     * The views are looked up before initAds and buildTutorial, which use adContainer and the
     * button ids; the click listeners are attached last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_pending_ct);
        new Handler();
        this.adContainer = findViewById(R.id.native_ad_view);
        this.discardButton = findViewById(R.id.buttonReadTaskTime);
        remindLaterButton = findViewById(R.id.buttonFilterWhileWaiting);
        installButton = findViewById(R.id.buttonAddToPlaylist);
        this.setTitle2(getString(R.string.text_pending_actions));
        setSubtitle(App.currentLabel);
        this.initAds();
        this.showInfoIcon();
        infoIcon.setOnClickListener(this::onHelpClicked);
        this.buildTutorial();
        AdAnalytics.logEvent("pending_actions_screen");
        this.discardButton.setOnClickListener(this);
        this.remindLaterButton.setOnClickListener(this);
        this.installButton.setOnClickListener(this);
    }

    /**
     * Unregisters the init receiver if the screen is still waiting, then releases the ad kept
     * under this screen name.
     */
    @Override
    public void onDestroy() {
        if (adLoader != null) {
            adLoader.unregister(initReceiver);
            adLoader = null;
        }

        AdManager.getInstance()
                .releaseAd(this.getScreenName());

        // Call the super class onDestroy().
        super.onDestroy();
    }

    /**
     * Yes deletes the stored pending applications and closes the screen; No only dismisses the
     * dialog.
     */
    public void onDiscardClicked(View view) {
        AdAnalytics.logEvent("pending_actions_discard");

        confirmDialog = AppUtils.createDialog(this, confirmDialog);
        confirmDialog.applyTextColor(false);
        confirmDialog.setTitle(R.string.annotation_confirm_delete_title);
        confirmDialog.setMessage(R.string.message_delete_pending_app_ct);
        confirmDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(confirmDialog);
                // deleteAll removes every GRApplication row in the shared session.
                App.getInstance().daoSession.getGRApplicationDao().deleteAll();
                closeScreen();
                AskPendingCTActivity.this.finish();
            }
        });

        confirmDialog.setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(confirmDialog);
            }
        });

        confirmDialog.show();
    }

    /**
     * The extra requiredADOnBack is set to true, and the result returns to onActivityResult with
     * request code 1221.
     */
    public void onInstallClicked(View view) {
        AdAnalytics.logEvent("pending_action_installed");

        Intent intent = new Intent(this, InstallApplicationsActivity.class);
        intent.putExtra("requiredADOnBack", true);
        startActivityForResult(intent, 1221);
    }

    /**
     * Back while the tutorial shows only cancels the sequence and leaves the screen open. If the
     * flag is set but no sequence exists, Back finishes the screen like any other Back press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tutorialShowing) {
                tutorialShowing = false;
                if (tutorialSequence != null) {
                    tutorialSequence.cancel();
                    return false;
                }
            }

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only closes the screen; nothing is stored or deleted.
     */
    public void onRemindLaterClicked(View view) {
        AdAnalytics.logEvent("pending_actions_remind_later");
        closeScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        GRApplication.getInstalledCount(App.getInstance().daoSession);
    }

    @Override
    public String getSourceName() {
        return "AskPendingCTActivity";
    }

    /**
     * Used as the placement key when ads are loaded, shown and released for this screen.
     */
    public final String getScreenName() {
        return "Pending Actions Screen";
    }
}
