/*
 * Shows the content categories a purchase covers, marks which ones each tab supports, and sends
 * the user on to buying, a trial or TargetActivity. onCreate loads the items from PurchaseStore,
 * reorders them with sortItems and then binds ProductAdapter. The adapter reads the items and the
 * current tab through the static accessors, so each tab change (by radio button or by swipe) sets
 * selectedTab first and then calls notifyDataSetChanged. The PurchaseStore.isPurchaseStale result
 * picks both the row layout and which panel is shown. Every way into TargetActivity goes through
 * openTarget, which also finishes this screen.
 */
package com.zenvira.tellalix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.util.ASFSegmentedRadioGroup;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.model.rewards.TDReward;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.model.ProductItem;
import app.transfer.DataCategories;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.AppLog;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.PurchaseStore;
import app.util.Prefs;
import app.util.SwipeListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppActivity extends BaseMenuActivity implements ApiRequest.ApiCallback
{
	/**
	 * Reads the outer activity's items list on every call instead of keeping a copy, so rows
	 * follow whatever list sortItems last assigned. The availability mark and subtitle on each row
	 * depend on the tab currently selected.
	 */
	public class ProductAdapter extends BaseAdapter 
	{
		public LayoutInflater inflater;
		/**
		 * True selects the two-column row layout, which also shows a per-category count; false
		 * selects the one-column layout.
		 */
		public boolean premium;
		
		public ProductAdapter(boolean premium)
		{
			inflater = null;	
			
			this.premium = premium;
			
			// The inflater comes from the application context, not from this activity.
			inflater = (LayoutInflater)App.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);		
		}
		
		@Override
		public int getCount() 
		{
			return getItems(InAppActivity.this).size();
		}

		@Override
		public ProductItem getItem(int position) 
		{
			return getItems(InAppActivity.this).get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Only two cases give a hint: contacts on tab "5" and calendars on tab "1". Anything else,
		 * such as contacts on tab "3", returns the empty string, which clears the subtitle view.
		 */
		public final CharSequence getSubtitle(String item)
		{
			CharSequence ret = "";
			
			if (item.equals(DataCategories.contactsCategory) && getSelectedTab(InAppActivity.this).equals("5"))
				ret = "(10.2+)";
			else if (item.equals(DataCategories.calendarsCategory) && getSelectedTab(InAppActivity.this).equals("1"))
				ret = "(3.0+)";
			
			return ret;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = null;					
			
			// The view tag "1" or "2" records which layout a view was inflated from. A recycled
			// convertView is reused only when its tag matches the current mode; otherwise a fresh
			// row is inflated with the matching tag.
			if (premium)
			{
				if (convertView != null && convertView.getTag().equals("2"))
				{
					v = convertView;
				}
				else
				{
					v = inflater.inflate(R.layout.listitem_product_2col, null);
					v.setTag("2");
				}
			}
			else
			{
				if (convertView != null && convertView.getTag().equals("1"))
				{
					v = convertView;
				}
				else
				{
					v = inflater.inflate(R.layout.listitem_product_1col, null);
					v.setTag("1");
				}
			}

			// Recycled rows can carry an old background, so the background is reset on every bind.
			v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			ProductItem item = getItems(InAppActivity.this).get(position);
						
			ImageView imgDataType = (ImageView) v.findViewById(R.id.imgDataType1);
			
			TextView txtDataType = (TextView) v.findViewById(R.id.txtDataType);
			ImageView imgAvailability = (ImageView) v.findViewById(R.id.imgAvailability);
			TextView txtSubtitle = (TextView) v.findViewById(R.id.txtAvailability);
			
			AppUtils.loadImage(item.contentType, imgDataType);
			txtDataType.setText(item.contentType);
			txtSubtitle.setText(getSubtitle(item.contentType));

			// On BlackBerry the availability icon is hidden. Everywhere else it shows yes or no
			// according to isAvailableFor for the current tab.
			if (AppUtils.isBlackBerry())
			{
				imgAvailability.setVisibility(View.GONE);
			}
			else
			{
				if (isItemAvailable(InAppActivity.this, item.contentType))
					imgAvailability.setImageDrawable(getResources().getDrawable(R.drawable.menu_yes));
				else
					imgAvailability.setImageDrawable(getResources().getDrawable(R.drawable.menu_no));
			}

			// Only the two-column layout has the count view. A positive count is drawn white; zero
			// or a negative count is drawn red.
			if (v.getTag().equals("2"))
			{
				TextView txtCount = (TextView) v.findViewById(R.id.txtContactsCount);
				
				txtCount.setText("" + item.count);
				
				if (item.count > 0)
					txtCount.setTextColor(Color.WHITE);
				else
					txtCount.setTextColor(Color.RED);
			}
			
			return v;
		}			

	}
		
	
	public ListView listView;
	
	public ArrayList<ProductItem> items;
	
	public ProductAdapter adapter;
	
	/**
	 * Holds this instance so anonymous listeners can pass it to the static helpers.
	 */
	public InAppActivity activity = this;
	
	public TextView unavailableText, trialText, lifetimeText, messageText;
	public Button continueButton;
	
	public ASFSegmentedRadioGroup tabGroup;
	public RelativeLayout purchasePanel, trialPanel;
	public LinearLayout buttonsPanel;
	
	/**
	 * Tag string of the checked tab button. The swipe handlers parse it with Integer.parseInt, so
	 * tags are expected to be the numbers "1" to "6".
	 */
	public String selectedTab;


	
	/**
	 * While this is false, onBuyClicked1 shows a toast and returns before any dialog.
	 */
	public boolean adLoaded;

	public InAppActivity()
	{
		new Handler();
		App.getInstance();
	}

	/**
	 * Every callback here only logs under the "Tellalix_ad" tag; none of them changes activity
	 * state.
	 */
	public class RewardAdListener extends TMAdListener
	{
		@Override
		public void didFailToLoad(TMAdError error) {
			Log.i("Tellalix_ad", "didFailToLoad " + error.getErrorMessage());
		}

		@Override
		public void didLoad() {
			Log.i("Tellalix_ad", "didLoad");
		}

		@Override
		public void didClose() {
			Log.i("Tellalix_ad", "didClose");
		}

		@Override
		public void didClick() {
			Log.i("Tellalix_ad", "didClick");
		}

		@Override
		public void didDisplay() {
			Log.i("Tellalix_ad", "didDisplay");
		}

		@Override
		public void willDisplay() {
			Log.i("Tellalix_ad", "willDisplay");
		}

		@Override
		public void didRefresh() {
			Log.i("Tellalix_ad", "didRefresh");
		}

		@Override
		public void didComplete() {
			Log.i("Tellalix_ad", "didComplete");
		}

		@Override
		public void onUserDeclined() {
			Log.i("Tellalix_ad", "onUserDeclined");
		}

		@Override
		public void didRewardFail(TMAdError error) {
			super.didRewardFail(error);
			Log.i("Tellalix_ad", "didRewardFail " + error.getErrorMessage());
		}

		@Override
		public void didEngagement() {
			Log.i("Tellalix_ad", "didEngagement");
		}

		@Override
		public void didVerify(TDReward reward) {
			// Locale.ENGLISH keeps the %d and %b output the same whatever the device locale is.
			Log.i("Tellalix_ad", String.format(Locale.ENGLISH, "didVerify %s %d %b %s", reward.getName(), reward.getValue(), reward.isValid(), reward.getCustom_json().toString()));
		}
	}

    /**
     * Static helpers that reach the instance's tab, item list, navigation and availability check
     * through an explicit activity argument.
     */
    public static String getSelectedTab(InAppActivity act) {
        return act.selectedTab;
    }

	/**
	 * Returns the value just assigned, so callers can chain the call.
	 */
	public static String setSelectedTab(InAppActivity act, String newSelectedTab) {
		return act.selectedTab = newSelectedTab;
	}

	public static ArrayList<ProductItem> getItems(InAppActivity act) {
        return act.items;
    }

    public static void launchTarget(InAppActivity act, boolean asTrial) {
		act.openTarget(asTrial);
	}

	public static boolean isItemAvailable(InAppActivity act, String item) {
	    return act.isAvailableFor(item);
    }

	/**
	 * Copies the list, then runs one pass per category in a fixed order; each pass moves that
	 * category's items to the end. The result is every other category (for example contacts) first
	 * in its original order, followed by pictures, videos, calendars, audio, SMS, MMS, call logs,
	 * bookmarks, applications, memos, WhatsApp, LINE and files. Example: [files, contacts,
	 * pictures] stays as it is through the pictures pass and becomes [contacts, pictures, files]
	 * after the files pass. Each loop iterates the untouched items list while only buffer changes.
	 */
	public final void sortItems()
	{
		ArrayList<ProductItem> buffer = new ArrayList<ProductItem>(items.size());
		
		for (int i = 0; i < items.size(); i++)
		{
			buffer.add(items.get(i));
		}
		
		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.picturesCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.videosCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.calendarsCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.audioCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.smsCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.mmsCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.callLogsCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.bookmarksCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.applicationsCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.memosCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.whatsAppBackupCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.lineBackupCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}

		for (ProductItem item : items)
		{
			if (item.contentType.equals(DataCategories.filesCategory))
			{
				buffer.remove(item);
				buffer.add(item);
			}
		}
		
		// Replaces the field with a new list object; the adapter sees it because it reads through
		// getItems.
		items = buffer;
	}
	
	/**
	 * Availability table keyed by the current tab. Videos are always available. Audio is available
	 * on tabs 1, 3 and 5, and calendars on 1, 2 and 3. SMS, MMS, bookmarks, call logs,
	 * applications, memos, WhatsApp, LINE, files and settings are available only on tab 1. Any
	 * other category returns true. Example: audio on tab "2" returns false. selectedTab must be
	 * non-null for every listed category except videos.
	 */
	public final boolean isAvailableFor(String item)
	{
		if (item.equals(DataCategories.videosCategory))
		{
			return true;
		}
		else if (item.equals(DataCategories.audioCategory))
		{
			if (selectedTab.equals("1") || selectedTab.equals("3") || selectedTab.equals("5"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.smsCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.mmsCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.calendarsCategory))
		{
			if (selectedTab.equals("1") || selectedTab.equals("2") || selectedTab.equals("3"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.bookmarksCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.callLogsCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.applicationsCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.memosCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.whatsAppBackupCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.lineBackupCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.filesCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else if (item.equals(DataCategories.settingsCategory))
		{
			if (selectedTab.equals("1"))
				return true;
			else
				return false;
		}
		else
			return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{			
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gated by adLoaded. The first listener checks that the "default" rewarded-video placement is
	 * ready at the moment of the click and shows it with a logging-only listener, or shows a toast
	 * if it isn't ready. The second listener's body is empty.
	 */
	public void onBuyClicked1(View view)
	{		
		if (!adLoaded) {
			App.showToastMessage("Ad not loaded!");
			return;
		}

		DialogUtils.showMessageDialogTwoButtons(this, "", "Do you want to try it for free? See video ad to unlock TellaLix for free.", "See Video", "Buy",
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (Tapdaq.getInstance().isRewardedVideoReady(InAppActivity.this, "default")) {
					Tapdaq.getInstance().showRewardedVideo(InAppActivity.this, "default", new RewardAdListener());
				}
				else {
					App.showToastMessage("Ad not ready!");
				}
			}
		},
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
	}

	public void onBuyClicked(View view)
	{
		// As on the licence screen: the purchase runs through LoginActivity, which can't be skipped.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("BOOLCanSkip", false);
		// Request code 1. onActivityResult only forwards to super, so the result is not acted on
		// here.
		startActivityForResult(intent, 1);
	}

	/**
	 * When isPurchaseStale is true, the target opens as non-trial at once. Otherwise a
	 * non-cancelable dialog asks first. Yes opens the target as a trial; No has an empty handler,
	 * so the user stays on this screen.
	 */
	public void onContinueClicked(View view)
	{		
		if (PurchaseStore.isPurchaseStale())
		{
			openTarget(false);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(R.string.message);
			builder.setCancelable(false);
			// The message joins two string resources with the literal " 2 " between them.
			builder.setMessage(getString(R.string.warn_longtime_expiry1) + " 2 " + getString(R.string.warn_longtime_expiry2));

	    	builder.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() 
	    	{ 
				public void onClick(DialogInterface dialog, int which) 
				{
					launchTarget(activity, true);					
				}			
			});
			
	    	builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() 
	    	{
				public void onClick(DialogInterface dialog, int which) 
				{					
										
				}														
			});
	    	

	    	builder.show();		
		}
	}

	/**
	 * Order matters here. selectedTab must be read from the tab group, and items loaded and
	 * sorted, before the adapter is set, because getCount and getView read both immediately.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp);

		if (AppUtils.isBlackBerry())
			setTitle2(getString(R.string.activity_title4));
		else
			setTitle2(getString(R.string.title_iap));

		setupBackButton();

        showLoginItem = true;

		listView = (ListView) findViewById(R.id.gridView);
		
		View header = View.inflate(this, R.layout.listheader_product, null);
		// The header is added before setAdapter; older Android releases reject addHeaderView once
		// an adapter is set.
		listView.addHeaderView(header);
		
        trialText = (TextView) findViewById(R.id.textView10);
        lifetimeText = (TextView) findViewById(R.id.textView8);
        unavailableText = (TextView) findViewById(R.id.textView13);

        messageText  = (TextView) findViewById(R.id.txtPurchase);
        
        Button otherButton = (Button) findViewById(R.id.btnBuy);
        
        continueButton = (Button) findViewById(R.id.btnBack1);
        
        tabGroup = (ASFSegmentedRadioGroup) findViewById(R.id.stationRadioGroup);

        purchasePanel = (RelativeLayout)findViewById(R.id.txtPurchase1);
        trialPanel = (RelativeLayout)findViewById(R.id.txtPurchase2);
        
        buttonsPanel = (LinearLayout)findViewById(R.id.buttonsLayout);
        
        
		String stationName = getIntent().getStringExtra("EXTRA_IAP_ID");
		
		if (stationName != null && stationName.length() > 0)
		{
		}
		
		String promoCode = getIntent().getStringExtra("EXTRA_PROMO_CODE");
		
		if (promoCode != null && promoCode.length() > 0)
		{
		}

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{				
				// Takes the tag of the newly checked button as the new tab, then redraws so
				// availability marks and subtitles match it.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				
				if (rb.isChecked()) 
				{
					selectedTab = (String) rb.getTag();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		RelativeLayout productTabs = (RelativeLayout) findViewById(R.id.productTabs);
		
		selectedTab = (String) tabGroup.getSelectedItem().getTag();

		items = PurchaseStore.loadPurchases();
		
		sortItems();
		
		// The same flag picks the row layout, the message text and which of the purchase and trial
		// panels is visible.
		boolean premium =  PurchaseStore.isPurchaseStale();
				
        listView.setDivider(null);
        listView.setScrollingCacheEnabled(false);
        adapter = new ProductAdapter(premium);
        listView.setAdapter(adapter);

        if (premium)
        {
    		messageText.setText(R.string.title_activating_expired);

    		purchasePanel.setVisibility(View.GONE);
    		trialPanel.setVisibility(View.VISIBLE);
        } 
        else
        {        	
        	messageText.setText(R.string.title_activating);
            
        	// Once the trial has been used, the whole buttons panel is hidden. Otherwise the
        	// continue button is relabelled as the trial option.
        	if (AppUtils.isTrialUsed())
        	{
        		buttonsPanel.setVisibility(View.GONE);
        	}
        	else
    		{
        		continueButton.setText(getString(R.string.btn_trial_version));
    		}
        	
        	purchasePanel.setVisibility(View.VISIBLE);
        	trialPanel.setVisibility(View.GONE);
        }
			
		// BlackBerry gets no tabs and no pricing texts, only the unavailable notice.
		if (AppUtils.isBlackBerry())
		{
			tabGroup.setVisibility(View.GONE);
			unavailableText.setVisibility(View.VISIBLE);
			
			trialText.setVisibility(View.GONE);
			lifetimeText.setVisibility(View.GONE);			
		}
		else
		{
			unavailableText.setVisibility(View.GONE);
		}
        
        // Swiping the list moves to the next or previous tab
        listView.setOnTouchListener(new SwipeListener(this)
		{
			// First syncs selectedTab from the checked button, then moves one tab up, stopping at
			// 6. Example: on "3" it looks up the button tagged "4"; if that exists, it records it,
			// checks it and redraws. If no button has that tag, nothing changes.
			@Override
			public void onSwipeLeft()	 
			{
                RadioButton selectedItem = tabGroup.getSelectedItem();

				selectedTab = (String) selectedItem.getTag();

				int tabId = Integer.parseInt(getSelectedTab(activity));

				if (tabId < Integer.parseInt("6"))
				{
                    RadioButton button = tabGroup.getButtonByTag("" + (++tabId));

					if (button != null) {
						setSelectedTab(activity, "" + tabId);

						button.setChecked(true);

						adapter.notifyDataSetChanged();
					}
				}											
			}
								
			@Override
			public void onSwipeRight()	 
			{					
                // Mirror of onSwipeLeft: moves one tab down and stops at 1. Example: on "2" it
                // selects the button tagged "1", and on "1" it does nothing.
                RadioButton selectedItem = tabGroup.getSelectedItem();

				selectedTab = (String) selectedItem.getTag();

				int tabId = Integer.parseInt(getSelectedTab(activity));

				if (tabId > Integer.parseInt("1"))
				{
                    RadioButton button = tabGroup.getButtonByTag("" + (--tabId));

					if (button != null) {
						setSelectedTab(activity, "" + tabId);
						button.setChecked(true);
						adapter.notifyDataSetChanged();
					}
				}													
			}								
		});


		loadAdState();
	}
		
	/**
	 * Closes any open progress dialog, then clears the request's callback and drops the reference
	 * before the activity goes away.
	 */
	@Override
	public void onDestroy() 
	{		
		dismissProgress();

		if (request != null)
		{
			request.callback = null;
			request = null;
		}
		
		super.onDestroy();
	}


	@Override
	public void onResume() 
	{	
		super.onResume();

	}	

	public ProgressDialog progressDialog;
	
	/**
	 * Dismisses a dialog that is still showing before creating a new one, so at most one progress
	 * dialog is tracked. The new dialog is determinate and cannot be cancelled by the user.
	 */
	@Override
	public void showProgress(String message)
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
				
		progressDialog = ProgressDialog.show(this, "", message, false, false);	
	}

	@Override
	public void dismissProgress()
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}		
	}
	
	/**
	 * Passes the trial flag as EXTRA_AS_TRIAL_BOOL and finishes this activity, so going back from
	 * the target does not return here.
	 */
	public final void openTarget(boolean startTrial)
	{		
		Intent intent = new Intent(InAppActivity.this, TargetActivity.class);
		intent.putExtra("EXTRA_AS_TRIAL_BOOL", startTrial);
		startActivity(intent);
		finish();
	}

	public ApiRequest request;
	
	/**
	 * Every path ends in openTarget(false), whether the response is an error, a failure, a success
	 * or malformed JSON. Only a response with "success" equal to "1" (ignoring case) also saves
	 * the login.
	 */
	@Override
	public void onRequestFinished(ApiRequest request) 
	{				
		if (request.hasError)
		{
			if (request.error != null)
				AppLog.logDebug(request.error.getMessage());
			
			openTarget(false);
		}	
		else
    	{
    		try 
    		{
				// A missing "success" or "user_login_id" key makes getString throw JSONException,
				// which falls into the catch below.
				JSONObject jObj = new JSONObject(request.response);
				                								                				
				String success = jObj.getString("success");
				
				if (success.equalsIgnoreCase("1")) 
				{
					String userName = jObj.getString("user_login_id");
					String userType = JsonUtils.getStringOrEmpty(jObj, "user_type");
					
					// An empty or null user_type falls back to the TRANSFER user type before the
					// login is saved.
					if (AppUtils.nullToEmpty(userType).length() == 0)
						userType = Prefs.UserType.TRANSFER.getValue();
					
					Prefs.saveLogin(AppUtils.getAndroidId(), userName, DataCategories.getAvailableNames(), true, false, false, false, false, userType, "");

					openTarget(false);			
				}
				else
				{
					openTarget(false);	
				}
				
			} 
    		catch (JSONException e) 
			{
				e.printStackTrace();
				
				openTarget(false);	
			}
    	}
	}
	
	public final void loadAdState()
	{
		if (AppUtils.isBlackBerry())
		{
		}
	}
	
	/**
	 * Overrides the base class hook with this screen's fixed name.
	 */
	@Override
	public String getSourceName() {
	    return "InAppActivity";
	}
}
