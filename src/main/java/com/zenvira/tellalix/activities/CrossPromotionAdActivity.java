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

	public static boolean isAdAvailable() {
		return AdManager.getInstance().isAvailable() && (BuildFlags.isPrimaryBuild() || BuildFlags.isAlternateBuild());
	}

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
		int adType = intent.getIntExtra("adType", 1);
		showAdType(adType);

		binding.closeButton.setOnClickListener(this::onCloseClick);

		if (App.getInstance().initialized){

			if (AppUtils.isMarshmallowOrLater())
				binding.actionButton.setTextAppearance(R.style.TextRegular_Medium_1);
			else
				binding.actionButton.setTextAppearance(getApplicationContext(), R.style.TextRegular_Medium_1);
		}
	}

	public final void showAdType(int adType) {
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
		AdAnalytics.logEvent2("cp_download_press");
		AppUtils.openStoreListing(this, "com.aomatatech.sms.messages.backup.restore.sharing.app");
	}

	private void onFileShareClick(View view) {
		AdAnalytics.logEvent2("cp_download_press");
        AppUtils.openStoreListing(this, "com.aomatatech.datatransferapp.filesharing");
	}

	private void onContactsCleanerClick(View view) {
		AdAnalytics.logEvent2("cp_download_press");
		AppUtils.openStoreListing(this, "com.aomatatech.duplicate.delete.contacts.remover.optmizerapp");
	}

	public final void applyVariant(boolean restoreApp) {
		binding.headerPanel.setVisibility(View.GONE);
		binding.footerPanel.setVisibility(View.VISIBLE);

		binding.rightIcon.setImageResource(R.drawable.ic_jus);
		binding.bottomIcon.setImageResource(R.drawable.ic_jus);

		if (restoreApp) {
		    binding.topIcon.setImageResource(R.drawable.ic_sms_app2);
		    binding.valueText.setText(getString(R.string.free_messages_manager));
		    binding.subtitleText.setText(getString(R.string.messages_backup_restore_sharing));
		    binding.leftIcon.setImageResource(R.drawable.ic_jus_2);
		    binding.fifthRow.setBackgroundResource(R.drawable.ic_jus_bar_orange);
            binding.actionButton.setOnClickListener(this::onRestoreAppClick);
		}
		else {
            binding.topIcon.setImageResource(R.drawable.ic_sms_app3);
            binding.valueText.setText(getString(R.string.create_group));
            binding.subtitleText.setText(getString(R.string.connect_to_send_files));
            binding.leftIcon.setImageResource(R.drawable.ic_jus_3);
            binding.fifthRow.setBackgroundResource(R.drawable.ic_jus_bar_green);
            binding.actionButton.setOnClickListener(this::onFileShareClick);
		}

        binding.titleText.setTextColor(getResources().getColor(R.color.blueOSGradientEnd));
        binding.valueText.setTextColor(getResources().getColor(R.color.blue));
        binding.actionButton.setBackgroundResource(R.drawable.button_jus);
	}

    public final void applyDefaultVariant() {
		binding.headerPanel.setVisibility(View.VISIBLE);
		binding.footerPanel.setVisibility(View.GONE);

		binding.fifthRow.setBackgroundResource(R.drawable.drawable_iconpanel);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.thirdRow, R.color.whiteTransparent);
		binding.shareIcon.setImageResource(R.drawable.promo_image_3);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.fourthRow, R.color.whiteTransparent);
		binding.infoIcon.setImageResource(R.drawable.promo_image_4);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.secondRow, R.color.whiteTransparent);
		binding.arrowIcon.setImageResource(R.drawable.promo_image_2);
		ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.firstRow, R.color.whiteTransparent);
		binding.centerIcon.setImageResource(R.drawable.promo_image_1);

		binding.valueText.setText(getString(R.string.free_herbal_calculator));
		binding.subtitleText.setText(getString(R.string.calculate_the_amount_of_herbs_needed_to_cure_your_diseases));
		binding.leftIcon.setImageResource(R.drawable.ic_jus_1);

		binding.valueText.setTextColor(getResources().getColor(R.color.green));
		binding.titleText.setTextColor(getResources().getColor(R.color.green));
		binding.actionButton.setTextColor(getResources().getColor(R.color.white));
		binding.actionButton.setBackgroundResource(R.drawable.button_jus_1);
		binding.actionButton.setOnClickListener(this::onContactsCleanerClick);
	}
}
