/*
 * Shows the available data categories, marks which ones the chosen license level covers, and sends
 * the user on to login or to the transfer screen. onCreate wires the views, loads the products
 * from PurchaseStore, reorders them with sortItems and registers purchaseReceiver for two local
 * broadcasts. onResume and the receiver call refreshView, which builds a fresh LicenseAdapter and
 * switches between the licensed and unlicensed panels. The selectedLevel string, changed by the
 * segmented group or by swipes, is read by isSkuAllowed and getVersionNote whenever rows redraw.
 * goToTarget starts TargetActivity and finishes this screen.
 */
package com.zenvira.tellalix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.util.ASFSegmentedRadioGroup;

import app.config.AppUtils;
import app.ui.BaseMenuActivity;
import app.model.ProductItem;
import app.transfer.DataCategories;
import app.util.ApiRequest;
import app.util.AppLog;
import app.util.JsonUtils;
import app.util.Prefs;
import app.util.PurchaseStore;
import app.util.SwipeListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitedLicenseActivity extends BaseMenuActivity implements ApiRequest.ApiCallback {

	/**
	 * Passed to SwipeListener in onCreate, where a bare this would refer to the anonymous listener
	 * rather than the activity.
	 */
	public LimitedLicenseActivity activity = this;

	/**
	 * The adapter reads this list directly on every getCount and getView call, so replacing it
	 * must be followed by notifyDataSetChanged once an adapter exists.
	 */
	public ArrayList<ProductItem> items;

	public ListView listView;
	public LicenseAdapter adapter;

	public ASFSegmentedRadioGroup levelGroup;

	public TextView firstLabel;
	public TextView secondLabel;
	public TextView warningView;

	public TextView titleView2;

	public Button actionButton;

	public RelativeLayout unlicensedPanel;
	public RelativeLayout licensedPanel;

	public LinearLayout transferPanel;

	/**
	 * Tag string of the checked level button; the swipe handlers parse it as an integer, so a tag
	 * that is not numeric would throw NumberFormatException there.
	 */
	public String selectedLevel;

	public ApiRequest request;
	public ProgressDialog progressDialog;

	public BroadcastReceiver purchaseReceiver;
	/**
	 * Held while keepLicensedItems walks the item list.
	 */
	public String syncLock = "lock";

	public LimitedLicenseActivity() {
		final Handler handler = new Handler();

		// On either purchase broadcast, a false result from isPurchaseStale rebuilds the list
		// through refreshView; a true result closes the activity on the UI thread.
		this.purchaseReceiver =
				new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						if (!PurchaseStore.isPurchaseStale()) {
							LimitedLicenseActivity.this.refreshView();
						} else {
							runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											LimitedLicenseActivity.this.finish();
										}
									});
						}
					}
				};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_limited_licensing);
		setTitle2(getString(R.string.title_activity_limited_licensing));
		setupBackButton();

		transferEnabled = true;
		listView = (ListView) findViewById(R.id.listView1);
		// The header is added here, before refreshView sets an adapter in onResume. ListView wraps
		// the adapter, so the header row does not shift the positions the adapter receives.
		View header = View.inflate(this, R.layout.activity_limited_licensing_header, null);
		this.listView.addHeaderView(header);

		this.firstLabel = (TextView) findViewById(R.id.FullText);
		this.secondLabel = (TextView) findViewById(R.id.LimitedText);
		this.warningView = (TextView) findViewById(R.id.warningView);
		this.titleView2 = (TextView) findViewById(R.id.titleView2);
		Button license = (Button) findViewById(R.id.buyButton);
		this.actionButton = (Button) findViewById(R.id.continueButton);
		this.levelGroup = (ASFSegmentedRadioGroup) findViewById(R.id.segmented1);
		this.unlicensedPanel = (RelativeLayout) findViewById(R.id.unlicensedPanel);
		this.licensedPanel = (RelativeLayout) findViewById(R.id.licensedPanel);
		this.transferPanel = (LinearLayout) findViewById(R.id.TrialPanel);

		this.levelGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton btn = (RadioButton) group.findViewById(checkedId);
						if (btn.isChecked()) {
							// Storing the tag and notifying the adapter redraws every row, so
							// authorization icons and version notes follow the new level. The
							// adapter field is only set by refreshView.
							LimitedLicenseActivity.this.selectedLevel = (String) btn.getTag();
							LimitedLicenseActivity.this.adapter.notifyDataSetChanged();
						}
					}
				});

		RelativeLayout footer = (RelativeLayout) findViewById(R.id.licenseFooter);

		// Must be set before any adapter draws rows, since isSkuAllowed and getVersionNote call
		// equals on this value.
		this.selectedLevel = ((String) this.levelGroup.getSelectedItem().getTag());

		// sortItems reads items, so it has to run after the load.
		this.items = PurchaseStore.loadPurchases();

		sortItems();

		this.listView.setDivider(null);
		this.listView.setScrollingCacheEnabled(false);

		// On BlackBerry the level choice is hidden and a warning shown instead; getView also hides
		// the authorization icon in that case.
		if (AppUtils.isBlackBerry()) {
			this.levelGroup.setVisibility(View.GONE);
			this.warningView.setVisibility(View.VISIBLE);
			this.firstLabel.setVisibility(View.GONE);
			this.secondLabel.setVisibility(View.GONE);
		} else this.warningView.setVisibility(View.GONE);

		// Swiping over the list steps through the license levels "1".."6"
		this.listView.setOnTouchListener(
				new SwipeListener(this.activity) {
					@Override
					public void onSwipeRight() {
						// The level is re-read from the checked button rather than trusted from
						// the field. Example: level "3", swipe right, the button tagged "4" is
						// checked and selectedLevel becomes "4"; at "6" nothing happens, and a
						// missing button also leaves the level unchanged.
						RadioButton selectedButton = LimitedLicenseActivity.this.levelGroup.getSelectedItem();

						LimitedLicenseActivity.this.selectedLevel = (String) selectedButton.getTag();
						int currentLevelNumber = Integer.parseInt(LimitedLicenseActivity.this.selectedLevel);
						int lastLevelNumber = Integer.parseInt("6");
						if (currentLevelNumber < lastLevelNumber) {
							RadioButton button =
									LimitedLicenseActivity.this.levelGroup.getButtonByTag(
											currentLevelNumber + 1 + "");

							if (button != null) {
								LimitedLicenseActivity.this.selectedLevel = (currentLevelNumber + 1) + "";
								button.setChecked(true);
								LimitedLicenseActivity.this.adapter.notifyDataSetChanged();

							}
						}
					}

					@Override
					public void onSwipeLeft() {
						// Mirror of onSwipeRight: from "3" a left swipe selects "2"; at "1"
						// nothing happens.
						RadioButton selectedButton = LimitedLicenseActivity.this.levelGroup.getSelectedItem();

						LimitedLicenseActivity.this.selectedLevel = (String) selectedButton.getTag();
						int currentLevelNumber = Integer.parseInt(LimitedLicenseActivity.this.selectedLevel);
						int minimumLevelNumber = Integer.parseInt("1");

						if (currentLevelNumber > minimumLevelNumber) {
							RadioButton button =
									LimitedLicenseActivity.this.levelGroup.getButtonByTag(
											currentLevelNumber - 1 + "");

							if (button != null) {
								LimitedLicenseActivity.this.selectedLevel = (currentLevelNumber - 1) + "";
								button.setChecked(true);
								LimitedLicenseActivity.this.adapter.notifyDataSetChanged();
							}
						}
					}
				});
		// The same receiver is registered for two actions, so the single unregisterReceiver in
		// onDestroy removes both.
		LocalBroadcastManager.getInstance(App.getContext())
				.registerReceiver(this.purchaseReceiver, new IntentFilter("NFPurchasesAdded"));
		LocalBroadcastManager.getInstance(App.getContext())
				.registerReceiver(this.purchaseReceiver, new IntentFilter("NFPurchasesRefunded"));
	}

	/**
	 * Starts LoginActivity with request code 1; the result reaches onActivityResult, which only
	 * passes it to the superclass.
	 */
	public void onBuyClicked(View view) {
		Intent intent = new Intent(this, LoginActivity.class);

		intent.putExtra("BOOLCanSkip", false);
		startActivityForResult(intent, 1);
	}

	public void onContinueClicked(View view) {
		// A true result from isPurchaseStale opens the target with the trial flag false, a false
		// result with the trial flag true.
		boolean isLicensed = PurchaseStore.isPurchaseStale();

		if (isLicensed) {
			goToTarget(false);
		} else {
			goToTarget(true);
		}
	}

	/**
	 * Videos are allowed at every level, and any category not named here, contacts and pictures
	 * included, falls to the final else and is allowed too. Examples: calendars at "2" is true and
	 * at "4" false; audio at "5" is true and at "4" false; SMS is allowed only at "1". The sku
	 * must not be null.
	 */
	public final boolean isSkuAllowed(String sku) {
		if (sku.equals(DataCategories.videosCategory)) return true;
		if (sku.equals(DataCategories.audioCategory)) {
			if (this.selectedLevel.equals("1")) return true;
			if (this.selectedLevel.equals("3")) return true;
			if (this.selectedLevel.equals("5")) return true;
		} else if (sku.equals(DataCategories.smsCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.mmsCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.calendarsCategory)) {
			if (this.selectedLevel.equals("1")) return true;
			if (this.selectedLevel.equals("2")) return true;
			if (this.selectedLevel.equals("3")) return true;
		} else if (sku.equals(DataCategories.bookmarksCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.callLogsCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.applicationsCategory)) {
			if (this.selectedLevel.equals("1")) return true;
			if (this.selectedLevel.equals("2")) return true;
		} else if (sku.equals(DataCategories.memosCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.whatsAppBackupCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.lineBackupCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.filesCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else if (sku.equals(DataCategories.settingsCategory)) {
			if (this.selectedLevel.equals("1")) return true;
		} else {
			return true;
		}
		return false;
	}

	// Moves each known category to the end in turn, giving the display order
	public final void sortItems() {
		// The copy keeps the loaded order first, so categories no loop names stay at the front in
		// their original order. Trace: [videos, contacts, pictures] stays the same after the
		// pictures pass, then the videos pass gives [contacts, pictures, videos]. Items of one
		// category keep their relative order because each is moved to the end in iteration order.
		ArrayList<ProductItem> sorted = new ArrayList<ProductItem>(this.items.size());

		for (int i = 0; i < this.items.size(); i++) {
			sorted.add(this.items.get(i));
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.picturesCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.videosCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.calendarsCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.audioCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.smsCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.mmsCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.callLogsCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.bookmarksCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.applicationsCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.memosCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.whatsAppBackupCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.lineBackupCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.filesCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		for (ProductItem item : this.items) {
			if (item.contentType.equals(DataCategories.settingsCategory)) {
				sorted.remove(item);
				sorted.add(item);
			}
		}
		// No adapter notification here, since onCreate calls this before refreshView creates one.
		this.items = sorted;
	}

	public final void refreshView() {
		// A new adapter is built on every refresh so its licensed flag, which picks the row
		// layout, matches the current state.
		boolean isLicensed = PurchaseStore.isPurchaseStale();

		this.adapter = new LicenseAdapter(isLicensed);
		this.listView.setAdapter(this.adapter);
		if (isLicensed) {
			this.titleView2.setText(R.string.title_activity_settings);
			this.unlicensedPanel.setVisibility(View.GONE);
			this.licensedPanel.setVisibility(View.VISIBLE);
			App app = App.getInstance();

			// keepLicensedItems replaces items for good, so later refreshes start from the already
			// reduced list rather than reloading purchases.
			keepLicensedItems(app.transferActive);
		} else {
			this.titleView2.setText(R.string.limited_licensing_info);
			// A zero restriction code hides the transfer panel and reduces the list; otherwise the
			// panel is hidden once the trial is used, or the action button is relabelled to
			// continue the trial.
			if (Prefs.getRestrictionCode(Prefs.UserType.TRANSFER.getValue()) == 0) {
				this.transferPanel.setVisibility(View.GONE);
				App app = App.getInstance();

				keepLicensedItems(app.transferActive);
			} else if (AppUtils.isTrialUsed()) {
				this.transferPanel.setVisibility(View.GONE);
			} else {
				this.actionButton.setText(getString(R.string.continue_trial));
			}
			this.unlicensedPanel.setVisibility(View.VISIBLE);
			this.licensedPanel.setVisibility(View.GONE);
		}
	}

	// Reduces the list to the unlocked categories, if any of them are present
	public synchronized void keepLicensedItems(boolean localTransferActive) {
		// When no unlocked category is present the list is left untouched. Example: [contacts,
		// videos] becomes [contacts]; [videos, audio] stays as it is. notifyDataSetChanged needs
		// the adapter, which refreshView sets before calling this.
		if (localTransferActive) {
			ArrayList<ProductItem> transferItems = new ArrayList<ProductItem>();

			synchronized (this.syncLock) {
				for (int i = 0; i < this.items.size(); i++) {
					ProductItem item = this.items.get(i);

					if (isUnlockedSku(item.contentType)) {
						transferItems.add(item);
					}
				}
			}
			if (transferItems.size() > 0) {
				this.items = transferItems;
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * True for exactly three categories: contacts, calendars and pictures. A null sku throws.
	 */
	public static boolean isUnlockedSku(String sku) {
		return (sku.equals(DataCategories.contactsCategory))
				|| (sku.equals(DataCategories.calendarsCategory))
				|| (sku.equals(DataCategories.picturesCategory));
	}

	@Override
	public void showProgress(String message) {
		// Any dialog already showing is dismissed first, so at most one is tracked; the new one is
		// not cancelable by the user.
		if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
			this.progressDialog.dismiss();
		this.progressDialog = ProgressDialog.show(this, "", message, false, false);
	}

	@Override
	public void dismissProgress() {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
			this.progressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops late broadcasts from calling refreshView on a destroyed activity;
		// dismissing the dialog keeps it from outliving its window.
		LocalBroadcastManager.getInstance(App.getContext())
				.unregisterReceiver(this.purchaseReceiver);
		dismissProgress();
		if (this.request != null) {
			// Clearing the callback keeps a response arriving after destruction from reaching this
			// activity.
			this.request.callback = null;
			this.request = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, rebuilding the adapter and reapplying the panel and
		// list rules.
		refreshView();
	}

	@Override
	public void onRequestFinished(ApiRequest requestArg) {
		// Every path through this method ends in goToTarget(false), whether the request failed,
		// the server refused, parsing failed or the login was saved.
		if (requestArg.hasError) {
			if (requestArg.error != null) AppLog.logDebug(requestArg.error.getMessage());
			goToTarget(false);
			return;
		}
		try {
			JSONObject userData = new JSONObject(requestArg.response);
			// getString throws JSONException when a key is absent, which the catch below turns
			// into the same navigation.
			String success = userData.getString("success");

			if (!success.equalsIgnoreCase("1")) {
				goToTarget(false);
			} else {
				String userId = userData.getString("user_login_id");
				String userType = JsonUtils.getStringOrEmpty(userData, "user_type");

				int len = AppUtils.nullToEmpty(userType).length();

				// A missing or empty user type falls back to the transfer user type value before
				// the login is saved.
				if (len == 0) userType = Prefs.UserType.TRANSFER.getValue();

				Prefs.saveLogin(
						AppUtils.getAndroidId(),
						userId,
						DataCategories.getAvailableNames(),
						true,
						false,
						false,
						false,
						false,
						userType,
						"");

				goToTarget(false);
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
			goToTarget(false);
		}
	}

	public final void goToTarget(boolean isTransfer) {
		// finish after startActivity removes this screen from the back stack, so leaving
		// TargetActivity does not return here.
		Intent intent = new Intent(this, TargetActivity.class);

		intent.putExtra("EXTRA_AS_TRIAL_BOOL", isTransfer);
		startActivity(intent);
		finish();
	}

	@Override
	public String getSourceName() {
		return "LimitedLicenseActivity";
	}

	public class LicenseAdapter extends BaseAdapter {
		/**
		 * Fixed at construction; refreshView replaces the whole adapter when the licensed state
		 * changes instead of updating this flag.
		 */
		public boolean licensed;
		public LayoutInflater inflater = null;

		public LicenseAdapter(boolean isLicensed) {
			this.licensed = isLicensed;
			this.inflater = ((LayoutInflater) App.getContext().getSystemService("layout_inflater"));
		}

		@Override
		public ProductItem getItem(int position) {
			return LimitedLicenseActivity.this.items.get(position);
		}

		@Override
		public int getCount() {
			return LimitedLicenseActivity.this.items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (this.licensed) {

				// Rows are tagged "1" or "2" by layout, so a recycled row of the other kind is
				// inflated again instead of reused.
				if ((convertView == null)
						|| (!convertView.getTag().equals("2"))) {
					convertView = this.inflater.inflate(R.layout.activity_limited_licensing_cell2, null);
					convertView.setTag("2");
				}

			} else if ((convertView == null)
					|| (!convertView.getTag().equals("1"))) {
				convertView = this.inflater.inflate(R.layout.activity_limited_licensing_cell, null);
				convertView.setTag("1");
			}

			convertView.setBackgroundColor(LimitedLicenseActivity.this.getResources().getColor(android.R.color.transparent));

			ProductItem item = LimitedLicenseActivity.this.items.get(position);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.imageViewCell);
			TextView mainView = (TextView) convertView.findViewById(R.id.labelViewBig);
			ImageView authorizedView = (ImageView) convertView.findViewById(R.id.authorizedIcon);
			TextView versionNoteView = (TextView) convertView.findViewById(R.id.versionNote);
			AppUtils.loadImage(item.contentType, iconView);
			mainView.setText(item.contentType);
			versionNoteView.setText(getVersionNote(item.contentType));
			// count stays 0 unless the category is allowed at the selected level, so disallowed
			// rows show 0. Example: an allowed item with count 12 shows "12" in one colour; if not
			// allowed it shows "0" in the other. On BlackBerry the count is always 0.
			int count = 0;
			if (AppUtils.isBlackBerry()) {
				authorizedView.setVisibility(View.GONE);
			} else {
				if (LimitedLicenseActivity.this.isSkuAllowed(item.contentType)) {
					count = item.count;
					authorizedView.setImageDrawable(
							LimitedLicenseActivity.this.getResources().getDrawable(R.drawable.backinize_ok_icon));
				} else {
					authorizedView.setImageDrawable(
							LimitedLicenseActivity.this.getResources().getDrawable(R.drawable.backinize_warning_icon));
				}
			}
			// Only the licensed layout, tagged "2", contains the count view.
			if (convertView.getTag().equals("2")) {
				TextView countView = (TextView) convertView.findViewById(R.id.countItems);
				countView.setText("" + count);
				if (count > 0) {
					countView.setTextColor(-1);
				} else
					countView.setTextColor(-65536);
			}
			return convertView;
		}

		public final CharSequence getVersionNote(String sku) {
			// Only two pairs get a note, contacts at level "5" and calendars at level "1"; every
			// other case returns an empty string. Rows pick up changes when the level listener
			// notifies the adapter.
			if ((sku.equals(DataCategories.contactsCategory))
					&& (LimitedLicenseActivity.this.selectedLevel.equals("5"))) {
				return "(10.2+)";
			}
			if ((sku.equals(DataCategories.calendarsCategory))
					&& (LimitedLicenseActivity.this.selectedLevel.equals("1"))) {
				return "(3.0+)";
			}
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
