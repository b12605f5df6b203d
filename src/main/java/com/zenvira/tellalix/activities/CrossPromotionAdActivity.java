/*
 * Shows a full-screen cross-promotion for one of three other apps, chosen by an integer extra.
 * startPromo launches it with adType, onCreate reads that value (default 1), and showAdType swaps
 * the content panels, texts, images and download-button handler to match. The back button is
 * ignored, so only the close button ends the screen. Each download handler logs the same analytics
 * event and opens a store listing.
 */
package com.zenvira.tellalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.logging.AdAnalytics;
import app.ui.layout.ContentLayoutBinding;
import app.util.BuildFlags;
import app.util.ViewUtils;
import ads.mediation.AdManager;

public class CrossPromotionAdActivity extends AppCompatActivity {
	public ContentLayoutBinding binding;

	/**
	 * True only when the ad manager reports availability and the build is either the primary or
	 * the alternate one.
	 */
	public static boolean isAdAvailable() {
		return AdManager.getInstance().isAvailable() && (BuildFlags.isPrimaryBuild() || BuildFlags.isAlternateBuild());
	}

	/**
	 * Passes the variant as the adType extra: 1 for file sharing, 2 for message restore, 3 for
	 * contact cleanup.
	 */
	public static void startPromo(Activity activity, int adType) {
		Intent intent = new Intent(activity, CrossPromotionAdActivity.class);
		intent.putExtra("adType", adType);
		activity.startActivity(intent);
	}

	public static void startPromo3(Activity activity) {
		startPromo(activity, 3);
	}

	public static void startPromo2(Activity activity) {
		startPromo(activity, 2);
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_content);

		Intent intent = getIntent();
		// A missing extra falls back to 1, the file-sharing variant.
		int adType = intent.getIntExtra("adType", 1);
		showAdType(adType);

		// The close button is the only way out, since onBackPressed does nothing.
		binding.btnClose.setOnClickListener(this::onCloseClick);

		if (App.getInstance().initialized){

			// The single-argument setTextAppearance exists only from API 23; older releases need
			// the Context overload.
			if (AppUtils.isMarshmallowOrLater())
				binding.btnDownloadNow.setTextAppearance(R.style.TextRegular_Medium_1);
			else
				binding.btnDownloadNow.setTextAppearance(getApplicationContext(), R.style.TextRegular_Medium_1);
		}
	}

	public final void showAdType(int adType) {
		// Values other than 1, 2 or 3 apply no variant and leave the layout as it was inflated.
		if (adType == 1) {
			applyVariant(false);
		}
		else if (adType == 2) {
			applyVariant(true);
		}
		else if (adType == 3) {
			applyDefaultVariant();
		}
	}

	@Override
	public void onBackPressed() {
		// Disable exiting by the back button
		return;
	}

	private void onCloseClick(View view) {
		finish();
	}

	private void onRestoreAppClick(View view) {
		// All three download handlers log the same event name, so that event does not tell the
		// variants apart.
		AdAnalytics.logEvent("cp_download_press");
		AppUtils.openStoreListing(this, "com.aomatatech.sms.messages.backup.restore.sharing.app");
	}

	private void onFileShareClick(View view) {
		AdAnalytics.logEvent("cp_download_press");
        AppUtils.openStoreListing(this, "com.aomatatech.datatransferapp.filesharing");
	}

	private void onContactsCleanerClick(View view) {
		AdAnalytics.logEvent("cp_download_press");
		AppUtils.openStoreListing(this, "com.aomatatech.duplicate.delete.contacts.remover.optmizerapp");
	}

	/**
	 * Shows the transfer panel and hides the contact panel. restoreApp chooses between the
	 * message-restore promotion and the file-sharing one, each with its own images, texts, header
	 * and download handler, while the colors and button background below apply to both.
	 */
	public final void applyVariant(boolean restoreApp) {
		binding.adPromotionContactCleanUp.setVisibility(View.GONE);
		binding.adPromotionSmartTransferOrSmsTransfer.setVisibility(View.VISIBLE);

		binding.imageLeftFirework.setImageResource(R.drawable.ic_jus);
		binding.imageRightFirework.setImageResource(R.drawable.ic_jus);

		if (restoreApp) {
		    binding.imagePhone.setImageResource(R.drawable.ic_sms_app2);
		    binding.lblAppName.setText(getString(R.string.free_messages_manager));
		    binding.lblAdDescription.setText(getString(R.string.messages_backup_restore_sharing));
		    binding.imageAppIcon.setImageResource(R.drawable.ic_jus_2);
		    binding.topViewLayout.setBackgroundResource(R.drawable.ic_jus_bar_orange);
            binding.btnDownloadNow.setOnClickListener(this::onRestoreAppClick);
		}
		else {
            binding.imagePhone.setImageResource(R.drawable.ic_sms_app3);
            binding.lblAppName.setText(getString(R.string.create_group));
            binding.lblAdDescription.setText(getString(R.string.connect_to_send_files));
            binding.imageAppIcon.setImageResource(R.drawable.ic_jus_3);
            binding.topViewLayout.setBackgroundResource(R.drawable.ic_jus_bar_green);
            binding.btnDownloadNow.setOnClickListener(this::onFileShareClick);
		}

        binding.lblAd.setTextColor(getResources().getColor(R.color.blueOSGradientEnd));
        binding.lblAppName.setTextColor(getResources().getColor(R.color.blue));
        binding.btnDownloadNow.setBackgroundResource(R.drawable.button_jus);
	}

    /**
     * The counterpart of applyVariant: shows the contact cleanup panel with four feature rows on a
     * translucent white background, each paired with a promo image, and wires the download button
     * to the contact cleaner listing.
     */
    public final void applyDefaultVariant() {
		binding.adPromotionContactCleanUp.setVisibility(View.VISIBLE);
		binding.adPromotionSmartTransferOrSmsTransfer.setVisibility(View.GONE);

		binding.topViewLayout.setBackgroundResource(R.drawable.drawable_iconpanel);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.removeFullContactLayout, R.color.whiteTransparent);
		binding.imgRemoveFullDuplicate.setImageResource(R.drawable.promo_image_3);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.removeIncompleteLayout, R.color.whiteTransparent);
		binding.imgRemoveIncompleteContact.setImageResource(R.drawable.promo_image_4);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.mergeContactLayout, R.color.whiteTransparent);
		binding.imgMergeContact.setImageResource(R.drawable.promo_image_2);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.manualContactLayout, R.color.whiteTransparent);
		binding.imgManualRemove.setImageResource(R.drawable.promo_image_1);

		binding.lblAppName.setText(getString(R.string.free_herbal_calculator));
		binding.lblAdDescription.setText(getString(R.string.calculate_the_amount_of_herbs_needed_to_cure_your_diseases));
		binding.imageAppIcon.setImageResource(R.drawable.ic_jus_1);

		binding.lblAppName.setTextColor(getResources().getColor(R.color.green));
		binding.lblAd.setTextColor(getResources().getColor(R.color.green));
		binding.btnDownloadNow.setTextColor(getResources().getColor(R.color.white));
		binding.btnDownloadNow.setBackgroundResource(R.drawable.button_jus_1);
		binding.btnDownloadNow.setOnClickListener(this::onContactsCleanerClick);
	}
}
