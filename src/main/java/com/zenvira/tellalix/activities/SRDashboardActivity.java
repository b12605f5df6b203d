/*
 * Runs the sending side of a device-to-device transfer: the user picks data categories in a grid,
 * the screen estimates the space and time they need, and then it sends them one category at a time
 * and shows progress per category. The grid rows live in a PermissionAdapter, and the transfer
 * rows live in the shared App transferAdapter; both are HashMaps whose boolean values are stored
 * as strings. TransferClient drives the session and calls the AppCallbacks methods here from its
 * own thread; those callbacks change the row maps, save them under dtArrayKey, and post any view
 * work to mainHandler. App.state (ST_INIT, ST_TRANSFER, ST_PAUSED, ST_CLOSE) decides what
 * refreshMaskState shows. Pause and resume go through the isPausedKey preference, which the
 * transfer loop reads after each category, and leaving the screen goes through
 * finishTransferScreen so an interstitial can be shown first.
 */
package com.zenvira.tellalix.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.filetypes.ExtensionAdapter;
import app.filetypes.PermissionAdapter;
import app.filetypes.TransferAdapter;
import app.logging.AdAnalytics;
import app.dialog.FilePickerPopup;
import app.dialog.MessageDialog;
import app.dialog.NativeAdDialog;
import app.listeners.IndexListener;
import app.transfer.AppCallbacks;
import app.transfer.DataCategories;
import app.transfer.DeviceInfo;
import app.transfer.ReportLogger;
import app.transfer.TransferClient;
import app.ui.BaseMenuActivity;
import app.util.AdType;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.BackupFileScanner;
import app.util.BackupFolder;
import app.util.BuildFlags;
import app.util.CalendarHelper;
import app.util.DebugLog;
import app.util.DeviceChecks;
import app.util.InternetCheckTask;
import app.util.JsonUtils;
import app.util.AdContainerHelper;
import app.util.MemoStorage;
import app.util.PermissionUtils;
import app.util.ResultListener;
import app.util.SnackbarUtils;
import app.util.Stopwatch;
import app.util.TimeoutManager;
import app.util.TimeoutTask;
import app.util.LogWriter;
import app.util.UsageTracker;
import ads.mediation.AdManager;
import ads.mediation.AdRequestCallback;
import ads.mediation.NativeAdCallback;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRDashboardActivity extends BaseMenuActivity implements
		AppCallbacks, PermissionAdapter.PermissionListener, UsageTracker.Listener, ResultListener, ExtensionAdapter.SelectionChangedListener, FilePickerPopup.OnSubmitListener, NativeAdCallback, IndexListener, AdRequestCallback {

	/**
	 * Pause/resume button. refreshMaskState switches its text between pause_transfer and
	 * resume_transfer, and the done callbacks disable it once the last row has finished, because
	 * nothing is left to pause.
	 */
	public Button actionButton;
	public TimeoutTask pendingTask;
	/**
	 * Shows either the disconnect text or the close text. onCloseClick and onDisconnectClicked
	 * compare this label with the string resources to decide what a click means.
	 */
	public Button disconnectButton;
	/**
	 * Backs the category selection grid. Each item is a map keyed by PermissionAdapter keys, such
	 * as NAME_KEY, SELECTED_KEY, PERMISSION_KEY, SPACE_REQUIRED_KEY and ESTIMATED_TIME_KEY, and
	 * its flags are the strings "true" and "false".
	 */
	public PermissionAdapter adapter;
	public Button skipSpaceButton;
	/**
	 * Native-ad dialog that onTransferFinished shows. The timer callback for id 1166 in
	 * onIndexChanged dismisses it and releases its ad.
	 */
	public NativeAdDialog resetDialog;
	public LinearLayout statusLayout;
	public Group progressGroup;
	public LinearLayout extraLayout;
	/**
	 * Started by showViewGroup each time an ad view is attached. When it fires with id 1155,
	 * onIndexChanged fetches a new banner or native banner.
	 */
	public TimeoutManager waitTimer;
	public LinearLayout stopLayout;
	/**
	 * Timer whose id 1166 is handled in onIndexChanged by closing resetDialog.
	 */
	public TimeoutManager inAppTimer;
	public LinearLayout secondaryLayout;
	/**
	 * Set by showViewGroup from the last attached view. When the refresh timer fires,
	 * onIndexChanged uses it to choose between asking for a banner view and loading a native
	 * banner.
	 */
	public boolean hasAdBanner;
	public ProgressDialog progressDialog;
	/**
	 * finishTransferScreen sets this to DISCONNECTION_AD, so that onLoaded or onFailed knows the
	 * interstitial result should finish the activity. showNativeBanner resets it to NONE.
	 */
	public AdType adType;
	/**
	 * Makes onConnectionDisconnected run its body once per activity instance. It is set inside
	 * that synchronized method and this class never clears it.
	 */
	public boolean disconnectHandled;
	public AsyncTask<Void, Void, Double> spaceTask;
	/**
	 * Internet check started in onCreate. onResult clears it when the result arrives, and
	 * releaseResources cancels it if it is still running.
	 */
	public InternetCheckTask calcTask;
	public FilePickerPopup popupWindow;
	/**
	 * While true, setMaskState, onItemToggled and onSelectionChanged return at once. This freezes
	 * the mask on the purchase message and ignores selection changes until onInAppPurchaseWait
	 * clears it.
	 */
	public boolean waitingForInAppPurchase;
	/**
	 * True while a TapTargetSequence is on screen. It stops a second sequence from being built
	 * over it, and the finish/cancel listeners and the back key clear it.
	 */
	public boolean tutorialShowing;
	public TapTargetSequence tutorialSequence;
	/**
	 * Set when a resume must wait for SMS permission on the target. onSmsPermissionResponse then
	 * continues through startTransfer2(false, ...) and not through a fresh startDataTransfer.
	 */
	public boolean permissionsPending;
	/**
	 * Becomes true once startDataTransfer runs. onDisconnectClicked uses it only to choose the
	 * analytics event name.
	 */
	public boolean sendingData;
	/**
	 * Together with pendingItem and pendingPermission, remembers the toggle that caused a runtime
	 * permission request, so that onRequestPermissionsResult can replay it or explain a denial.
	 */
	public boolean pendingSelection;
	/**
	 * True while a paused transfer's resume waits for the target to answer about SMS permission. A
	 * second pass through startDataTransfer then skips the SMS check and resumes.
	 */
	public boolean resumeWaitingForSms;
	/**
	 * Carries the delayed space rescan posted by refreshMaskState. The transfer, pause and
	 * disconnect paths and onDestroy clear all its messages, so no rescan fires after selection
	 * has ended.
	 */
	public Handler scanHandler;
	public Handler countHandler;
	public AppCompatImageButton rescanButton;
	/**
	 * Sum of the raw size values of the selected media categories, rebuilt from zero by
	 * updateRequiredSpace and updateRequiredSpaceSilently. onTransferClicked converts it with
	 * toMegabytes before comparing it with the free-space value.
	 */
	public double requiredSpace;
	/**
	 * During selection, the sum of ESTIMATED_TIME_KEY values of the selected rows, shown with
	 * formatSeconds. During a transfer, onSpeedChanged overwrites it with the value the client
	 * reports.
	 */
	public double estimatedTime;
	public LogWriter logger;
	public RecyclerView recyclerView;
	public GridView capabilityGrid;
	public TextView countView;
	public TextView deviceNameView;
	public TextView deviceInfoView;
	public TextView statusTextView;
	public TextView estimatedTimeView;
	public TextView requiredSpaceView;
	public TextView availableSpaceView;
	public TextView remainingView;
	public TextView progressView;
	public TextView titleView3;
	public String pendingPermission;
	public TextView speedView;
	/**
	 * Names sent to the target by sendSelectedCapabilities. onPathChanged reads them to check that
	 * the target supports each one.
	 */
	public ArrayList<String> selectedCapabilities;
	public TextView maskTextView;
	public HashMap<String, Object> pendingItem;
	public LinearLayout initLayout;
	public RelativeLayout rootLayout;
	public ConstraintLayout contentLayout;
	/**
	 * Extension selection saved under the "sender" prefixed key. onCreate loads it, and onDestroy
	 * saves it again only while the client is paused.
	 */
	public ArrayList<String> selectedExtensions;
	public ConstraintLayout transferLayout;
	/**
	 * Self reference set in initViews. Anonymous listeners and dialogs use it as their Context and
	 * Activity.
	 */
	public SRDashboardActivity hostActivity;
	public ConstraintLayout maskLayout;
	public Button startButton;
	public MessageDialog popupDialog;
	public Button stopButton;
	public AppCompatImageView successIcon;
	/**
	 * Cleared by onPathChanged before it calls startTransfer again. sendSelectedCapabilities then
	 * returns false without sending the name list a second time.
	 */
	public boolean capabilitiesEnabled = true;
	/**
	 * Set to false while a runtime permission dialog is open, so the onResume that follows the
	 * dialog does not call refreshMaskState. onRequestPermissionsResult sets it back.
	 */
	public boolean resumeRefresh = true;
	/**
	 * True between onResume and onPause. onConnectionDisconnected shows a dialog when the screen
	 * is visible; otherwise it shows a toast and finishes.
	 */
	public boolean visibleState = false;
	/**
	 * Holds the internet check result. When true, completion reports are logged through
	 * ReportLogger; when false, they are sent to the remote with sendTransferData.
	 */
	public boolean remoteMode = false;
	/**
	 * Set on the main thread by onTransferFinished and cleared when a transfer or resume thread
	 * starts. While true, the disconnect dialog is suppressed, finishTransferScreen skips the
	 * interstitial, and finishActivityWithAd may start a promotion.
	 */
	public boolean transferDone = false;
	/**
	 * Set when the user skips the space scan. The space views then show "...", every size counts
	 * as unknown, and the free-space check in onTransferClicked is bypassed.
	 */
	public boolean spaceSkipped = false;
	/**
	 * True while the usage scan runs. Both updateRequiredSpace variants return early while it is
	 * set, and onConnectionDone clears it when the scan ends.
	 */
	public boolean spaceCalculating = false;
	/**
	 * Set after a pause or resume request and cleared once saved rows are reloaded. In the paused
	 * layout it keeps actionButton red and disabled, so that a second request cannot be sent
	 * before the first one settles.
	 */
	public boolean pausePending = false;
	/**
	 * Set when the target refuses SMS permission. resumeTransferThread then marks SMS and MMS rows
	 * as skipped before it walks the list.
	 */
	public boolean smsPermissionsPending = false;
	/**
	 * Shared UI-thread handler. Callbacks that arrive on the transfer thread post all view changes
	 * here.
	 */
	public Handler mainHandler = App.getInstance().uiHandler;
	public SharedPreferences prefs = App.getInstance().preferences;
	/**
	 * elapsedRealtime of the last accepted pause/resume click, used for the 1500 ms debounce in
	 * onPauseResumeClicked.
	 */
	public long lastPauseClickTime = 0L;
	/**
	 * Passed to the estimate helpers in the progress callbacks. It stays 0 until a resume sets it
	 * in onPauseResumeClicked.
	 */
	public long transferStartTime = 0L;

	/**
	 * Posted to the main thread by onContactsDone with values read on the callback thread.
	 * Disabling actionButton for the last row stops a pause from being offered when nothing is
	 * left. The report then goes either to the remote or to the local logger, depending on
	 * remoteMode.
	 */
	private void finishContactsItem(int position, String current, String total, String startTime, String endTime) {
		if (position == App.getInstance().transferAdapter.getCount() - 1) {
			actionButton.setEnabled(false);
		}
		if (!remoteMode) {
			sendTransferData(DataCategories.contactsCategory, current, total, "2", startTime, endTime, 0);
		} else {
			ReportLogger.getInstance().logTransferReport(DataCategories.contactsCategory, current, total, "2", startTime, endTime, 0);
		}
		App.getInstance().transferAdapter.notifyItemChanged(position);
	}

	/**
	 * Scrolls only when the active row lies below the last visible one, so rows above the viewport
	 * never pull the list back. The cast assumes the list uses a LinearLayoutManager.
	 */
	private void scrollToItem(int position) {
		if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() < position) {
			recyclerView.scrollToPosition(position);
		}
		App.getInstance().transferAdapter.notifyItemChanged(position);
	}

	/**
	 * Posted by onPauseView. The pause start time is written only if none is stored yet, so
	 * repeated pause callbacks keep the first timestamp. Reloading the saved rows before
	 * refreshMaskState makes the paused list show exactly what was persisted.
	 */
	private void applyPausedState() {
		// Checking contains before writing means a pause that is already recorded is not
		// overwritten.
		if (!AppPrefs.getInstance().contains("transferPauseStartTime")) {
			putAppPref("transferPauseStartTime", System.currentTimeMillis());
		}
		App.getInstance().state = App.AppState.ST_PAUSED;
		fetchSavedData();
		// Clearing pausePending before refreshMaskState lets the paused branch re-enable the
		// resume button after its 2 s delay.
		pausePending = false;
		countView.setText("" + App.getInstance().transferAdapter.getItemCount());
		refreshMaskState();
	}

	/**
	 * Posted by fetchSavedData after the rows are replaced, so the list and the time label refresh
	 * on the UI thread.
	 */
	private void refreshUi() {
		App.getInstance().transferAdapter.notifyDataSetChanged();
		progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
	}

	/**
	 * Click handler for the factory-reset prompt: closes the dialog and opens the screen for the
	 * platform's privacy settings action.
	 */
	private void onFactoryResetConfirmed(View view) {
		AppUtils.dismissDialog(popupDialog);
		startActivityForResult(new Intent("android.settings.PRIVACY_SETTINGS"), 0);
	}

	/**
	 * Going through finishTransferScreen lets a disconnection interstitial show before the
	 * activity closes.
	 */
	private void onDisconnectAlertConfirmed(View view) {
		AppUtils.dismissDialog(popupDialog);
		finishTransferScreen();
	}

	/**
	 * Resetting adType to NONE first means a later onLoaded or onFailed will not mistake this load
	 * for the disconnection interstitial and close the screen. A view returned at once is
	 * attached; if none is returned, nothing is attached here.
	 */
	private void showNativeBanner() {
		adType = AdType.NONE;
		ViewGroup adView = AdManager.getInstance().loadNativeBanner(this, getActivityTitle(), hostActivity);
		if (adView != null) {
			showViewGroup(adView);
		}
	}

	/**
	 * Posted by runTransfer when the loop ends without a pause. It hides pause and stop, shows a
	 * disconnect button in their place, and rebuilds the tutorial targets for the new layout.
	 */
	private void showTransferEnded() {
		actionButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);
		disconnectButton.setText(getString(R.string.disconnect));
		disconnectButton.setVisibility(View.VISIBLE);
		progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
		showTutorialSequence();
	}

	/**
	 * Runs on the DataTransferThread started by startDataTransfer. It first sends the list of row
	 * names and per-category info, then transfers rows in list order. A row is run only when it is
	 * neither SKIPPED nor DONE, and the loop stops early when the connection is no longer ready.
	 * The isPausedKey flag is read after each category returns, so a pause takes effect between
	 * categories. For example, with three rows where pause is pressed during the first, the first
	 * finishes, the flag is read as true, and the second and third are never started.
	 */
	private void runTransfer(ArrayList<String> categories) {
		transferDone = false;
		ArrayList<String> capNameList = new ArrayList<>();
		JSONArray namesTimes = new JSONArray();
		for (int x = 0; x < App.getInstance().transferAdapter.getCount(); x++) {
			String capName = (String) App.getInstance().transferAdapter.getItem(x).get(TransferAdapter.NAME);
			capNameList.add(capName);
			namesTimes.put(new JSONObject(AppUtils.buildCategoryInfo(capName)));
		}
		SharedPreferences.Editor edit = App.getInstance().preferences.edit();
		// Clears any pause flag left from an earlier run. Without this, the flag read after the
		// first category would stop the new transfer at once.
		edit.putBoolean(TransferConfig.isPausedKey, false);
		// commit() writes synchronously, so the flag is cleared before the loop below reads it.
		edit.commit();
		logger.log("PCK_START_TRANSFER => " + namesTimes.toString());
		logger.log("Total estimated transfer time => " + AppUtils.toLong(estimatedTime));
		TransferClient.getInstance().sendLoginInfo(capNameList, namesTimes.toString());
		DebugLog.logEntries(capNameList);
		// Starts as false, so when every row is already done or skipped the loop runs nothing and
		// the method takes the "ended" path.
		Boolean isPaused = Boolean.FALSE;
		AppUtils.startTransferTimer();
		for (int a = 0; a < App.getInstance().transferAdapter.getCount() && TransferClient.getInstance().isConnectionReady(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (!AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) && !AppUtils.toBoolean(info.get(TransferAdapter.DONE))) {
				// categories holds names the target cannot receive, as passed by
				// onSmsPermissionResponse. It is null when the transfer starts normally.
				if (categories != null) {
					// Categories the target cannot receive are marked skipped
					for (int i = 0; i < categories.size(); i++) {
						if (categories.get(i).equals(capName)) {
							info.put(TransferAdapter.SKIPPED, String.valueOf(true));
							TransferClient.getInstance().addPending(capName);
							break;
						}
					}
				}
				AppLog.logError("--->" + capName + " START");
				logger.log("Start Transfer: + " + capName);
				TransferClient.getInstance().startTransfer(capName, null);
				logger.log("End Transfer: " + capName);
				AppLog.logError("--->" + capName + " END");
				// startTransfer has returned by this point, so this read reflects any pause that
				// was requested while that category was running.
				isPaused = prefs.getBoolean(TransferConfig.isPausedKey, false);
				Log.v("bakarPauseTransfer", "1755, isPaused = " + isPaused);
				if (isPaused) {
					AppLog.logError("---> Transfer Paused");
					logger.log("Transfer Paused");
					TransferClient.getInstance().pauseTransfer();
					break;
				}
			} else {
				AppLog.logVerbose("---> %@ is skipped/Done...", capName);
				logger.log(capName + " is Skipped/Done");
			}
		}
		// On a pause, the rows, including their ARR_SENT lists, are written to dtArrayKey so that
		// a later resume can reload them with fetchSavedData.
		if (isPaused) {
			SharedPreferences.Editor editor2 = prefs.edit();
			try {
				String jsonString = JsonUtils.toJsonString(App.getInstance().transferAdapter.getItems());
				editor2.putString(TransferConfig.dtArrayKey, jsonString);
				logger.log("Constants.kDTArray = " + jsonString);
			} catch (Exception exception) {
				exception.printStackTrace();
				logger.log("Exception: " + exception.getMessage());
				Log.d("1Constants.kDTArray Ex", exception.getMessage());
			}
			editor2.commit();
			App.getInstance().state = App.AppState.ST_PAUSED;
			// This thread is not the UI thread, so the view refresh is posted.
			mainHandler.post(() -> refreshMaskState());
		} else {
			logger.log("Transfer Ended");
			mainHandler.post(() -> showTransferEnded());
		}
	}

	/**
	 * Resume counterpart of runTransfer, started by startDataTransfer from ST_PAUSED. It sends
	 * resumeTransfer instead of login info and passes each row's ARR_SENT list to startTransfer.
	 * When the target refused SMS permission earlier, SMS and MMS rows are marked skipped first.
	 * Any exception ends the resume, is only logged, and leaves the state unchanged.
	 */
	private void resumeTransferThread() {
		transferDone = false;
		try {
			ArrayList<String> capNameList = new ArrayList<>();
			JSONArray namesTimes = new JSONArray();
			for (int x = 0; x < App.getInstance().transferAdapter.getCount(); x++) {
				String capName = (String) App.getInstance().transferAdapter.getItem(x).get(TransferAdapter.NAME);
				capNameList.add(capName);
				namesTimes.put(new JSONObject(AppUtils.buildCategoryInfo(capName)));
			}
			SharedPreferences.Editor edit = App.getInstance().preferences.edit();
			edit.putBoolean(TransferConfig.isPausedKey, false);
			edit.commit();
			logger.log("Transfer Resumed");
			TransferClient.getInstance().resumeTransfer(capNameList, namesTimes.toString());
			Boolean isPaused = Boolean.FALSE;
			AppLog.logError("C Count" + App.getInstance().transferAdapter.getCount());
			for (int a = 0; a < App.getInstance().transferAdapter.getCount() && TransferClient.getInstance().isConnectionReady(); a++) {
				HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
				String capName = (String) info.get(TransferAdapter.NAME);
				// Marks the rows skipped before the SKIPPED test below, so they fall into the
				// skipped branch in this same pass.
				if (smsPermissionsPending && (capName.equals(DataCategories.smsCategory) || capName.equals(DataCategories.mmsCategory))) {
					info.put(TransferAdapter.SKIPPED, String.valueOf(true));
				}
				if (!AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) && !AppUtils.toBoolean(info.get(TransferAdapter.DONE))) {
					AppLog.logError("--->" + capName + " START");
					logger.log("Start Transfer: " + capName);
					// The list of entries already sent for this row goes back to the client
					// together with the category.
					ArrayList<String> pendingList = (ArrayList<String>) info.get(TransferAdapter.ARR_SENT);
					TransferClient.getInstance().startTransfer(capName, pendingList);
					logger.log("End Transfer: " + capName);
					AppLog.logError("--->" + capName + " END");
					isPaused = prefs.getBoolean(TransferConfig.isPausedKey, false);
					if (isPaused) {
						AppLog.logError("---> Transfer Paused");
						logger.log("Transfer Paused");
						TransferClient.getInstance().pauseTransfer();
						break;
					}
				} else {
					AppLog.logVerbose("---> %@ is skipped/Done...", capName);
					logger.log(capName + " is Skipped/Done");
				}
			}
			if (isPaused) {
				SharedPreferences.Editor editor2 = prefs.edit();
				try {
					String jsonString = JsonUtils.toJsonString(App.getInstance().transferAdapter.getItems());
					editor2.putString(TransferConfig.dtArrayKey, jsonString);
					logger.log("Constants.kDTArray: " + jsonString);
				} catch (Exception exception) {
					exception.printStackTrace();
					logger.log("Exception: " + exception.getMessage());
				}
				editor2.commit();
				App.getInstance().state = App.AppState.ST_PAUSED;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshMaskState();
					}
				});
				// Returning here skips the "ended" UI, so a paused resume keeps the resume button
				// visible.
				return;
			}
			logger.log("Transfer Ended");
			// Same end-of-transfer layout as showTransferEnded, except that the tutorial targets
			// are not rebuilt.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					actionButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					disconnectButton.setText(getString(R.string.disconnect));
					disconnectButton.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception ex) {
			Log.d("Exception ST_PAUSED", ex.getMessage());
		}
	}

	@Override
	public void onCalendarsBatch(ArrayList<String> list) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.calendarsCategory)) {
				// getSyncList returns the list that is stored in the map, so adding to it changes
				// the row itself.
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.addAll(list);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + list.size());
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				// A row that has never been redrawn has no stamp; it counts as 0, so its first
				// batch always redraws.
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				saveTransferState();
				break;
			}
		}
	}

	@Override
	public void onResult(boolean result) {
		remoteMode = result;
		calcTask = null;
	}

	public final void dismissProgress() {
		ProgressDialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shown when a category cannot be selected. If this device already holds the permission, the
	 * refusal must come from the receiver, so only the receiver message is shown. Otherwise a
	 * Settings action opens this app's system settings. The duration is forced to LENGTH_SHORT
	 * after the snackbar is built, and both text views are made white, with the action in bold.
	 */
	@SuppressLint("WrongConstant")
	public final void showPermissionSnackbar(String capName) {
		boolean enabled = hasPermission(capName);
		String missing = "" + getString(R.string.permission_denied);
		String msg = enabled ? "" + getString(R.string.receiver_permission_denied) : missing;
		Snackbar tempSnackBar = Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG);
		if (!enabled) {
			tempSnackBar.setAction("" + getString(R.string.settings_camelcased), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openAppSettings(hostActivity, getPackageName());
				}
			});
		}
		tempSnackBar.setDuration(Snackbar.LENGTH_SHORT);
		View snackbarView = tempSnackBar.getView();
		((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
		TextView actionView = snackbarView.findViewById(R.id.snackbar_action);
		actionView.setTypeface(actionView.getTypeface(), Typeface.BOLD);
		actionView.setTextColor(Color.WHITE);
		tempSnackBar.show();
	}

	/**
	 * Estimates one category on an AsyncTask when its time is not known yet. The background step
	 * asks for the item count, stores ESTIMATED_TIME_KEY only when the estimate is not -1, and
	 * fills SPACE_REQUIRED_KEY through measureItemSpace. The mask shows "calculating" from
	 * onPreExecute until onPostExecute, and addItemSize then applies the time to the displayed
	 * total. The task is kept in spaceTask.
	 */
	public final void calculateItemSpaceAsync(final HashMap<String, Object> item) {
		(spaceTask = new AsyncTask<Void, Void, Double>() {
			@Override
			public Double doInBackground(Void... params) {
				// String.valueOf turns a missing name into the text "null", so a malformed item
				// cannot throw here.
				String capName = String.valueOf(item.get(PermissionAdapter.NAME_KEY));
				double timeLeft = AppUtils.estimateRemainingTime(capName, 0L, App.getInstance().settingsManager.readValue(AppUtils.isMediaCategory(capName), capName, true), true);
				if (timeLeft != -1.0) {
					item.put(PermissionAdapter.ESTIMATED_TIME_KEY, timeLeft);
				}
				measureItemSpace(capName, item);
				return timeLeft;
			}

			@Override
			public void onPostExecute(Double result) {
				super.onPostExecute(result);
				// The mask is cleared before addItemSize, so the totals it writes are not hidden
				// behind the overlay.
				setMaskState(MaskState.ST_NONE, "4171");
				addItemSize(item, result);
				Log.v("capHashMap", "map => " + String.valueOf(Arrays.asList(item)));
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				Log.v("capHashMap", "map => " + String.valueOf(Arrays.asList(item)));
				setMaskState(MaskState.ST_SPACE_CALCULATING, "4151");
			}
		}).execute();
	}

	/**
	 * Handler for the info icon. During a transfer it builds and starts the transfer tutorial.
	 * Otherwise it starts the sequence that showTutorialSequence prepared earlier, which that
	 * method builds but does not start. A sequence already on screen is left alone.
	 */
	public final void showTutorial() {
		Log.v("TapTargetView", "showTutorial, isTutorialShowing = " + tutorialShowing);
		if (tutorialShowing) {
			return;
		}
		if (App.getInstance().state == App.AppState.ST_TRANSFER) {
			showTransferTutorial(TransferClient.getInstance().lastCategory);
			return;
		}
		TapTargetSequence sequence = tutorialSequence;
		if (sequence != null) {
			tutorialShowing = true;
			sequence.start();
		}
	}

	/**
	 * The contains check keeps the trial suffix from being added twice when both initViews and
	 * onTrialDetected call this.
	 */
	public final void showTrialNotice() {
		if (!getTitleText().contains(getString(R.string.trial))) {
			setTitle2(getTitleText() + " (" + getString(R.string.trial) + ")");
		}
	}

	/**
	 * Builds targets only for buttons that are visible right now: pause appears only when the
	 * remote supports pausing, and one of stop or disconnect is shown. Canceling also cancels the
	 * stored sequence, so no later target remains on screen.
	 */
	public final void showTransferTutorial(String label) {
		List<TapTarget> sequence = new ArrayList<>();
		tutorialSequence = new TapTargetSequence(this);
		if (TransferClient.getInstance().isRemoteSupportsPause() && actionButton.getVisibility() == View.VISIBLE) {
			sequence.add(SnackbarUtils.showMessage(actionButton, "", getString(R.string.pause_info), 80));
		}
		if (stopButton.getVisibility() == View.VISIBLE) {
			sequence.add(SnackbarUtils.showMessage(stopButton, "", getString(R.string.disconnect_info), 80));
		} else if (disconnectButton.getVisibility() == View.VISIBLE) {
			sequence.add(SnackbarUtils.showMessage(disconnectButton, "", getString(R.string.disconnect_info), 80));
		}
		tutorialSequence.targets(sequence);
		tutorialSequence.listener(new TapTargetSequence.Listener() {
			@Override
			public void onSequenceFinish() {
				tutorialShowing = false;
			}

			@Override
			public void onSequenceCanceled(TapTarget lastTarget) {
				Log.v("TapTargetView", "onSequenceCanceled on " + lastTarget.id());
				tutorialShowing = false;
				TapTargetSequence current = tutorialSequence;
				if (current != null) {
					current.cancel();
				}
			}

			@Override
			public void onSequenceStep(TapTarget lastTarget, boolean clicked) {
				Log.v("TapTargetView", "Clicked on " + lastTarget.id());
			}
		});
		tutorialShowing = true;
		tutorialSequence.start();
	}

	/**
	 * Single entry point for pause and resume. For a pause it saves the rows and records that this
	 * device paused as sender, whether the pause came from a disconnection, and which remote was
	 * connected; onConnectionDisconnected checks these later. The flag is committed before
	 * anything reads it. For a resume it calls startDataTransfer, and if that call ended up
	 * waiting for SMS permission it returns without marking pausePending. Both paths end by
	 * marking pausePending and posting a mask refresh.
	 */
	public final void startTransfer2(boolean isPaused, boolean showProgress, boolean viaDisconnection) {
		logger.log("doPauseResume: " + isPaused);
		SharedPreferences.Editor editor = prefs.edit();
		if (isPaused) {
			try {
				editor.putString(TransferConfig.dtArrayKey, JsonUtils.toJsonString(App.getInstance().transferAdapter.getItems()));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// false here means this device paused while sending. onConnectionDisconnected keeps
			// the resume state only in that case.
			editor.putBoolean(TransferConfig.pausedAsTargetKey, false);
			editor.putBoolean(TransferConfig.pausedViaDisconnectionKey, viaDisconnection);
			editor.putString(TransferConfig.pausedDeviceIdKey, TransferClient.getInstance().getRemoteDeviceId());
			// showProgress is false when a pause comes from a disconnection, because no user
			// action is waiting on it.
			if (showProgress) {
				progressDialog = ProgressDialog.show(hostActivity, "", getString(R.string.please_wait), false, false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		}
		Log.v("bakarPauseTransfer", "before put in sharedpreference, isPaused= " + isPaused);
		// The running transfer thread reads this flag after each category, so a pause is picked up
		// once the current category returns.
		editor.putBoolean(TransferConfig.isPausedKey, isPaused);
		editor.commit();
		if (!isPaused) {
			startDataTransfer(null);
			// startDataTransfer leaves this set only when it is now waiting for the target's SMS
			// answer. onSmsPermissionResponse will call this method again, so nothing more is done
			// here.
			if (resumeWaitingForSms) {
				return;
			}
		}
		pausePending = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.v("bakarPauseTransfer", "stateUpdated");
				refreshMaskState();
			}
		});
	}

	/**
	 * Tells the user to open the chat app so it can make a backup. The positive button closes the
	 * dialog and, when download is true, launches the app package named in the call.
	 */
	public final void showWhatsAppOpenPrompt(final boolean download) {
		popupDialog = AppUtils.createDialog(this, popupDialog);
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.setTitle(R.string.for_whatsapp_backup);
		popupDialog.setMessage(R.string.to_open_whatsapp);
		popupDialog.setPositiveButton(R.string.open, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.dismissDialog(popupDialog);
				if (download) {
					AppUtils.launchApp(hostActivity, "com.whatsapp");
				}
			}
		});
		popupDialog.show();
	}

	@Override
	public void onSpeedChanged(double speed) {
		if (speed >= 0.0) {
			estimatedTime = speed;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
				}
			});
		}
	}

	@Override
	public void onDataArrayUpdated() {
		Log.v("AMClientKDTArrayUpdated", "AMClientKDTArrayUpdated SRDashboard");
		if (recyclerView.getAdapter() instanceof TransferAdapter && App.getInstance().state == App.AppState.ST_PAUSED) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					pausePending = false;
					fetchSavedData();
					App.getInstance().transferAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onApplicationSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.applicationsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 2) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
				}
				saveTransferState();
				break;
			}
		}
	}

	/**
	 * Second stage of the start flow, reached from onTransferClicked, from the dialogs, and again
	 * from onPathChanged. If sending the selected names means the target must grant permissions, a
	 * waiting dialog is shown and the flow resumes in onPathChanged. If SMS or MMS is selected and
	 * isTrialUsedCheck holds, it waits for onSmsPermissionResponse instead. Only when neither
	 * applies does the transfer start here.
	 */
	public final void startTransfer() {
		logger.log("Transfer Clicked...");
		boolean permissionPending = sendSelectedCapabilities();
		boolean pendMsg = false;
		if (permissionPending) {
			ProgressDialog dialog = progressDialog;
			// Any earlier dialog is closed first, because the field can hold only one reference
			// and a dialog that is replaced but still showing could not be dismissed later.
			if (dialog != null && dialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(hostActivity, "", getString(R.string.waiting_for_permissions_from_target), false, false);
			progressDialog.setCanceledOnTouchOutside(false);
			return;
		}
		for (int a = 0; a < adapter.getCount(); a++) {
			HashMap<String, Object> item = adapter.getItem(a);
			if (AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY))
					&& (item.get(TransferAdapter.NAME).equals(DataCategories.smsCategory) || item.get(TransferAdapter.NAME).equals(DataCategories.mmsCategory))
					&& TransferClient.getInstance().isTrialUsedCheck()) {
				ProgressDialog dialog = progressDialog;
				if (dialog != null && dialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(hostActivity, "", getString(R.string.waiting_for_sms_permission_on_target), false, false);
				progressDialog.setCanceledOnTouchOutside(false);
				pendMsg = true;
				break;
			}
		}
		if (!pendMsg) {
			AdAnalytics.logEvent("selecting_category_start");
			AdAnalytics.logEvent("sending_data");
			startDataTransfer(null);
		} else {
			logger.log("Waiting for Permissions on Target.");
		}
	}

	/**
	 * Delays the calling callback thread by 15 s when isDefault is true and the estimate is under
	 * 60000. Every caller in this class passes withSpeedMode(), which returns false, so no
	 * progress callback here actually sleeps.
	 */
	public final void sleepIfShort(boolean isDefault, double time) {
		if (isDefault && time < 60000.0) {
			try {
				Thread.sleep(15000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFileListUpdated(ArrayList<String> fileList) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.callLogsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.addAll(fileList);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				saveTransferState();
				break;
			}
		}
	}

	public final void setButtonsEnabled(boolean enabled) {
		startButton.setEnabled(enabled);
		stopButton.setEnabled(enabled);
	}

	/**
	 * Orders the categories for the grid. Default and media names keep their input order and are
	 * then sorted by ascending usage ratio; backup names are appended after them; applications is
	 * moved last. The comparator casts the ratio difference to int, so ratios less than 1 apart
	 * compare equal: 0.2 against 0.7 gives (int) -0.5 = 0, and the stable sort keeps their
	 * original order. Names found in none of the three lists are dropped.
	 */
	public final ArrayList<String> filterCapabilities(ArrayList<String> capabilities) {
		ArrayList<String> displayedCap = DataCategories.getDefaultNames();
		ArrayList<String> mediaCategories = DataCategories.getMediaNames();
		ArrayList<String> backupCategories = DataCategories.getBackupNames();
		ArrayList<String> finalCapabilities = new ArrayList<>();
		for (String item : capabilities) {
			if (displayedCap.contains(item) || mediaCategories.contains(item)) {
				finalCapabilities.add(item);
			}
		}
		Collections.sort(finalCapabilities, new Comparator<String>() {
			@Override
			public int compare(String a1, String a2) {
				return (int) (App.getInstance().settingsManager.getUsageRatio(a1) - App.getInstance().settingsManager.getUsageRatio(a2));
			}
		});
		for (String item : capabilities) {
			if (backupCategories.contains(item)) {
				finalCapabilities.add(item);
			}
		}
		// remove followed by add moves applications to the end of the list, whatever its earlier
		// position.
		if (finalCapabilities.contains(DataCategories.applicationsCategory)) {
			finalCapabilities.remove(DataCategories.applicationsCategory);
			finalCapabilities.add(DataCategories.applicationsCategory);
		}
		return finalCapabilities;
	}

	@Override
	public void onCapabilitiesReady() {
		loadCapabilities();
	}

	@Override
	public void onNativeLoaded(Object ad) {
		if (ad == null) {
			return;
		}
		if (ad instanceof UnifiedNativeAd) {
			showNativeAd((UnifiedNativeAd) ad);
		}
	}

	@Override
	public void onFileSizeProgress(String capability, long size) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(capability)) {
				AppUtils.fillEstimateData(info, size, true, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, size, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	/**
	 * Maps a category to the runtime permission that guards it. Before API 23, permissions are
	 * granted at install, so every category passes. Applications need no permission. Settings
	 * depend on the system write-settings grant. SMS and MMS need READ_SMS, and every remaining
	 * category falls back to READ_EXTERNAL_STORAGE. For example, a pictures category is checked
	 * against storage.
	 */
	public final boolean hasPermission(String capName) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (capName.equals(DataCategories.contactsCategory)) {
			return PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_CONTACTS);
		}
		if (capName.equals(DataCategories.calendarsCategory)) {
			return PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_CALENDAR);
		}
		if (capName.equals(DataCategories.callLogsCategory)) {
			return PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_CALL_LOG);
		}
		if (!capName.equals(DataCategories.mmsCategory) && !capName.equals(DataCategories.smsCategory)) {
			if (capName.equals(DataCategories.applicationsCategory)) {
				return true;
			}
			if (capName.equals(DataCategories.settingsCategory)) {
				return Settings.System.canWrite(this);
			}
			return PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		return PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_SMS);
	}

	/**
	 * Brings every view in line with App.state and is called after nearly every state change. It
	 * first rebuilds the tutorial targets for the new layout. In ST_INIT it shows the grid and
	 * recomputes space. ST_TRANSFER shows the live list with a pause button. ST_PAUSED shows the
	 * list behind the paused mask with a resume button. ST_CLOSE hands over to onTransferStopped.
	 * Both adapters are redrawn at the end whatever the state.
	 */
	public final void refreshMaskState() {
		showTutorialSequence();
		if (App.getInstance().state == App.AppState.ST_INIT) {
			// During a purchase wait the purchase mask must stay, so the mask is not touched here.
			if (!waitingForInAppPurchase) {
				if (spaceCalculating) {
					setMaskState(MaskState.ST_SPACE_CALCULATING, "621");
				} else {
					setMaskState(MaskState.ST_NONE, "624");
				}
			}
			startButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			if (initLayout.getVisibility() != View.VISIBLE) {
				initLayout.setVisibility(View.VISIBLE);
			}
			if (transferLayout.getVisibility() != View.GONE) {
				transferLayout.setVisibility(View.GONE);
			}
			// Space figures are recomputed only when no session is in use or no estimate is
			// running.
			if (!TransferClient.getInstance().usingSession || !TransferClient.getInstance().isEstimating()) {
				updateRequiredSpace();
				// Media sizes still show as empty or zero.
				if (hasEmptyMediaSize()) {
					// Retry the space scan once while media sizes are still unknown
					scanHandler.removeCallbacksAndMessages(null);
					scanHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.v("contat_util", "Space update...");
							// The delayed rescan checks again before running, because a session or
							// estimate may have started during the 15 s wait.
							if (!TransferClient.getInstance().usingSession && !TransferClient.getInstance().isEstimating()) {
								spaceSkipped = false;
								logger.log("Rescan Clicked...");
								if (!App.getInstance().settingsManager.isRunning()) {
									App.getInstance().settingsManager.startUsageScan(TransferClient.getInstance().isActive());
									updateRequiredSpaceSilently();
								}
								TransferClient.getInstance().startSession();
							}
						}
					}, 15000L);
				}
			}
			ListAdapter currentAdapter = capabilityGrid.getAdapter();
			PermissionAdapter permissionAdapter = adapter;
			if (currentAdapter != permissionAdapter) {
				capabilityGrid.setAdapter(permissionAdapter);
			}
			// Registers the listeners that startDataTransfer removed, so grid toggles and
			// file-extension changes reach this activity again.
			adapter.listener = this;
			if (App.getInstance().sessionManager != null) {
				App.getInstance().sessionManager.selectionListener = this;
			}
		} else if (App.getInstance().state == App.AppState.ST_TRANSFER) {
			if (initLayout.getVisibility() != View.GONE) {
				initLayout.setVisibility(View.GONE);
			}
			if (transferLayout.getVisibility() != View.VISIBLE) {
				transferLayout.setVisibility(View.VISIBLE);
			}
			progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
			startButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			setMaskState(MaskState.ST_NONE, "689");
			capabilityGrid.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// Enables the transfer rows, which the paused branch disables.
			App.getInstance().transferAdapter.enabled = true;
			actionButton.setText(R.string.pause_transfer);
			actionButton.setEnabled(true);
			// When transferActive is set or the remote cannot pause, the pause and stop buttons
			// are swapped for a disconnect button.
			if (App.getInstance().transferActive || !TransferClient.getInstance().isRemoteSupportsPause()) {
				actionButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				disconnectButton.setText(getString(R.string.disconnect));
				disconnectButton.setVisibility(View.VISIBLE);
			}
			recyclerView.setAdapter(App.getInstance().transferAdapter);
			RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
			// Change animations are turned off, so the frequent notifyItemChanged calls during a
			// transfer do not cross-fade each row.
			if (itemAnimator instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
			}
		} else if (App.getInstance().state == App.AppState.ST_PAUSED) {
			if (transferLayout.getVisibility() != View.VISIBLE) {
				transferLayout.setVisibility(View.VISIBLE);
			}
			if (initLayout.getVisibility() != View.GONE) {
				initLayout.setVisibility(View.GONE);
			}
			startButton.setVisibility(View.GONE);
			capabilityGrid.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			setMaskState(MaskState.ST_PAUSED, "728");
			App.getInstance().transferAdapter.enabled = false;
			actionButton.setText(R.string.resume_transfer);
			// A pause or resume request is still in progress, so the button stays red and disabled
			// until applyPausedState or onDataArrayUpdated clears pausePending and calls this
			// again.
			if (pausePending) {
				actionButton.setTextColor(Color.RED);
				actionButton.setEnabled(false);
			} else {
				actionButton.setEnabled(false);
				// Otherwise the button is enabled only after 2 s. For example, a refresh at t = 0
				// makes resume clickable at t = 2 s, which spaces out pause and resume requests
				// sent to the remote.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						actionButton.setTextColor(Color.WHITE);
						actionButton.setEnabled(true);
					}
				}, 2000L);
			}
			recyclerView.setAdapter(App.getInstance().transferAdapter);
		} else if (App.getInstance().state == App.AppState.ST_CLOSE) {
			// true marks this as the init-state path, so onTransferStopped does not offer a
			// factory reset.
			onTransferStopped(true);
		}
		// Applied after the state branches, so no branch can leave the pause button visible when
		// the remote cannot pause.
		if (App.getInstance().transferActive || !TransferClient.getInstance().isRemoteSupportsPause()) {
			actionButton.setVisibility(View.GONE);
		}
		if (capabilityGrid.getAdapter() != null) {
			Log.v("counter", "expandableListView.getAdapter() counter = " + capabilityGrid.getAdapter().getCount());
			((BaseAdapter) capabilityGrid.getAdapter()).notifyDataSetChanged();
		}
		if (recyclerView.getAdapter() != null) {
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Progress count for contacts. It sets the unit label, lets AppUtils.withEstimate update the
	 * row's estimate from the count and transferStartTime, and posts a scroll to the row.
	 */
	@Override
	public void onContactsProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.contactsCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.contacts));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	/**
	 * A missing or empty preference gives an empty, modifiable list instead of going to the JSON
	 * parser.
	 */
	public final ArrayList<String> readStringList(String key) {
		String value = App.getInstance().preferences.getString(key, "");
		if (TextUtils.isEmpty(value)) {
			return new ArrayList<>();
		}
		return JsonUtils.parseStringList(value);
	}

	/**
	 * Starts or resumes the transfer, depending on App.state. It first detaches the selection
	 * listeners, so grid or extension toggles cannot change rows during the transfer. From ST_INIT
	 * it copies the selected grid items into the shared transfer list, clears any restored state,
	 * and starts runTransfer on a new thread. From ST_PAUSED it reloads the saved rows, may wait
	 * for the target's SMS answer, and then starts resumeTransferThread. In any other state
	 * nothing is started.
	 */
	public final void startDataTransfer(final ArrayList<String> categories) {
		PermissionAdapter permissionAdapter = adapter;
		if (permissionAdapter.listener != null) {
			permissionAdapter.listener = null;
		}
		if (App.getInstance().sessionManager != null && App.getInstance().sessionManager.selectionListener != null) {
			App.getInstance().sessionManager.selectionListener = null;
		}
		sendingData = true;
		setTitle2(getString(R.string.title_source_activity));
		if (App.getInstance().state == App.AppState.ST_INIT) {
			// The transfer list is shared through App, so stale rows from an earlier session are
			// cleared before the current selection is copied in.
			App.getInstance().transferAdapter.clear("transferData(list)");
			for (int j = 0; j < adapter.getCount(); j++) {
				HashMap<String, Object> item = adapter.getItem(j);
				if (AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY))) {
					App.getInstance().transferAdapter.addItem(item, "transferData(list)");
				}
			}
			SharedPreferences.Editor editor = prefs.edit();
			// An empty restored state with time 0 tells later code that this is a fresh transfer,
			// not a restored one.
			editor.putString(TransferConfig.restoredStateKey, "");
			editor.putLong(TransferConfig.restoredTimeKey, 0L);
			editor.commit();
			// The state changes before the thread starts, so the posted refresh already shows the
			// transfer layout.
			App.getInstance().state = App.AppState.ST_TRANSFER;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshMaskState();
				}
			});
			Thread thread = new Thread(() -> runTransfer(categories));
			thread.setName("DataTransferThread in transferData");
			thread.start();
		} else if (App.getInstance().state == App.AppState.ST_PAUSED) {
			fetchSavedData();
			boolean sms = false;
			// On the second pass, after the target has answered, this check is skipped and the
			// resume goes ahead.
			if (!resumeWaitingForSms) {
				for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
					HashMap<String, Object> item = App.getInstance().transferAdapter.getItem(a);
					if ((item.get(TransferAdapter.NAME).equals(DataCategories.smsCategory) || item.get(TransferAdapter.NAME).equals(DataCategories.mmsCategory))
							&& !AppUtils.toBoolean(item.get(TransferAdapter.DONE)) && !AppUtils.toBoolean(item.get(TransferAdapter.SKIPPED))) {
						sms = true;
						break;
					}
				}
			}
			// An unfinished SMS or MMS row means the target has to confirm SMS permission again
			// before the resume. The method returns here with the flags set, and
			// onSmsPermissionResponse continues through startTransfer2.
			if (sms) {
				permissionsPending = true;
				resumeWaitingForSms = true;
				TransferClient.getInstance().setContactsLoading(true);
				ProgressDialog dialog = progressDialog;
				if (dialog != null && dialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(hostActivity, "", getString(R.string.waiting_for_sms_permission_on_target), false, false);
				progressDialog.setCanceledOnTouchOutside(false);
				return;
			}
			permissionsPending = false;
			resumeWaitingForSms = false;
			String pendingTransferStateValue = prefs.getString(TransferConfig.pendingTransferStateKey, "");
			long pendingTransferTimeValue = prefs.getLong(TransferConfig.pendingTransferTimeKey, 0L);
			SharedPreferences.Editor editor = prefs.edit();
			// The state saved when the transfer paused is copied into the restored keys before the
			// resume thread starts.
			editor.putString(TransferConfig.restoredStateKey, pendingTransferStateValue);
			editor.putLong(TransferConfig.restoredTimeKey, pendingTransferTimeValue);
			editor.commit();
			App.getInstance().state = App.AppState.ST_TRANSFER;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshMaskState();
				}
			});
			new Thread(() -> resumeTransferThread()).start();
		}
	}

	@Override
	public void onTrialDetected() {
		showTrialNotice();
	}

	/**
	 * errorCode 1 and -1 are passed to the ad manager as shown. The order of steps matters: when a
	 * wait starts, the mask is set before the flag, because setMaskState ignores calls while the
	 * flag is true. When the wait ends, the flag is cleared first so that the ST_NONE call can
	 * take effect.
	 */
	@Override
	public void onInAppPurchaseWait(boolean waiting, int errorCode) {
		Log.v("InAppPurchase", "AMClientWaitForInAppPurchase, " + getSourceName());
		if (errorCode == 1) {
			AdManager.getInstance().markPurchased(false);
			secondaryLayout.setMinimumHeight(0);
		} else if (errorCode == -1) {
			AdManager.getInstance().onPurchaseFailed();
		}
		if (waiting) {
			setMaskState(MaskState.ST_IN_APP_PURCHASING, "4899");
			waitingForInAppPurchase = waiting;
		} else {
			waitingForInAppPurchase = waiting;
			setMaskState(MaskState.ST_NONE, "4901");
		}
	}

	/**
	 * Returns a fixed screen name that also serves as the ad placement key; onDestroy releases ads
	 * by the same three strings. ST_PAUSED has no entry and falls back to getSourceName.
	 */
	public final String getActivityTitle() {
		if (App.getInstance().state == App.AppState.ST_INIT) {
			return "Content Selection Screen";
		}
		if (App.getInstance().state == App.AppState.ST_TRANSFER) {
			return "Sender Transfer Screen";
		}
		if (App.getInstance().state == App.AppState.ST_CLOSE) {
			return "Sender Transfer Complete Screen";
		}
		return getSourceName();
	}

	/**
	 * Builds a completion report that includes the sender detail of the category's capability, and
	 * sends it to the remote device.
	 */
	public final void sendTransferData(String capName, String current, String total, String status, String startTime, String endTime, int value) {
		String report = JsonUtils.buildReport(capName, current, total, status, startTime, endTime, value, TransferClient.getInstance().getCapability(capName).getSenderDetail(capName));
		TransferClient.getInstance().sendReport(report);
	}

	/**
	 * The TimeoutManager ids must match those checked in onIndexChanged; both wait 15 s.
	 */
	public final void initViews() {
		// The selection title is set first; startDataTransfer replaces it once a transfer begins.
		setTitle2(getString(R.string.selecting_category));
		setSubtitle(App.currentLabel);
		if (BuildFlags.shouldHideBanner()) {
			hideBanner();
		}
		hostActivity = this;
		sendingData = false;
		showInfoIcon();
		rootLayout = findViewById(R.id.parentLayout);
		secondaryLayout = findViewById(R.id.layoutAdView);
		scanHandler = new Handler();
		countHandler = new Handler();
		recyclerView = findViewById(R.id.progressRecycleView);
		capabilityGrid = findViewById(R.id.capabilitiesGridView);
		countView = findViewById(R.id.numberOfCapability);
		deviceNameView = findViewById(R.id.receiverDeviceName);
		deviceInfoView = findViewById(R.id.transferDeviceModel);
		contentLayout = findViewById(R.id.view);
		statusTextView = findViewById(R.id.txtEstimatedTime);
		estimatedTimeView = findViewById(R.id.valTotalTime);
		TextView labelQueue = findViewById(R.id.lblUnit);
		TextView labelElapsed = findViewById(R.id.lblTimeTaken);
		progressView = findViewById(R.id.estimatedTime);
		speedView = findViewById(R.id.valTimeTaken);
		speedView.setVisibility(View.GONE);
		remainingView = findViewById(R.id.amountDataTransfer);
		initLayout = findViewById(R.id.selectionLowerDashBoardView);
		transferLayout = findViewById(R.id.transferLowerDashBoardView);
		LinearLayout stopLayoutView = findViewById(R.id.lowerDashboard);
		maskLayout = findViewById(R.id.spaceCalculationAndPauseLayout);
		skipSpaceButton = findViewById(R.id.btnSkipCalculation);
		stopLayout = findViewById(R.id.btnStateInitial);
		titleView3 = findViewById(R.id.lblStatus);
		successIcon = findViewById(R.id.completionIcon);
		startButton = findViewById(R.id.btn_startTransfer);
		actionButton = findViewById(R.id.btn_pauseResume);
		stopButton = findViewById(R.id.btnDisconnect);
		disconnectButton = findViewById(R.id.btnClose);
		statusLayout = findViewById(R.id.ll_buttons_left);
		extraLayout = findViewById(R.id.ll_buttons_right);
		requiredSpaceView = findViewById(R.id.lblSpaceRequired);
		availableSpaceView = findViewById(R.id.lblSpaceAvailable);
		rescanButton = findViewById(R.id.btnRescan);
		progressGroup = findViewById(R.id.groupOfButtonAndProgress);
		maskTextView = findViewById(R.id.txtSpaceCalculating);
		adapter = new PermissionAdapter(this);
		// Registering as delegate this early means client callbacks that arrive during the rest of
		// onCreate already reach this activity.
		TransferClient.getInstance().delegate = this;
		skipSpaceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skipSpaceCalculation(view);
			}
		});
		rescanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRescanClicked(view);
			}
		});
		// Every log call in this class goes through this shared store from App.
		logger = App.getInstance().permissionStore;
		if (TransferClient.getInstance().isActive()) {
			logger.log("is trail Version");
			showTrialNotice();
		}
		// Lets the transfer rows show their action control, which the listener set in onCreate
		// turns into "skip this category".
		App.getInstance().transferAdapter.showActionButton = true;
		checkAndStartTutorial();
		infoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTutorial();
			}
		});
		// Both timers wait 15 s. Their ids are the only values onIndexChanged uses to tell them
		// apart.
		inAppTimer = new TimeoutManager(1166, 15000L, this);
		waitTimer = new TimeoutManager(1155, 15000L, this);
	}

	/**
	 * Counts selected grid items on the calling thread and posts only the label update. This
	 * method is therefore safe to call from the AsyncTask result or from other callbacks.
	 */
	public final void updateSelectedCount() {
		int selected = 0;
		for (int a = 0; a < adapter.getCount(); a++) {
			if (AppUtils.toBoolean(adapter.getItem(a).get(PermissionAdapter.SELECTED_KEY))) {
				selected++;
			}
		}
		final int total = selected;
		countHandler.post(new Runnable() {
			@Override
			public void run() {
				countView.setText("" + total);
			}
		});
	}

	@Override
	public void onNativeFailed() {
		Log.v("NativeAdLoader", "onAdDestroy");
		LinearLayout layout = secondaryLayout;
		if (layout != null) {
			layout.removeAllViews();
			secondaryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true as soon as any media row has an unknown size, meaning its space text is empty
	 * or "0.00 kb" in any letter case. A row without the key turns into the text "null", which
	 * does not count as unknown. refreshMaskState uses the result to schedule a rescan.
	 */
	public final boolean hasEmptyMediaSize() {
		boolean result = false;
		for (int a = 0; a < adapter.getCount(); a++) {
			HashMap<String, Object> item = adapter.getItem(a);
			if (AppUtils.isMediaCategory(String.valueOf(item.get(PermissionAdapter.NAME_KEY)))) {
				String size = String.valueOf(item.get(PermissionAdapter.SPACE_REQUIRED_KEY));
				if (TextUtils.isEmpty(size) || size.toLowerCase().equalsIgnoreCase("0.00 kb")) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Shows the total time with this item added or removed, depending on its new SELECTED_KEY. For
	 * example, with estimatedTime 120 and an item worth 30, selecting shows 150 and deselecting
	 * shows 90. The sum is only displayed here; estimatedTime itself is rebuilt when
	 * updateRequiredSpace runs.
	 */
	public final void addItemSize(HashMap<String, Object> item, double timeValue) {
		double newTime = AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY)) ? estimatedTime + timeValue : estimatedTime - timeValue;
		estimatedTimeView.setText("" + AppUtils.formatTimeDefault((long) newTime));
		// Selecting or deselecting contacts makes App load the contacts again.
		if (DataCategories.contactsCategory.equals(item.get(PermissionAdapter.NAME_KEY))) {
			App.getInstance().loadContacts();
		}
		if (!TransferClient.getInstance().usingSession && !TransferClient.getInstance().isEstimating()) {
			updateRequiredSpace();
		}
		updateSelectedCount();
	}

	@Override
	public void onLoaded(int code) {
		dismissProgress();
		if (code == 1) {
			AdManager.getInstance().requestNewAd(hostActivity, getActivityTitle());
			if (adType == AdType.DISCONNECTION_AD) {
				finishActivityWithAd();
			}
		}
	}

	/**
	 * Looks up the scanned value, with -1 meaning unknown. Non-media categories store a short item
	 * count. Media and pictures store a byte-style size and add it to requiredSpace when selected.
	 * An unknown value stores an empty string, which hasEmptyMediaSize treats as "not measured
	 * yet".
	 */
	public final void measureItemSpace(String capName, HashMap<String, Object> item) {
		double size;
		if (!AppUtils.isMediaCategory(capName) && !capName.equals(DataCategories.picturesCategory)) {
			size = App.getInstance().settingsManager.getValueOrDefault(capName, -1.0, TransferClient.getInstance().isActive());
		} else {
			size = App.getInstance().settingsManager.getValueOrDefault(capName, -1.0, TransferClient.getInstance().isActive());
		}
		if (size > -1.0) {
			if (!AppUtils.isMediaCategory(capName) && !capName.equals(DataCategories.picturesCategory)) {
				item.put(PermissionAdapter.SPACE_REQUIRED_KEY, AppUtils.formatShortNumber((long) size));
			} else {
				item.put(PermissionAdapter.SPACE_REQUIRED_KEY, AppUtils.formatBytesSpaced(size));
				if (AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY))) {
					requiredSpace += size;
				}
			}
		} else {
			item.put(PermissionAdapter.SPACE_REQUIRED_KEY, "");
		}
	}

	/**
	 * Same per-row space pass as updateRequiredSpace, but without the mask, dialogs or time
	 * estimate; the delayed rescan uses it. requiredSpace is reset before the early return, so
	 * while a scan is running the total stays at 0 until onConnectionDone triggers a full refresh.
	 */
	public final void updateRequiredSpaceSilently() {
		requiredSpace = 0.0;
		if (spaceCalculating) {
			return;
		}
		// When the scan is running and the user has not skipped it, this call only marks the
		// calculation as in progress; the values below are still written.
		if (!spaceSkipped && App.getInstance().settingsManager.isRunning()) {
			spaceCalculating = true;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			HashMap<String, Object> map = adapter.getItem(i);
			String name = (String) map.get(TransferAdapter.NAME);
			if (name.equalsIgnoreCase(DataCategories.filesCategory)) {
				Log.v("kCSpaceRequired", "updateRequiredSpaceSilently, kCSpaceRequired = " + map.get(PermissionAdapter.SPACE_REQUIRED_KEY));
			}
			double size;
			// After a skip, every row is treated as unknown and left blank.
			if (!spaceSkipped) {
				if (!AppUtils.isMediaCategory(name) && !name.equals(DataCategories.picturesCategory)) {
					size = App.getInstance().settingsManager.getValueOrDefault(name, -1.0, TransferClient.getInstance().isActive());
				} else {
					size = App.getInstance().settingsManager.getValueOrDefault(name, -1.0, TransferClient.getInstance().isActive());
				}
			} else {
				size = -1.0;
			}
			if (size > -1.0) {
				if (!AppUtils.isMediaCategory(name) && !name.equals(DataCategories.picturesCategory)) {
					map.put(PermissionAdapter.SPACE_REQUIRED_KEY, AppUtils.formatShortNumber((long) size));
				} else {
					map.put(PermissionAdapter.SPACE_REQUIRED_KEY, AppUtils.formatBytesSpaced(size));
					if (AppUtils.toBoolean(map.get(PermissionAdapter.SELECTED_KEY))) {
						requiredSpace += size;
					}
				}
			} else {
				map.put(PermissionAdapter.SPACE_REQUIRED_KEY, "");
			}
			if (name.equalsIgnoreCase(DataCategories.filesCategory)) {
				Log.v("kCSpaceRequired", "updateRequiredSpaceSilently, kCSpaceRequired = " + map.get(PermissionAdapter.SPACE_REQUIRED_KEY));
			}
		}
		// The required figure is replaced by "..." after a skip, so no size is shown that was
		// never measured.
		if (spaceSkipped) {
			requiredSpaceView.setText("...");
		} else {
			requiredSpaceView.setText(AppUtils.formatBytesSpaced(requiredSpace));
		}
		availableSpaceView.setText(AppUtils.formatSize(TransferClient.getInstance().getProgress().doubleValue()));
		AppUtils.toMegabytes(requiredSpace);
		logger.log("Space Calculation > Required: " + requiredSpaceView.getText() + " Available: " + availableSpaceView.getText());
		if (capabilityGrid.getAdapter() != null) {
			((BaseAdapter) capabilityGrid.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onSmsBatch(ArrayList<String> list) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.smsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.addAll(list);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				saveTransferState();
				break;
			}
		}
	}

	@Override
	public void onSettingSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.settingsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				saveTransferState();
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
				refreshSpaceViews(a);
				break;
			}
		}
	}

	/**
	 * Posts the time, bytes sent and the one row's redraw together, so callers on the client
	 * thread never touch the views directly.
	 */
	public final void refreshSpaceViews(final int position) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
				remainingView.setText("" + AppUtils.formatBytesWithDecimals(TransferClient.getInstance().getTotalBytesSent(), 2));
				App.getInstance().transferAdapter.notifyItemChanged(position);
			}
		});
	}

	@Override
	public void onFlagsChanged(boolean validResponse, boolean spaceCalculated) {
		if (validResponse) {
			logger.log("------ESTIMATED TIME CALCULATION------");
			estimatedTime = 0.0;
			for (int a = 0; a < adapter.getCount(); a++) {
				HashMap<String, Object> item = adapter.getItem(a);
				String name = (String) item.get(PermissionAdapter.NAME_KEY);
				logger.log("capability = " + name);
				if (App.getInstance().mValidResponse) {
					double count = App.getInstance().settingsManager.readValue(AppUtils.isMediaCategory(name), name, spaceCalculated);
					logger.log("count = " + AppUtils.toLong(count));
					if (count != -1.0) {
						double time = AppUtils.estimateRemainingTime(name, 0L, count, true);
						logger.log("time = " + AppUtils.toLong(time));
						if (AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY))) {
							estimatedTime += time;
						}
						item.put(PermissionAdapter.ESTIMATED_TIME_KEY, time);
					}
				}
			}
			logger.log("totalEstimatedTime = " + AppUtils.toLong(estimatedTime));
			logger.log("------------");
			estimatedTimeView.setText("" + AppUtils.formatSeconds(estimatedTime));
		}
	}

	/**
	 * Full space and time pass over the grid. It returns early while a scan is running. When a
	 * scan has just begun, it shows the calculating mask and closes any progress dialog. It then
	 * rebuilds estimatedTime from each row's count, and requiredSpace and SPACE_REQUIRED_KEY from
	 * each row's size, and writes both space labels. The available figure comes from the client's
	 * progress value, which onTransferClicked also compares against.
	 */
	public final void updateRequiredSpace() {
		requiredSpace = 0.0;
		if (spaceCalculating) {
			return;
		}
		if (!spaceSkipped && App.getInstance().settingsManager.isRunning()) {
			spaceCalculating = true;
			ProgressDialog dialog = progressDialog;
			if (dialog != null && dialog.isShowing()) {
				progressDialog.dismiss();
				// The dialog reference is dropped, so later dismiss checks do not find a dialog
				// that was already closed.
				progressDialog = null;
			}
			setMaskState(MaskState.ST_SPACE_CALCULATING, "877");
		}
		// estimatedTime is cleared only after the early return, so while a scan is running the
		// previous estimate is still what is displayed.
		estimatedTime = 0.0;
		for (int i = 0; i < adapter.getCount(); i++) {
			HashMap<String, Object> map = adapter.getItem(i);
			boolean selected = AppUtils.toBoolean(map.get(TransferAdapter.SELECTED));
			String name = (String) map.get(TransferAdapter.NAME);
			if (name.equalsIgnoreCase(DataCategories.filesCategory)) {
				Log.v("kCSpaceRequired", "updateRequiredSpaceSilently, kCSpaceRequired = " + map.get(PermissionAdapter.SPACE_REQUIRED_KEY));
			}
			double size;
			if (!spaceSkipped) {
				size = !AppUtils.isMediaCategory(name) && !name.equals(DataCategories.picturesCategory)
						? App.getInstance().settingsManager.getValueOrDefault(name, -1.0, TransferClient.getInstance().isActive())
						: App.getInstance().settingsManager.getValueOrDefault(name, -1.0, TransferClient.getInstance().isActive());
			} else {
				size = -1.0;
			}
			if (App.getInstance().mValidResponse) {
				Log.v("lastFileCrash", "name = " + name);
				double count = App.getInstance().settingsManager.readValue(AppUtils.isMediaCategory(name), name, true);
				if (count != -1.0) {
					double time = AppUtils.estimateRemainingTime(name, 0L, count, true);
					if (selected) {
						estimatedTime += time;
					}
					map.put(PermissionAdapter.ESTIMATED_TIME_KEY, time);
				}
			}
			if (size > -1.0) {
				if (!AppUtils.isMediaCategory(name) && !name.equals(DataCategories.picturesCategory)) {
					map.put(PermissionAdapter.SPACE_REQUIRED_KEY, AppUtils.formatShortNumber((long) size));
				} else {
					map.put(PermissionAdapter.SPACE_REQUIRED_KEY, AppUtils.formatBytesSpaced(size));
					if (AppUtils.toBoolean(map.get(PermissionAdapter.SELECTED_KEY))) {
						requiredSpace += size;
					}
				}
			} else {
				map.put(PermissionAdapter.SPACE_REQUIRED_KEY, "");
			}
		}
		if (spaceSkipped) {
			requiredSpaceView.setText("...");
		} else {
			requiredSpaceView.setText(AppUtils.formatBytesSpaced(requiredSpace));
		}
		availableSpaceView.setText(AppUtils.formatSize(TransferClient.getInstance().getProgress().doubleValue()));
		logger.log("Space Calculation > Required: " + requiredSpaceView.getText() + " Available: " + availableSpaceView.getText());
		if (capabilityGrid.getAdapter() != null) {
			((BaseAdapter) capabilityGrid.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onSmsPermissionResponse(final boolean result) {
		logger.log("OnSMSPermissionsResponse: " + result);
		AppUtils.startTransferTimer();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ArrayList<String> categories = null;
				if (!result) {
					categories = new ArrayList<>();
					categories.add(DataCategories.smsCategory);
					categories.add(DataCategories.mmsCategory);
					smsPermissionsPending = true;
				}
				if (!permissionsPending) {
					AdAnalytics.logEvent("selecting_category_start");
					AdAnalytics.logEvent("sending_data");
					startDataTransfer(categories);
				} else {
					startTransfer2(false, true, false);
				}
			}
		});
	}

	@Override
	public void onSubmit() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Collects the selected names into selectedCapabilities and sends them. It returns false
	 * without sending when sending is disabled or nothing is selected; otherwise it returns the
	 * client's answer, which startTransfer treats as "waiting for target permissions".
	 */
	public final boolean sendSelectedCapabilities() {
		ArrayList<String> capabilities = new ArrayList<>();
		if (capabilitiesEnabled) {
			for (int a = 0; a < adapter.getCount(); a++) {
				HashMap<String, Object> item = adapter.getItem(a);
				String capName = String.valueOf(item.get(PermissionAdapter.NAME_KEY));
				if (AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY))) {
					capabilities.add(capName);
				}
			}
			selectedCapabilities = capabilities;
			if (!capabilities.isEmpty()) {
				return TransferClient.getInstance().sendNameList(capabilities);
			}
		}
		return false;
	}

	@Override
	public void onValueChanged(double period) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onCalendarsDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.calendarsCategory)) {
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final String current = AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL));
				final String total = AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL));
				final String endTime = AppUtils.toNonNullString(info.get(TransferAdapter.END_TIME));
				final String startTime = AppUtils.formatNumber(info.get(TransferAdapter.START_TIME));
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						if (!remoteMode) {
							sendTransferData(DataCategories.calendarsCategory, current, total, "2", startTime, endTime, 0);
						} else {
							ReportLogger.getInstance().logTransferReport(DataCategories.calendarsCategory, current, total, "2", startTime, endTime, 0);
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onCategoryDone(final String capability) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(capability)) {
				info.put(TransferAdapter.TIME_LEFT, "");
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final String current = AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL));
				final String total = AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL));
				final String endTime = AppUtils.toNonNullString(info.get(TransferAdapter.END_TIME));
				final String startTime = AppUtils.formatNumber(info.get(TransferAdapter.START_TIME));
				Log.v("videoDataSent", "data = " + info.get(TransferAdapter.CURRENT_VAL));
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						if (capability.equals(DataCategories.videosCategory) || capability.equals(DataCategories.audioCategory)) {
							if (!remoteMode) {
								sendTransferData(capability, current, total, "2", startTime, endTime, 0);
							} else {
								ReportLogger.getInstance().logTransferReport(capability, current, total, "2", startTime, endTime, 0);
							}
						}
						if (capability.equalsIgnoreCase(DataCategories.filesCategory)) {
							App.getInstance().sessionManager.reload();
							if (AppPrefs.getInstance().contains(TransferConfig.selectedExtensionsKey)) {
								AppPrefs.getInstance().remove(TransferConfig.selectedExtensionsKey);
							}
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onFailed(int index) {
		dismissProgress();
		if (index == 1 && adType == AdType.DISCONNECTION_AD) {
			finishActivityWithAd();
		}
	}

	@Override
	public void onCapabilitySkipped(final String capability) {
		logger.log("Capability Skipped: " + capability);
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(capability)) {
				if (capability.equals(DataCategories.contactsCategory) || capability.equals(DataCategories.calendarsCategory)
						|| capability.equals(DataCategories.videosCategory) || capability.equals(DataCategories.audioCategory)) {
					final String current = AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL));
					final String total = AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL));
					final String endTime = AppUtils.toNonNullString(info.get(TransferAdapter.END_TIME));
					final String startTime = AppUtils.formatNumber(info.get(TransferAdapter.START_TIME));
					final String finalEndTime = endTime == null ? AppUtils.currentTimeSeconds() : endTime;
					mainHandler.post(() -> ReportLogger.getInstance().logTransferReport(capability, current, total, "4", startTime, finalEndTime, 0));
				}
				break;
			}
		}
	}

	@Override
	public void onBookmarksProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.bookmarksCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.items));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	@Override
	public void onItemToggled(HashMap<String, Object> item, boolean selected) {
		if (waitingForInAppPurchase) {
			return;
		}
		String name = (String) item.get(PermissionAdapter.NAME_KEY);
		pendingItem = item;
		pendingSelection = selected;
		boolean granted = hasPermission(name);
		if (!granted) {
			String permission = AppUtils.getPermissionName(name, false);
			pendingPermission = name;
			// Stops the onResume that follows the permission dialog from refreshing the mask over
			// the pending toggle.
			resumeRefresh = false;
			PermissionUtils.requestPermission(hostActivity, permission, 1221);
			return;
		}
		if (!granted) {
			item.put(PermissionAdapter.PERMISSION_KEY, String.valueOf(false));
			item.put(PermissionAdapter.SELECTED_KEY, String.valueOf(false));
			showPermissionSnackbar(name);
			adapter.notifyDataSetChanged();
			return;
		}
		// Trial builds cannot send this backup category, so the toggle is undone and the user is
		// told why.
		if (TransferClient.getInstance().isActive() && name.equals(DataCategories.whatsAppBackupCategory)) {
			item.put(PermissionAdapter.SELECTED_KEY, String.valueOf(false));
			adapter.notifyDataSetChanged();
			popupDialog = AppUtils.createDialog(this, popupDialog);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.setTitle(R.string.error);
			popupDialog.setMessage(R.string.whatsapp_not_available_in_trial);
			popupDialog.setPositiveButton(R.string.ok, null);
			popupDialog.show();
			return;
		}
		if (TransferClient.getInstance().isActive() && name.equals(DataCategories.lineBackupCategory)) {
			item.put(PermissionAdapter.SELECTED_KEY, String.valueOf(false));
			adapter.notifyDataSetChanged();
			popupDialog = AppUtils.createDialog(this, popupDialog);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.setTitle(R.string.error);
			popupDialog.setMessage(R.string.line_not_available_in_trial);
			popupDialog.setPositiveButton(R.string.ok, null);
			popupDialog.show();
			return;
		}
		if (name.equals(DataCategories.filesCategory)) {
			// withSpaceCalculation is false here, so the space pass does not run once per
			// extension; it runs once below through the estimate path.
			for (int i = 0; i < App.getInstance().sessionManager.getCount(); i++) {
				onSelectionChanged(App.getInstance().sessionManager.getItem(i), selected, false);
			}
			// Selecting files clears its old estimate, because the set of extensions may have
			// changed; this forces the background estimate below.
			if (selected) {
				item.put(PermissionAdapter.ESTIMATED_TIME_KEY, null);
			}
		}
		item.put(PermissionAdapter.SELECTED_KEY, String.valueOf(selected));
		String timeValue = String.valueOf(item.get(PermissionAdapter.ESTIMATED_TIME_KEY));
		// The estimate is unknown when the value is null, the text "null", or the key name itself;
		// in that case it is calculated asynchronously.
		if (isEmptyOrMatches(PermissionAdapter.ESTIMATED_TIME_KEY, timeValue)) {
			calculateItemSpaceAsync(item);
		} else {
			addItemSize(item, AppUtils.parseDouble(timeValue));
		}
	}

	@Override
	public void onSelectionChanged(HashMap<String, Object> map, boolean selected, boolean withSpaceCalculation) {
		if (waitingForInAppPurchase) {
			return;
		}
		if (map != null) {
			map.put(ExtensionAdapter.KEY_SELECTED, String.valueOf(selected));
			String extension = String.valueOf(map.get(ExtensionAdapter.KEY_NAME));
			if (DataCategories.pdfCategory.equals(extension)) {
				extension = "pdf";
			} else if (DataCategories.wordCategory.equals(extension)) {
				extension = "docx";
			} else if (DataCategories.excelCategory.equals(extension)) {
				extension = "xlsx";
			} else if (DataCategories.powerPointCategory.equals(extension)) {
				extension = "pptx";
			} else if (DataCategories.textFilesCategory.equals(extension)) {
				extension = "txt";
			}
			if (selected) {
				if (!App.getInstance().getContacts().contains(extension)) {
					App.getInstance().getContacts().add(extension);
				}
			} else {
				App.getInstance().getContacts().remove(extension);
			}
		}
		if (withSpaceCalculation) {
			updateRequiredSpace();
			estimatedTimeView.setText("" + AppUtils.formatTimeDefault((long) estimatedTime));
		}
		// The redraw is posted, because onItemToggled can call this many times in a row from a
		// click.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				App.getInstance().sessionManager.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onPicturesProgress(int count, long size) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.picturesCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.items));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, size, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	@Override
	public void onBatchFinished() {
		logger.log("AMClientTransferPaused");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				refreshMaskState();
			}
		});
	}

	@Override
	public void onNativeError(String info, int errorCode) {
		ViewGroup adView = AdManager.getInstance().getBannerView(this, getActivityTitle());
		if (adView != null) {
			showViewGroup(adView);
		}
	}

	@Override
	public void onSmsDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.smsCategory)) {
				info.put(TransferAdapter.TIME_LEFT, "");
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onMmsBatch(ArrayList<String> list) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.mmsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.addAll(list);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				saveTransferState();
				break;
			}
		}
	}

	@Override
	public void onSettingsDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.settingsCategory)) {
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onCallLogsProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.callLogsCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.items));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	@Override
	public void onSmsProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.smsCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.sms));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	@Override
	public void onSettingsProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.settingsCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.items));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	@Override
	public void onCallLogsDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.callLogsCategory)) {
				info.put(TransferAdapter.TIME_LEFT, "");
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onBookmarksDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.bookmarksCategory)) {
				info.put(TransferAdapter.TIME_LEFT, "");
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onIndexChanged(int timerId) {
		if (timerId == 1166) {
			inAppTimer.cancelTasks();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (resetDialog != null && resetDialog.isShowing()) {
						AdManager.getInstance().releaseAd(getActivityTitle());
						resetDialog.dismiss();
						resetDialog = null;
					}
				}
			});
		} else if (timerId == 1155) {
			waitTimer.cancelTasks();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hasAdBanner) {
						ViewGroup adView = AdManager.getInstance().getBannerView(hostActivity, getActivityTitle());
						if (adView != null) {
							showViewGroup(adView);
						}
					} else {
						AdManager.getInstance().loadNativeBanner(hostActivity, getActivityTitle(), hostActivity);
					}
				}
			});
		}
	}

	@Override
	public void onBatchLoaded(ArrayList<String> list) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.contactsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.addAll(list);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + list.size());
				updateMapData(capName, info);
				saveTransferState();
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					final int position = a;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							remainingView.setText("" + AppUtils.formatBytesWithDecimals(TransferClient.getInstance().getTotalBytesSent(), 2));
							progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
							App.getInstance().transferAdapter.notifyItemChanged(position);
						}
					});
				}
				break;
			}
		}
	}

	@Override
	public void onRemoteNameReceived(String remoteDevice) {
		DebugLog.logMessage(AppUtils.getAndroidId(), TransferClient.getInstance().getRemoteDeviceId());
		DebugLog.logMessage(app.util.DeviceInfo.getDeviceModel(), TransferClient.getInstance().getRemoteModel());
		if (remoteDevice != null && !TextUtils.isEmpty(remoteDevice)) {
			String[] str = remoteDevice.split("-");
			if (str.length > 1) {
				if (str[1].startsWith(" ")) {
					str[1] = str[1].substring(1);
				}
				deviceNameView.setText(str[1]);
			} else {
				deviceNameView.setText(remoteDevice);
			}
		}
	}

	@Override
	public void onBookmarkSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.bookmarksCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 2) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					final int position = a;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							App.getInstance().transferAdapter.notifyItemChanged(position);
						}
					});
				}
				saveTransferState();
				break;
			}
		}
	}

	/**
	 * Despite its name, this starts the ad area: when ads are available, it empties the container
	 * and posts a native banner load.
	 */
	public final void checkAndStartTutorial() {
		if (AdManager.getInstance().isAvailable()) {
			App.getInstance().adsShown = false;
			AdContainerHelper.clearContainer(secondaryLayout);
			App.getInstance().uiHandler.post(() -> showNativeBanner());
		}
	}

	@Override
	public void onSmsSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.smsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					final int position = a;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
							App.getInstance().transferAdapter.notifyItemChanged(position);
						}
					});
				}
				saveTransferState();
				break;
			}
		}
	}

	/**
	 * isActive is queried on a new thread so the check does not run on the UI thread. The ad mode
	 * follows its result, and the mask is then refreshed on the UI handler.
	 */
	public final void loadLicenseState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean active = TransferClient.getInstance().isActive();
				AdManager.getInstance().setMode(active ? 2 : 0);
				App.getInstance().uiHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshMaskState();
					}
				});
			}
		}).start();
	}

	@Override
	public void onMmsSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.mmsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				saveTransferState();
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 2) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds the grid from what both devices support. The local list is ordered by
	 * filterCapabilities. The remote list first loses categories this device cannot offer:
	 * calendars on older SDKs, SMS and MMS without SMS support, memos unless the manufacturer
	 * check passes and memo files exist, and chat backups whose app is missing. Only names in both
	 * lists become grid items. An item starts selected exactly when its permission is granted;
	 * trial builds start the chat-backup items unselected. The time estimate is posted afterwards.
	 */
	public void loadCapabilities() {
		adapter.clearAll();
		ArrayList<String> capList = filterCapabilities(TransferClient.getInstance().getCapabilities());
		logger.log("supported cap => " + String.valueOf(Arrays.asList(capList)));
		ArrayList<String> remoteCaps = TransferClient.getInstance().getRemoteCapabilities();
		logger.log("remote cap => " + String.valueOf(Arrays.asList(remoteCaps)));
		if (remoteCaps.contains(DataCategories.calendarsCategory) && !CalendarHelper.isSdkAtLeast14()) {
			remoteCaps.remove(DataCategories.calendarsCategory);
		}
		logger.log("isSMSAvailable => " + DeviceChecks.isSmsAvailable());
		if (remoteCaps.contains(DataCategories.smsCategory) && !DeviceChecks.isSmsAvailable()) {
			remoteCaps.remove(DataCategories.smsCategory);
		}
		if (remoteCaps.contains(DataCategories.mmsCategory) && !DeviceChecks.isSmsAvailable()) {
			remoteCaps.remove(DataCategories.mmsCategory);
		}
		if (DeviceInfo.getDeviceName(App.getContext(), !App.getInstance().transferActive).contains("samsung")) {
			boolean filePresent = MemoStorage.hasMemoFiles();
			if (remoteCaps.contains(DataCategories.memosCategory) && !filePresent) {
				remoteCaps.remove(DataCategories.memosCategory);
			}
		} else {
			// Memos are only offered on samsung devices
			remoteCaps.remove(DataCategories.memosCategory);
		}
		boolean isWhatsAppInstalled = BackupFileScanner.isWhatsAppInstalled(this);
		if (remoteCaps.contains(DataCategories.whatsAppBackupCategory) && !isWhatsAppInstalled) {
			remoteCaps.remove(DataCategories.whatsAppBackupCategory);
		}
		boolean isLineInstalled = BackupFolder.isLineInstalled(this);
		if (remoteCaps.contains(DataCategories.lineBackupCategory) && !isLineInstalled) {
			remoteCaps.remove(DataCategories.lineBackupCategory);
		}
		logger.log("after filter, remote cap => " + String.valueOf(Arrays.asList(remoteCaps)));
		for (String capability : capList) {
			if (remoteCaps.contains(capability)) {
				HashMap<String, Object> map = new HashMap<>(5);
				map.put(PermissionAdapter.NAME_KEY, capability);
				// These items get no PERMISSION_KEY, because onItemToggled blocks them anyway in
				// trial builds.
				if (TransferClient.getInstance().isActive() && (capability.equals(DataCategories.whatsAppBackupCategory) || capability.equals(DataCategories.lineBackupCategory))) {
					map.put(PermissionAdapter.SELECTED_KEY, String.valueOf(false));
				} else {
					boolean hasPerm = hasPermission(capability);
					map.put(PermissionAdapter.PERMISSION_KEY, String.valueOf(hasPerm));
					map.put(PermissionAdapter.SELECTED_KEY, String.valueOf(hasPerm));
				}
				map.put(PermissionAdapter.WAITING_KEY, String.valueOf(true));
				map.put(PermissionAdapter.DONE_KEY, String.valueOf(false));
				adapter.addItem(map);
			}
		}
		// Posted so the estimate runs after the items are in the adapter, and on the UI thread
		// where it writes the time label.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onFlagsChanged(App.getInstance().mValidResponse, false);
			}
		});
		updateSelectedCount();
	}

	/**
	 * Handles a dropped connection once per activity, and is synchronized so that concurrent calls
	 * also run it only once. Resume state is kept only if this device paused as sender with the
	 * same remote that just dropped. A drop during an unpaused transfer to a remote that can pause
	 * becomes a pause with viaDisconnection set. Unless the transfer had finished, the user sees a
	 * dialog if the screen is visible, or a toast and the activity closes if not. Timers reset
	 * only when no resume state is kept, and the session always stops.
	 */
	@Override
	public synchronized void onConnectionDisconnected(String reason) {
		logger.log("already disconnect called = " + disconnectHandled);
		if (disconnectHandled) {
			return;
		}
		disconnectHandled = true;
		logger.log("ConnectionDisconnected: " + reason);
		ProgressDialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.dismiss();
		}
		statusLayout.setVisibility(View.GONE);
		extraLayout.setVisibility(View.GONE);
		String message = getString(R.string.disconnection_occurred);
		Boolean isPaused = prefs.getBoolean(TransferConfig.isPausedKey, false);
		String remoteId = TransferClient.getInstance().getRemoteDeviceId();
		Log.v("disconnectCrash", "before if");
		boolean clearState;
		// For example, if this device paused while sending to remote X and X is the one that
		// dropped, the "disconnected and paused" message is used and the state is kept.
		if (isPaused && remoteId != null && remoteId.length() > 0) {
			Boolean pausedAsTarget = prefs.getBoolean(TransferConfig.pausedAsTargetKey, false);
			String pausedDeviceId = prefs.getString(TransferConfig.pausedDeviceIdKey, "");
			if (!pausedAsTarget && TransferClient.getInstance().getRemoteDeviceId().equals(pausedDeviceId)) {
				message = getString(R.string.disconnection_occurred_and_paused);
				clearState = false;
			} else {
				clearState = true;
			}
		} else {
			clearState = true;
		}
		Log.v("disconnectCrash", "before dataTransferComplete");
		if (!transferDone) {
			if (!isPaused && !TransferClient.getInstance().isTransferComplete() && App.getInstance().state == App.AppState.ST_TRANSFER && TransferClient.getInstance().isRemoteSupportsPause()) {
				// Keep the transfer resumable when the connection drops mid-transfer
				App.getInstance().state = App.AppState.ST_PAUSED;
				startTransfer2(true, false, true);
				message = getString(R.string.disconnection_occurred_and_paused);
				clearState = false;
			}
			// Only when the transfer had not finished does the user get a message; a finished
			// transfer closes through its own completion path.
			if (visibleState) {
				popupDialog = AppUtils.createDialog(this, popupDialog);
				popupDialog.setCancelable(false);
				popupDialog.setTitle(R.string.disconnected);
				popupDialog.setMessageText(message);
				popupDialog.setPositiveButton(R.string.ok, view -> onDisconnectAlertConfirmed(view));
				popupDialog.show();
			} else {
				App.showToastMessage(message);
				finishActivityWithAd();
			}
		}
		if (clearState) {
			AppUtils.resetTransferTimers();
		}
		Log.v("disconnectCrash", "return");
		TransferClient.getInstance().stopSession();
	}

	@Override
	public void onDisconnectMessage(ArrayList<String> data) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.bookmarksCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.addAll(data);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				saveTransferState();
				break;
			}
		}
	}

	@Override
	public void onCalendarsProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.calendarsCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.events));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	/**
	 * True for null, for the literal "null" that String.valueOf produces from a missing value, and
	 * for a value equal to data. onItemToggled uses this to decide that no estimate is stored.
	 */
	public final boolean isEmptyOrMatches(String data, String compare) {
		return compare == null || compare.equals(data) || compare.equals("null");
	}

	@Override
	public void onApplicationsProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.applicationsCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.items));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	/**
	 * Binds a loaded native ad to the banner layout. A missing body is made invisible, so the
	 * layout keeps its height, while a missing icon is removed completely. setNativeAd is called
	 * after all views are assigned so the ad is registered against the filled-in views.
	 */
	public final void showNativeAd(UnifiedNativeAd nativeAd) {
		UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_native_banner, null);
		adView.setHeadlineView(adView.findViewById(R.id.lblAdTitle));
		adView.setBodyView(adView.findViewById(R.id.lblAdDescription));
		adView.setIconView(adView.findViewById(R.id.icon_image_view));
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		if (nativeAd.getBody() == null) {
			adView.getBodyView().setVisibility(View.INVISIBLE);
		} else {
			adView.getBodyView().setVisibility(View.VISIBLE);
			((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		}
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		adView.setNativeAd(nativeAd);
		showViewGroup(adView);
	}

	/**
	 * Handler for the close/disconnect button. The click means disconnect when the label is the
	 * disconnect string, and close otherwise. A disconnect acknowledges the pause, stops the
	 * session and drops the delegate 120 ms later. In every case the screen leaves through
	 * finishTransferScreen.
	 */
	public void onCloseClick(View view) {
		boolean disconnectClicked;
		if (view != null) {
			Button btn = (Button) view;
			if (btn != null && btn.getText().toString().equals(getString(R.string.disconnect))) {
				AdAnalytics.logEvent("sending_data_disconnect");
				disconnectClicked = true;
			} else {
				AdAnalytics.logEvent("transfer_complete_close");
				disconnectClicked = false;
			}
		} else {
			disconnectClicked = false;
		}
		if (disconnectClicked) {
			logger.log("onDisconnectClicked...");
			mainHandler.postDelayed(() -> {
				TransferClient.getInstance().onPauseAcknowledged();
				TransferClient.getInstance().stopSession();
				TransferClient.getInstance().delegate = null;
			}, 120L);
		} else {
			logger.log("onCloseClick...");
		}
		finishTransferScreen();
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The client session is prepared before initViews registers this activity as delegate. The
		// internet check started after it later sets remoteMode.
		super.onCreate(bundle);
		setContentView(R.layout.activity_srdashboard);
		// Keeps the screen on while this activity is in front, so the device does not sleep during
		// selection or a transfer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		TransferClient.getInstance().prepareSession();
		initViews();
		startInternetCheck(this);
		AdAnalytics.logEvent("selecting_category_view");
		// Skip handler for a transfer row. The row's tag holds its position. The row is marked
		// SKIPPED and handed to the client with addPending, and onCategoryFinished ends the
		// transfer if the skipped row was the last one.
		App.getInstance().transferAdapter.onActionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				HashMap<String, Object> map = App.getInstance().transferAdapter.getItem(position);
				map.put(TransferAdapter.SKIPPED, String.valueOf(true));
				String capName = (String) map.get(TransferAdapter.NAME);
				logger.log("Skipping Capability: " + capName);
				TransferClient.getInstance().addPending(capName);
				onCategoryFinished(capName);
				progressView.setText("" + AppUtils.formatSeconds(estimatedTime));
				remainingView.setText("" + AppUtils.formatBytesWithDecimals(TransferClient.getInstance().getTotalBytesSent(), 2));
				App.getInstance().transferAdapter.notifyDataSetChanged();
			}
		};
		loadCapabilities();
		boolean contactsEnabled = prefs.getBoolean("kCapabilityContacts", true);
		// Outside ST_PAUSED, the license check runs in the background and the elapsed time of this
		// call is sent as a contacts timing. When paused, the saved layout is shown with a mask
		// refresh instead.
		if ((!contactsEnabled ? true : contactsEnabled) && App.getInstance().state != App.AppState.ST_PAUSED) {
			Stopwatch stopwatch = Stopwatch.create();
			loadLicenseState();
			long elapsed = stopwatch.getElapsed();
			TransferClient.getInstance().sendCategoryTiming(DataCategories.contactsCategory, 1, elapsed);
		} else {
			App.getInstance().uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					refreshMaskState();
				}
			});
		}
		capabilityGrid.setScrollingCacheEnabled(false);
		App.getInstance().settingsManager.listener = this;
		// Restores the extension selection that onDestroy saved when the previous screen closed
		// while paused.
		selectedExtensions = readStringList("sender" + TransferConfig.selectedExtensionsKey);
	}

	/**
	 * Cleans up when the screen is destroyed. While the client is paused, the timing map and
	 * extension selection are saved under "sender" prefixed keys for the next screen; otherwise
	 * those keys are removed. The settings listener is removed only if it still points here, App
	 * state is reset on the UI handler, ads are released by all three screen names, and
	 * releaseResources detaches the remaining listeners.
	 */
	@Override
	public void onDestroy() {
		logActivityState("onDestroy");
		scanHandler.removeCallbacksAndMessages(null);
		TransferClient.getInstance().capabilityTimes.clear();
		if (TransferClient.getInstance().paused) {
			JsonUtils.saveMap(TransferClient.getInstance().capabilityTimes, "sender" + TransferConfig.hashMapTimeCalculationKey);
			JsonUtils.saveStringList(selectedExtensions, "sender" + TransferConfig.selectedExtensionsKey);
		} else {
			AppPrefs.getInstance().remove("sender" + TransferConfig.selectedExtensionsKey);
			AppPrefs.getInstance().remove("sender" + TransferConfig.hashMapTimeCalculationKey);
		}
		if (App.getInstance().settingsManager != null && App.getInstance().settingsManager.listener == this) {
			App.getInstance().settingsManager.listener = null;
		}
		App.getInstance().uiHandler.post(() -> App.getInstance().resetState());
		AdManager.getInstance().releaseAd("Content Selection Screen");
		AdManager.getInstance().releaseAd("Sender Transfer Screen");
		AdManager.getInstance().releaseAd("Sender Transfer Complete Screen");
		releaseResources();
		super.onDestroy();
	}

	/**
	 * Handler for the stop button. A "disconnect" label asks the client to close. The session is
	 * stopped 120 ms later, and the screen closes through finishTransferScreen. Timers reset
	 * unless the transfer is paused, so a paused transfer can still be resumed later.
	 */
	public void onDisconnectClicked(View view) {
		ProgressDialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!sendingData) {
			AdAnalytics.logEvent("selecting_category_disconnect");
		} else {
			AdAnalytics.logEvent("sending_data_disconnect");
		}
		scanHandler.removeCallbacksAndMessages(null);
		if (disconnectButton.getText().toString().equals(getString(R.string.disconnect))) {
			TransferClient.getInstance().closeRequested = true;
		}
		logger.log("onDisconnectClicked...");
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TransferClient.getInstance().onPauseAcknowledged();
				TransferClient.getInstance().stopSession();
			}
		}, 120L);
		finishTransferScreen();
		if (!prefs.getBoolean(TransferConfig.isPausedKey, false)) {
			AppUtils.resetTransferTimers();
		}
	}

	/**
	 * The back key first closes a tutorial that is on screen. Otherwise it asks before exiting.
	 * The negative button is the exit action and stops the session before closing; the positive
	 * button only dismisses the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tutorialShowing) {
				tutorialShowing = false;
				TapTargetSequence sequence = tutorialSequence;
				if (sequence != null) {
					sequence.cancel();
					return false;
				}
			}
			new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(R.string.do_you_want_to_exit_application)
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logger.log("Exiting, back button pressed...");
							TransferClient.getInstance().onPauseAcknowledged();
							TransferClient.getInstance().stopSession();
							TransferClient.getInstance().delegate = null;
							finishTransferScreen();
						}
					}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared here so that a disconnect while the screen is hidden ends with a toast and not
		// with a dialog.
		visibleState = false;
		logActivityState("onPause");
	}

	/**
	 * Toggles between pause and resume, ignoring clicks within 1500 ms of the last accepted one.
	 * For example, taps at 10.0 s and 11.0 s produce one request, and a tap at 11.6 s is accepted.
	 * elapsedRealtime is used because it cannot jump when the wall clock changes. A pause saves
	 * the extension selection; a resume restores it and restarts the time used for estimates.
	 */
	public void onPauseResumeClicked(View view) {
		if (SystemClock.elapsedRealtime() - lastPauseClickTime < 1500L) {
			return;
		}
		Log.v("bakarPauseTransfer", "onPauseResumeClicked");
		lastPauseClickTime = SystemClock.elapsedRealtime();
		scanHandler.removeCallbacksAndMessages(null);
		// The stored flag holds the current state, so its negation is the action to take.
		boolean pauseMode = !prefs.getBoolean(TransferConfig.isPausedKey, false);
		Log.v("bakarPauseTransfer", "isPaused = " + pauseMode);
		if (pauseMode) {
			JsonUtils.saveStringList(App.getInstance().getContacts(), TransferConfig.selectedExtensionsKey);
		} else {
			transferStartTime = System.currentTimeMillis();
			App.getInstance().setContacts(readStringList(TransferConfig.selectedExtensionsKey));
		}
		logger.log("Pause/Resume Clicked: " + pauseMode);
		startTransfer2(pauseMode, true, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1221) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				HashMap<String, Object> item = pendingItem;
				if (item != null) {
					onItemToggled(item, pendingSelection);
				}
				if (permissions.length > 0 && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rescanButton.performClick();
						}
					});
				}
			} else if (permissions.length > 0 && !PermissionUtils.shouldShowPermissionRationale(this, permissions[0])) {
				String permission = pendingPermission;
				if (permission != null && !permission.isEmpty()) {
					showPermissionSnackbar(pendingPermission);
				}
			}
			// Restored so that later onResume calls refresh the mask again.
			resumeRefresh = true;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Starts a new usage scan and space pass, unless a session or estimate is already running. The
	 * session is started even when the scan is already running.
	 */
	public void onRescanClicked(View view) {
		if (!TransferClient.getInstance().usingSession && !TransferClient.getInstance().isEstimating()) {
			spaceSkipped = false;
			logger.log("Rescan Clicked...");
			if (!App.getInstance().settingsManager.isRunning()) {
				App.getInstance().settingsManager.startUsageScan(TransferClient.getInstance().isActive());
				updateRequiredSpace();
			}
			TransferClient.getInstance().startSession();
		}
	}

	/**
	 * Runs each time the screen becomes visible. It registers as delegate again, because another
	 * screen may have replaced it, fills in the device names, and refreshes the mask unless a
	 * permission request is being answered. The grid adapter is attached again if something else
	 * replaced it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		visibleState = true;
		TransferClient.getInstance().delegate = this;
		String deviceName = DeviceInfo.getDeviceName(this, !App.getInstance().transferActive);
		String remoteDevice = TransferClient.getInstance().getRemoteName();
		TextView infoView = deviceInfoView;
		if (infoView != null) {
			infoView.setText(TransferClient.getInstance().getDeviceModel());
		}
		if (remoteDevice != null && !TextUtils.isEmpty(remoteDevice)) {
			String[] str = remoteDevice.split("-");
			if (str.length > 1) {
				if (str[1].startsWith(" ")) {
					str[1] = str[1].substring(1);
				}
				deviceNameView.setText(str[1]);
			} else {
				deviceNameView.setText(remoteDevice);
			}
		}
		logger.log("Device Name: " + deviceName);
		if (remoteDevice != null && remoteDevice.length() > 0) {
			logger.log("Remote Device Name: " + remoteDevice);
		}
		if (resumeRefresh) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshMaskState();
				}
			});
		}
		ListAdapter currentAdapter = capabilityGrid.getAdapter();
		PermissionAdapter permissionAdapter = adapter;
		if (currentAdapter != permissionAdapter) {
			capabilityGrid.setAdapter(permissionAdapter);
		}
	}

	@Override
	public void onStart() {
		// The delegate is set before super.onStart, so callbacks that arrive during start already
		// reach this activity.
		TransferClient.getInstance().delegate = this;
		super.onStart();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Permissions can change in system settings while the app is in the background, so
			// each grid item's PERMISSION_KEY is read again on start.
			refreshPermissionStates();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		logActivityState("onStop");
	}

	/**
	 * Checks before a transfer starts. At least one category must be selected. Unless a session is
	 * in use or the scan was skipped, the selected size in megabytes must not exceed the free
	 * value: for example, 900 against 500 shows the not-enough-space dialog. Chat-backup
	 * categories then get their own checks. Only then does startTransfer run.
	 */
	public void onTransferClicked(View view) {
		boolean isItemSelected = false;
		for (int a = 0; a < adapter.getCount(); a++) {
			if (AppUtils.toBoolean(adapter.getItem(a).get(PermissionAdapter.SELECTED_KEY))) {
				isItemSelected = true;
				break;
			}
		}
		if (!isItemSelected) {
			popupDialog = AppUtils.createDialog(this, popupDialog);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.setTitle(R.string.error);
			popupDialog.setMessage(R.string.please_select_one_content_type);
			popupDialog.setPositiveButton(R.string.ok, null);
			popupDialog.show();
			return;
		}
		double requiredM = AppUtils.toMegabytes(requiredSpace);
		if (!TransferClient.getInstance().usingSession && !spaceSkipped && requiredM > TransferClient.getInstance().getProgress().doubleValue()) {
			popupDialog = AppUtils.createDialog(this, popupDialog);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.setTitle(R.string.title_not_enough_space);
			popupDialog.setMessage(R.string.not_enough_space);
			popupDialog.setPositiveButton(R.string.ok, null);
			popupDialog.show();
			return;
		}
		// Selection is over, so any delayed rescan is dropped.
		scanHandler.removeCallbacksAndMessages(null);
		boolean whatsapp = false;
		boolean line = false;
		for (int a = 0; a < adapter.getCount(); a++) {
			HashMap<String, Object> item = adapter.getItem(a);
			if (((String) item.get(PermissionAdapter.NAME_KEY)).equalsIgnoreCase(DataCategories.whatsAppBackupCategory) && AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY))) {
				whatsapp = true;
			}
			if (((String) item.get(PermissionAdapter.NAME_KEY)).equalsIgnoreCase(DataCategories.lineBackupCategory) && AppUtils.toBoolean(item.get(PermissionAdapter.SELECTED_KEY))) {
				line = true;
			}
		}
		if (whatsapp) {
			boolean messageDB = BackupFileScanner.hasMessageDatabase();
			boolean installed = BackupFileScanner.isWhatsAppInstalled(this);
			// A backup database exists and the app is installed: the user confirms the backup
			// date, formatted like "Jan 05, 24 09:30 AM", before continuing, or cancels to open
			// the app and make a new backup.
			if (messageDB && installed) {
				long ts = BackupFileScanner.getMessageDatabaseModified();
				String lastBackupDate = new SimpleDateFormat("MMM dd, yy HH:mm a").format(Long.valueOf(ts));
				String dialogMessage = getString(R.string.last_whatsapp_backup1) + " " + lastBackupDate + getString(R.string.last_whatsapp_backup2);
				popupDialog = AppUtils.createDialog(this, popupDialog);
				popupDialog.setCanceledOnTouchOutside(false);
				popupDialog.setCancelable(false);
				popupDialog.setTitle(R.string.please_confirm);
				popupDialog.setMessageText(dialogMessage);
				popupDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(popupDialog);
						startTransfer();
					}
				});
				popupDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWhatsAppOpenPrompt(true);
					}
				});
				popupDialog.show();
				return;
			}
			// The app is installed but has no backup database, so the transfer stops and the user
			// is asked to open the app and make one.
			if (installed) {
				popupDialog = AppUtils.createDialog(this, popupDialog);
				popupDialog.setCanceledOnTouchOutside(true);
				popupDialog.setTitle(R.string.error);
				popupDialog.setMessage(R.string.no_whatsapp);
				popupDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(popupDialog);
						showWhatsAppOpenPrompt(true);
					}
				});
				popupDialog.show();
				return;
			}
			// Neither the app nor a database is present: after confirmation the category is
			// deselected and the transfer goes on without it.
			if (!messageDB) {
				popupDialog = AppUtils.createDialog(this, popupDialog);
				popupDialog.setCanceledOnTouchOutside(false);
				popupDialog.setCancelable(false);
				popupDialog.setTitle(R.string.please_confirm);
				popupDialog.setMessage(R.string.no_whatsapp_at_all);
				popupDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(popupDialog);
						for (int a = 0; a < adapter.getCount(); a++) {
							HashMap<String, Object> item = adapter.getItem(a);
							if (((String) item.get(PermissionAdapter.NAME_KEY)).equalsIgnoreCase(DataCategories.whatsAppBackupCategory)) {
								item.put(PermissionAdapter.SELECTED_KEY, String.valueOf(false));
								adapter.notifyDataSetChanged();
								break;
							}
						}
						startTransfer();
					}
				});
				popupDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(popupDialog);
					}
				});
				popupDialog.show();
				return;
			}
		}
		if (line) {
			boolean chatBackupLine = BackupFolder.hasChatBackup();
			// The second chat app is installed but has no chat backup, so the user is sent to open
			// it.
			if (BackupFolder.isLineInstalled(this) && !chatBackupLine) {
				popupDialog = AppUtils.createDialog(this, popupDialog);
				popupDialog.setCanceledOnTouchOutside(true);
				popupDialog.setTitle(R.string.error);
				popupDialog.setMessage(R.string.no_line);
				popupDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(popupDialog);
						showLineOpenPrompt(true);
					}
				});
				popupDialog.show();
				return;
			}
			// Neither the app nor a backup is present: after confirmation the category is
			// deselected and the transfer goes on without it.
			if (!chatBackupLine) {
				popupDialog = AppUtils.createDialog(this, popupDialog);
				popupDialog.setCanceledOnTouchOutside(false);
				popupDialog.setCancelable(false);
				popupDialog.setTitle(R.string.please_confirm);
				popupDialog.setMessage(R.string.no_line_at_all);
				popupDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(popupDialog);
						for (int a = 0; a < adapter.getCount(); a++) {
							HashMap<String, Object> item = adapter.getItem(a);
							if (((String) item.get(PermissionAdapter.NAME_KEY)).equalsIgnoreCase(DataCategories.lineBackupCategory)) {
								item.put(PermissionAdapter.SELECTED_KEY, String.valueOf(false));
								adapter.notifyDataSetChanged();
								break;
							}
						}
						startTransfer();
					}
				});
				popupDialog.setNegativeButton(R.string.cancel, null);
				popupDialog.show();
				return;
			}
		}
		startTransfer();
	}

	@Override
	public void onPathChanged(String path) {
		Log.v("TRANSFERPROBLEM", "data = " + path);
		boolean needToUnselectAnyCapability = false;
		for (int i = 0; i < selectedCapabilities.size(); i++) {
			String capability = selectedCapabilities.get(i);
			if (!TransferClient.getInstance().isSupported(capability)) {
				needToUnselectAnyCapability = true;
			}
		}
		Log.v("TRANSFERPROBLEM", "finalNeedToUnselectAnyCapability = " + needToUnselectAnyCapability);
		final boolean finalNeedToUnselectAnyCapability = needToUnselectAnyCapability;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.v("TRANSFERPROBLEM", "dismissProgressDialog");
				dismissProgress();
				if (finalNeedToUnselectAnyCapability) {
					Log.v("TRANSFERPROBLEM", "customPopup.show()");
					popupDialog = AppUtils.createDialog(hostActivity, popupDialog);
					popupDialog.setMessage(R.string.receiver_permission_denied);
					popupDialog.setCancelable(false);
					popupDialog.setPositiveButton(R.string.ok, null);
					popupDialog.show();
				} else {
					capabilitiesEnabled = false;
					Log.v("TRANSFERPROBLEM", "doTransferClicked");
					startTransfer();
				}
			}
		});
	}

	@Override
	public void onPicturesDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.picturesCategory)) {
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final String current = AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL));
				final String total = AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL));
				final String endTime = AppUtils.toNonNullString(info.get(TransferAdapter.END_TIME));
				final String startTime = AppUtils.formatNumber(info.get(TransferAdapter.START_TIME));
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						ReportLogger.getInstance().logTransferReport(DataCategories.picturesCategory, current, total, "2", startTime, endTime, 0);
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	/**
	 * Builds, but does not start, the tutorial for the current state; showTutorial starts it from
	 * the info icon. A finished sequence is rebuilt so the next tap shows it again. Canceling goes
	 * through applyPausedStateIfNeeded, which also rebuilds. With continueOnCancel and a tap on
	 * the outer circle counted as a cancel, a tap outside a target moves to the next one instead
	 * of ending the sequence.
	 */
	public final void showTutorialSequence() {
		// Rebuilding while a sequence is on screen would replace tutorialSequence under the
		// visible targets, so this returns.
		if (tutorialShowing) {
			return;
		}
		List<TapTarget> sequence = new ArrayList<>();
		tutorialSequence = new TapTargetSequence(this);
		if (App.getInstance().state == App.AppState.ST_INIT) {
			sequence.add(SnackbarUtils.showMessage(findViewById(R.id.btnRescan), "", getString(R.string.retry_info), 70));
			sequence.add(SnackbarUtils.showMessage(findViewById(R.id.spaceAvailableView), "", getString(R.string.space_available), 70));
			sequence.add(SnackbarUtils.showMessage(findViewById(R.id.spaceRequiredView), "", getString(R.string.space_required), 70));
			sequence.add(SnackbarUtils.showMessage(capabilityGrid, "", getString(R.string.capability_grid_info), 200));
			sequence.add(SnackbarUtils.showMessage(stopButton, "", getString(R.string.disconnect_info), 80));
			sequence.add(SnackbarUtils.showMessage(startButton, "", getString(R.string.start_info), 80));
		} else if (App.getInstance().state == App.AppState.ST_CLOSE) {
			sequence.add(SnackbarUtils.showMessage(disconnectButton, "", getString(R.string.close_info), 80));
		} else if (App.getInstance().state == App.AppState.ST_PAUSED) {
			sequence.add(SnackbarUtils.showMessage(actionButton, "", getString(R.string.resume_info), 80));
			sequence.add(SnackbarUtils.showMessage(stopButton, "", getString(R.string.disconnect_info), 80));
		}
		tutorialSequence.targets(sequence);
		tutorialSequence.listener(new TapTargetSequence.Listener() {
			@Override
			public void onSequenceFinish() {
				Log.v("TapTargetView", "onSequenceFinish ");
				tutorialShowing = false;
				showTutorialSequence();
			}

			@Override
			public void onSequenceCanceled(TapTarget lastTarget) {
				Log.v("TapTargetView", "onSequenceCanceled on " + lastTarget.id());
				applyPausedStateIfNeeded();
			}

			@Override
			public void onSequenceStep(TapTarget lastTarget, boolean clicked) {
				Log.v("TapTargetView", "Clicked on " + lastTarget.id());
			}
		});
		tutorialSequence.continueOnCancel(true);
		tutorialSequence.considerOuterCircleCanceled(true);
	}

	@Override
	public void onContactsDone() {
		Log.v("timeCalculation_issue", "");
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.contactsCategory)) {
				info.put(TransferAdapter.TIME_LEFT, "");
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				String current = AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL));
				String total = AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL));
				String endTime = AppUtils.toNonNullString(info.get(TransferAdapter.END_TIME));
				String startTime = AppUtils.formatNumber(info.get(TransferAdapter.START_TIME));
				int position = a;
				mainHandler.post(() -> finishContactsItem(position, current, total, startTime, endTime));
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onItemSent(String capability, String item) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(capability)) {
				App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info).add(item);
				saveTransferState();
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 2) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				break;
			}
		}
	}

	public final void logActivityState(String text) {
		Log.v("trackActivityState", "" + text);
	}

	/**
	 * Detaches everything that points back at this activity: the client delegate, the row skip
	 * listener, the list adapter and the selection listeners. Then it cancels the internet check
	 * and releases both ad timers.
	 */
	public final void releaseResources() {
		TransferClient.getInstance().delegate = null;
		App.getInstance().transferAdapter.onActionClickListener = null;
		recyclerView.setAdapter(null);
		PermissionAdapter permissionAdapter = adapter;
		if (permissionAdapter.listener != null) {
			permissionAdapter.listener = null;
		}
		if (App.getInstance().sessionManager != null && App.getInstance().sessionManager.selectionListener != null) {
			App.getInstance().sessionManager.selectionListener = null;
		}
		if (popupWindow != null) {
			popupWindow = null;
		}
		AsyncTask task = calcTask;
		if (task != null) {
			task.cancel(true);
			calcTask = null;
		}
		TimeoutTask timeoutTask = pendingTask;
		if (timeoutTask != null) {
			timeoutTask.onTimeout();
			throw null;
		}
		TimeoutManager adTimer = waitTimer;
		if (adTimer != null) {
			adTimer.release();
		}
		TimeoutManager purchaseTimer = inAppTimer;
		if (purchaseTimer != null) {
			purchaseTimer.release();
		}
	}

	@Override
	public void onElapsedTime(final long elapsed) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (speedView.getVisibility() != View.VISIBLE) {
					speedView.setVisibility(View.VISIBLE);
				}
				if (progressView.getVisibility() != View.GONE) {
					progressView.setVisibility(View.GONE);
				}
				speedView.setText("" + AppUtils.formatTimeDefault(elapsed));
			}
		});
	}

	@Override
	public void onStateRefresh() {
		refreshMaskState();
	}

	/**
	 * The rows are saved only when the remote supports pausing, because nothing can resume from
	 * them otherwise. commit() writes synchronously on the calling client thread, so the stored
	 * rows match the last sent item before the next one goes.
	 */
	public final void saveTransferState() {
		if (!TransferClient.getInstance().isRemoteSupportsPause()) {
			return;
		}
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(TransferConfig.dtArrayKey, JsonUtils.toJsonString(App.getInstance().transferAdapter.getItems()));
			editor.commit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Skip button handler. Every size becomes unknown and the calculating mask is removed. The
	 * free-space check in onTransferClicked is bypassed from then on.
	 */
	public void skipSpaceCalculation(View view) {
		spaceSkipped = true;
		spaceCalculating = false;
		setMaskState(MaskState.ST_NONE, "4482");
		refreshMaskState();
		logger.log("Skipped Space Calculation");
	}

	@Override
	public void onMmsProgress(int count) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.mmsCategory)) {
				info.put(TransferAdapter.UNIT_VAL, getString(R.string.mms));
				AppUtils.withEstimate(info, count, transferStartTime);
				final int position = a;
				mainHandler.post(() -> scrollToItem(position));
				double remainingTime = AppUtils.estimateRemainingTime(capName, 0L, count, true);
				sleepIfShort(withSpeedMode(), remainingTime);
				break;
			}
		}
	}

	@Override
	public void onSizeChanged(String path, long count, long sum) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.picturesCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				saveTransferState();
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 2) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				break;
			}
		}
	}

	/**
	 * Stores a new size for a category row. Videos, audio, the two chat backups, files and memos
	 * are marked IS_IN_BYTES, and every category is marked when the remote device type equals this
	 * device's OS name. The new size is written as "#.0" text, so 1536 becomes "1536.0".
	 * LAST_INTERVAL_COUNT grows by the previous CURRENT_VAL, and the row is redrawn at most once
	 * per second.
	 */
	@Override
	public void onSizeReported(String capability, long size) {
		Boolean inBytes = Boolean.TRUE;
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(capability)) {
				App.getInstance().transferAdapter.onItemChanged(info);
				if (capName.equals(DataCategories.videosCategory) || capName.equals(DataCategories.audioCategory) || capName.equals(DataCategories.whatsAppBackupCategory)
						|| capName.equals(DataCategories.lineBackupCategory) || capName.equals(DataCategories.filesCategory) || capName.equals(DataCategories.memosCategory)) {
					info.put(TransferAdapter.IS_IN_BYTES, inBytes);
				}
				// Sizes are also flagged as bytes for every category when the remote device type
				// equals DeviceInfo.getOsName(false).
				if (TransferClient.getInstance().getDeviceType().equals(app.util.DeviceInfo.getOsName(false))) {
					info.put(TransferAdapter.IS_IN_BYTES, inBytes);
				}
				long previousSize = AppUtils.parseLong(String.valueOf(info.get(TransferAdapter.CURRENT_VAL)));
				String readable = new DecimalFormat("#.0").format(size);
				info.put(TransferAdapter.CURRENT_VAL, readable);
				putDefaultLists(info);
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + previousSize);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				break;
			}
		}
	}

	/**
	 * Replaces the transfer rows with those saved under dtArrayKey. The list is cleared only after
	 * a successful parse, so a missing or unreadable value leaves the current rows in place. The
	 * redraw is posted because this can run from client callbacks.
	 */
	public final void fetchSavedData() {
		ArrayList<HashMap<String, Object>> data = null;
		try {
			String jsonString = prefs.getString(TransferConfig.dtArrayKey, null);
			data = JsonUtils.parseRecords(jsonString);
			logger.log("fetchSavedData Constants.kDTArray = " + jsonString);
		} catch (IOException exception) {
			exception.printStackTrace();
			logger.log("Exception fetching Saved Data:" + exception.getMessage());
		}
		if (data != null) {
			App.getInstance().transferAdapter.clear("_fetchSavedData(boolean)");
		}
		for (int i = 0; data != null && i < data.size(); i++) {
			HashMap<String, Object> info = data.get(i);
			App.getInstance().transferAdapter.addItem(info, "_fetchSavedData(boolean)");
		}
		App.getInstance().uiHandler.post(() -> refreshUi());
	}

	/**
	 * Attaches an ad view to the container and starts the 15 s timer that refreshes it through
	 * onIndexChanged.
	 */
	public final void showViewGroup(ViewGroup adView) {
		hasAdBanner = AdManager.getInstance().isBannerView(adView);
		AdContainerHelper.attachAdView(secondaryLayout, adView, getActivityTitle());
		waitTimer.start();
	}

	/**
	 * Stores one value in AppPrefs; applyPausedState uses it for the pause start time.
	 */
	public final void putAppPref(String key, Object value) {
		AppPrefs.getInstance().put(key, value);
	}

	/**
	 * End of the space scan. It does nothing unless a calculation was marked as running. Otherwise
	 * it clears the flag, closes any progress dialog and refreshes the mask on the UI thread,
	 * which also runs updateRequiredSpace again with the finished values.
	 */
	@Override
	public void onConnectionDone() {
		if (!spaceCalculating) {
			return;
		}
		spaceCalculating = false;
		App.getInstance().uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				setMaskState(MaskState.ST_NONE, "4248");
				refreshMaskState();
			}
		});
	}

	/**
	 * The client has paused the transfer. The state changes at once on the calling thread, so
	 * other callbacks see ST_PAUSED; the reload and redraw are posted.
	 */
	@Override
	public void onPauseView() {
		Log.v("IAMClientPauseView", "IAMClientPauseView SRDashboard");
		App.getInstance().state = App.AppState.ST_PAUSED;
		mainHandler.post(() -> applyPausedState());
	}

	/**
	 * Updates only each item's PERMISSION_KEY. Selections are left as they are, so a category
	 * whose permission was revoked stays selected until it is toggled.
	 */
	public final void refreshPermissionStates() {
		for (int a = 0; a < adapter.getCount(); a++) {
			HashMap<String, Object> item = adapter.getItem(a);
			boolean granted = hasPermission(AppUtils.toNonNullString(item.get(PermissionAdapter.NAME_KEY)));
			item.put(PermissionAdapter.PERMISSION_KEY, String.valueOf(granted));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ends the transfer when the finished category is the last row. For example, with rows
	 * contacts, pictures and calendars, finishing calendars calls finishTransfer, while finishing
	 * pictures does not.
	 */
	public final void onCategoryFinished(String capName) {
		if (capName.equals((String) App.getInstance().transferAdapter.getItem(App.getInstance().transferAdapter.getCount() - 1).get(TransferAdapter.NAME))) {
			TransferClient.getInstance().finishTransfer();
		}
	}

	@Override
	public void onApplicationsDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.applicationsCategory)) {
				info.put(TransferAdapter.TIME_LEFT, "");
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onCalendarSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.calendarsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				saveTransferState();
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				break;
			}
		}
	}

	/**
	 * Offers a factory reset after a completed transfer. It returns without a dialog when the
	 * client does not allow a reset, when the activity is finishing, or when it is not started,
	 * because a dialog cannot be shown safely then. OK opens the privacy settings.
	 */
	public final void askFactoryResetIfCan() {
		Log.v("PCKEnd", "inside askFactoryResetIfCan");
		if (!TransferClient.getInstance().canFactoryReset()) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		if (!hostActivity.isStarted()) {
			return;
		}
		popupDialog = AppUtils.createDialog(this, popupDialog);
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.setCancelable(false);
		popupDialog.setTitle(R.string.app_name);
		popupDialog.setMessage(R.string.confirm_factory_reset);
		popupDialog.setPositiveButton(R.string.ok, view -> onFactoryResetConfirmed(view));
		popupDialog.setNegativeButton(R.string.cancel, null);
		Log.v("PCKEnd", "show askFactoryResetIfCan popup");
		popupDialog.show();
	}

	/**
	 * Shows or hides the overlay over the lower dashboard. It does nothing while a purchase wait
	 * holds the mask. ST_NONE hides the overlay and enables start and stop. Each other state sets
	 * its own text and spinner. During selection, any mask except the paused one also disables
	 * start and stop, so a transfer cannot start while space is being calculated. The from value
	 * is only written to the log.
	 */
	public final void setMaskState(MaskState maskState, String from) {
		if (waitingForInAppPurchase) {
			return;
		}
		logger.log("last mask state => " + maskState + ", from => " + from + ", waitingForInAppPurchase => " + waitingForInAppPurchase);
		if (maskState == MaskState.ST_NONE) {
			maskLayout.setVisibility(View.GONE);
			setButtonsEnabled(true);
		} else {
			maskLayout.setVisibility(View.VISIBLE);
			if (maskState == MaskState.ST_SPACE_CALCULATING) {
				progressGroup.setVisibility(View.VISIBLE);
				maskTextView.setText(R.string.calculating_space);
			} else if (maskState == MaskState.ST_PAUSED) {
				progressGroup.setVisibility(View.GONE);
				maskTextView.setText(R.string.transfer_paused);
			} else if (maskState == MaskState.ST_IN_APP_PURCHASING) {
				progressGroup.setVisibility(View.GONE);
				maskTextView.setText(R.string.waiting_for_receiver_device_to_respond);
			}
			if (App.getInstance().state == App.AppState.ST_INIT && maskState != MaskState.ST_PAUSED) {
				setButtonsEnabled(false);
			}
		}
	}

	@Override
	public void onMmsDone() {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.mmsCategory)) {
				info.put(TransferAdapter.TIME_LEFT, "");
				DebugLog.logMessage(capName, getString(AppUtils.toBoolean(info.get(TransferAdapter.SKIPPED)) ? R.string.skipped : R.string.success) + " "
						+ AppUtils.toNonNullString(info.get(TransferAdapter.CURRENT_VAL)) + "/" + AppUtils.toNonNullString(info.get(TransferAdapter.TOTAL_VAL)));
				info.put(TransferAdapter.DONE, String.valueOf(true));
				info.put(TransferAdapter.END_TIME, AppUtils.currentTimeSeconds());
				final int position = a;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (position == App.getInstance().transferAdapter.getCount() - 1) {
							actionButton.setEnabled(false);
						}
						App.getInstance().transferAdapter.notifyItemChanged(position);
					}
				});
				onCategoryFinished(capName);
				break;
			}
		}
	}

	@Override
	public void onTransferFinished() {
		Log.v("PCKEnd", "inside AMClientTransferStopped");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				transferDone = true;
				App.getInstance().state = App.AppState.ST_CLOSE;
				showTutorialSequence();
				onTransferStopped(false);
				setTitle2("" + getString(R.string.title_activity_completion_caps2));
				statusTextView.setText("" + getString(R.string.time_taken));
				remainingView.setText("" + AppUtils.formatBytesWithDecimals(TransferClient.getInstance().getTotalBytesSent(), 2));
				titleView3.setText(getString(R.string.complete));
				successIcon.setVisibility(View.VISIBLE);
				countView.setVisibility(View.GONE);
				if (AdManager.getInstance().isAvailable() && AdManager.getInstance().getNativeAd() != null) {
					AppUtils.dismissDialog(popupDialog);
					resetDialog = new NativeAdDialog(SRDashboardActivity.this, getActivityTitle());
					resetDialog.showAd(AdManager.getInstance().getNativeAd());
					resetDialog.show();
				}
			}
		});
	}

	@Override
	public void onTimeTick(String name, double time) {
		int found = -1;
		for (int i = 0; i < App.getInstance().transferAdapter.getCount(); i++) {
			HashMap<String, Object> map = App.getInstance().transferAdapter.getItem(i);
			if (String.valueOf(map.get(TransferAdapter.NAME)).equalsIgnoreCase(name)) {
				found = i;
				if (!AppUtils.toBoolean(map.get(TransferAdapter.DONE))) {
					map.put(TransferAdapter.TIME_LEFT, time);
				}
				break;
			}
		}
		if (found > -1 && found < App.getInstance().transferAdapter.getCount()) {
			final int position = found;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					App.getInstance().transferAdapter.notifyItemChanged(position);
				}
			});
		}
	}

	/**
	 * Closes a tutorial that is on screen and builds a new one for the current layout. It does
	 * nothing when no tutorial is showing.
	 */
	public final void applyPausedStateIfNeeded() {
		if (tutorialShowing) {
			tutorialShowing = false;
			TapTargetSequence sequence = tutorialSequence;
			if (sequence != null) {
				sequence.cancel();
				showTutorialSequence();
			}
		}
	}

	/**
	 * Final layout when the transfer ends or the screen opens in ST_CLOSE. Initial buttons are
	 * hidden and the disconnect button becomes close. Only while the connection is still ready is
	 * the mask cleared and the side buttons hidden; a completed transfer (isInitState false) also
	 * offers the factory reset.
	 */
	public final void onTransferStopped(boolean isInitState) {
		Log.v("PCKEnd", "inside AMClientTransferStopped, thread");
		ProgressDialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.dismiss();
		}
		stopLayout.setVisibility(View.GONE);
		disconnectButton.setText(getString(R.string.close));
		disconnectButton.setVisibility(View.VISIBLE);
		if (TransferClient.getInstance().isConnectionReady()) {
			setMaskState(MaskState.ST_NONE, "559");
			statusLayout.setVisibility(View.GONE);
			extraLayout.setVisibility(View.GONE);
			Log.v("PCKEnd", "calling askFactoryResetIfCan");
			if (!isInitState) {
				askFactoryResetIfCan();
			}
		}
	}

	/**
	 * Runs the internet check on the thread pool, so it does not wait behind other AsyncTasks in
	 * the serial queue; the result arrives in onResult.
	 */
	public void startInternetCheck(ResultListener listener) {
		InternetCheckTask task = new InternetCheckTask(listener);
		calcTask = task;
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Tells the user to open the second chat app so it can make a backup. The positive button
	 * closes the dialog and, when download is true, launches the app package named in the call.
	 */
	public final void showLineOpenPrompt(final boolean download) {
		popupDialog = AppUtils.createDialog(this, popupDialog);
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.setTitle(R.string.no_line_at_all);
		popupDialog.setMessage(R.string.to_open_line);
		popupDialog.setPositiveButton(R.string.open, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.dismissDialog(popupDialog);
				if (download) {
					AppUtils.launchApp(hostActivity, "jp.naver.line.android");
				}
			}
		});
		popupDialog.show();
	}

	/**
	 * Opens the file-type picker over the root layout, sized from the content area's measured
	 * height. Its submit comes back through onSubmit.
	 */
	@Override
	public void onActionClicked() {
		(popupWindow = new FilePickerPopup(hostActivity, this)).showPopup(rootLayout, contentLayout.getMeasuredHeight()).setFocusable(true);
	}

	@Override
	public void onContactSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.contactsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				putDefaultLists(info);
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				saveTransferState();
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				break;
			}
		}
	}

	/**
	 * Closes the screen. After a completed transfer with a promotion available, it starts one of
	 * two promotion screens, depending on whether the remote runs the same OS and promotions are
	 * enabled. It finishes hostActivity, or this activity if that was never set.
	 */
	public final void finishActivityWithAd() {
		if (transferDone && CrossPromotionAdActivity.isAdAvailable()) {
			if (AppUtils.isSameOperatingSystem(TransferClient.getInstance().getDeviceType()) && BuildFlags.isPromoEnabled()) {
				CrossPromotionAdActivity.startPromo2(this);
			} else {
				CrossPromotionAdActivity.startPromo3(this);
			}
		}
		Activity host = hostActivity;
		if (host != null) {
			host.finish();
		} else {
			finish();
		}
	}

	@Override
	public void onCallLogSent(String path) {
		for (int a = 0; a < App.getInstance().transferAdapter.getCount(); a++) {
			HashMap<String, Object> info = App.getInstance().transferAdapter.getItem(a);
			String capName = (String) info.get(TransferAdapter.NAME);
			if (capName != null && capName.equals(DataCategories.callLogsCategory)) {
				List<String> arrSent = App.getInstance().transferAdapter.getSyncList(TransferAdapter.ARR_SENT, info);
				arrSent.add(path);
				putDefaultLists(info);
				info.put(TransferAdapter.CURRENT_VAL, String.valueOf(arrSent.size()));
				long intervalCount = AppUtils.toLong(info.get(TransferAdapter.LAST_INTERVAL_COUNT));
				info.put(TransferAdapter.LAST_INTERVAL_COUNT, intervalCount + 1L);
				updateMapData(capName, info);
				String olt = (String) info.get(TransferAdapter.LAST_UI_TIME);
				long oldTime = Long.parseLong(olt == null ? "0" : olt);
				long currentTime = Long.parseLong(AppUtils.currentTimeSeconds());
				if (currentTime - oldTime >= 1) {
					info.put(TransferAdapter.LAST_UI_TIME, "" + currentTime);
					refreshSpaceViews(a);
				}
				saveTransferState();
				break;
			}
		}
	}

	/**
	 * While ads are available and the transfer is not done, an interstitial is loaded first.
	 * onLoaded or onFailed then finishes the screen because adType is
	 * DISCONNECTION_AD.
	 */
	public final void finishTransferScreen() {
		if (AdManager.getInstance().isAvailable() && !transferDone) {
			// A wait dialog covers the screen until the interstitial reports through onLoaded or
			// onFailed.
			showWaitDialog();
			adType = AdType.DISCONNECTION_AD;
			AdManager.getInstance().loadInterstitial(this, getActivityTitle(), hostActivity);
			return;
		}
		finishActivityWithAd();
	}

	@Override
	public void onSizeCategory(String name) {
	}

	@Override
	public void onAdFailed(String info, int errorCode) {
	}

	public final void updateMapData(String name, HashMap<String, Object> info) {
	}

	@Override
	public String getSourceName() {
		return "SRDashboardActivity";
	}

	@Override
	public void onConnectionChecked(boolean connected, String info) {
	}

	@Override
	public void onResponse(int id, String data, Boolean success, Error error) {
	}

	@Override
	public void onItemStateChanged(String name, boolean first, boolean second) {
	}

	@Override
	public void onTick() {
	}

	/**
	 * Fixed at false, which is why sleepIfShort never pauses the progress callbacks.
	 */
	public final boolean withSpeedMode() {
		return false;
	}

	/**
	 * Returns the same map it receives, unchanged.
	 */
	public final HashMap<String, Object> putDefaultLists(HashMap<String, Object> info) {
		return info;
	}

	/**
	 * Overlay states handled by setMaskState. ST_NONE hides the overlay, and each other value
	 * selects the overlay text and whether the spinner is shown.
	 */
	public enum MaskState {
		ST_SPACE_CALCULATING,
		ST_PAUSED,
		ST_IN_APP_PURCHASING,
		ST_NONE
	}
}
