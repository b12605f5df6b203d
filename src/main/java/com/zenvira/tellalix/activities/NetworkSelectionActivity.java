/*
 * Lets the user choose between source and target, which sets App.transferActive, and then
 * continues the flow. A device that is already connected is sent straight to the dashboard for its
 * mode. On a resume without a connection and outside a paused session, the App state is reset, and
 * the install screen is offered if the local database has any installed applications.
 */
package com.zenvira.tellalix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.greenrobot.GRApplication;
import com.zenvira.tellalix.greenrobot.GRApplicationDao;

import app.ui.BaseMenuActivity;

import de.greenrobot.dao.query.QueryBuilder;

public class NetworkSelectionActivity extends BaseMenuActivity implements View.OnClickListener {

	public NetworkSelectionActivity activity;
	
	public Button sourceButton;
	public Button targetButton;
	
	public NetworkSelectionActivity(){
		activity = this;
	}
	
	/**
	 * sourceButton clears transferActive and targetButton sets it; both then go through
	 * openDashboard.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v == sourceButton)
		{
			App.getInstance().transferActive = false;
			openDashboard();
		}else
		if(v == targetButton)
		{
			App.getInstance().transferActive = true;
			openDashboard();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_selection_view);
		setTitle2(getString(R.string.title_connect_type));
		setupBackButton();
		hideMenuButton();
		sourceButton = (Button) findViewById(R.id.source_button);
		targetButton = (Button) findViewById(R.id.target_button);
		sourceButton.setOnClickListener(this);
		targetButton.setOnClickListener(this);
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A connected device skips this screen. The dashboard is chosen by isServiceMode, and
		// finish is called before the dashboard is started.
		if(App.getInstance().isConnected()){
			if(App.getInstance().isServiceMode){
				Intent oIntent = new Intent(this,TRDashboardActivity.class);
				finish();
				startActivity(oIntent);
			}else{
				Intent oIntent = new Intent(this,SRDashboardActivity.class);
				finish();
				startActivity(oIntent);
			}
		}else if(!App.getInstance().paused){
			App.getInstance().resetState();
			if(hasInstalledApplications()){
				showInstallPrompt();
			}
		}
	}

	public final void showInstallPrompt(){
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.new_detection_install_allert_message))
		.setPositiveButton(R.string.continue_caps, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(activity,InstallApplicationsActivity.class));
			}
		})
		.setNegativeButton(R.string.cancel_caps, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//dismiss the dialog
			}
		})
		.show();
	}
	
	/**
	 * Counts GRApplication rows whose Installed property is true; any count above zero gives true.
	 */
	public final boolean hasInstalledApplications(){
		QueryBuilder<GRApplication> grAppDb = App.getInstance().daoSession.getGRApplicationDao().queryBuilder();
		grAppDb.where(GRApplicationDao.Properties.Installed.eq(Boolean.TRUE)); 
		long totalcount = grAppDb.count();
		if(totalcount > 0){
			return true;
		}else{
			return false;
		}
	}
	
	
	@Override
	public String getSourceName() {
		return "NetworkSelectionActivity";
	}

    /**
     * With a paused session the user goes back to TargetActivity or SourceActivity by mode, and
     * the transfer is reset first if the connection is gone. Without one the flow continues to
     * TypeSelectionActivity. This screen is not finished in either case.
     */
    public void openDashboard()
    {
    	if(App.getInstance().paused)
    	{
    		if(!App.getInstance().isConnected())
    		{
    			App.getInstance().resetTransfer();
    		}
    		if(App.getInstance().isServiceMode)
    		{
    			startActivity(new Intent(this, TargetActivity.class));
    		}else
    		{
    			startActivity(new Intent(this, SourceActivity.class));
    		}
    	}else
    	{
    		startActivity(new Intent(App.getContext(), TypeSelectionActivity.class));
    	}
    }
}
