/*
 * Provides a base activity that wraps each subclass screen in a navigation drawer with a header
 * row, a fixed item list and a title bar. onCreate installs the drawer layout and aims the
 * setContentView overrides at its content frame, so subclasses must call super.onCreate before
 * setting their own layout. A drawer tap opens a screen or web page, or starts a one-time purchase
 * through billingManager. Purchase outcomes return through the StateListener callbacks, which
 * dismiss the progress dialog, log analytics and release the billing connection.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.SkuDetails;
import com.zenvira.tellalix.activities.FeedbackActivity;
import com.zenvira.tellalix.activities.HomeActivity;
import com.zenvira.tellalix.activities.WebViewActivity;
import com.google.android.material.navigation.NavigationView;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.config.TransferConfig;
import ads.mediation.AdManager;
import app.filetypes.MenuIconAdapter;
import app.listeners.StateListener;
import app.logging.AdAnalytics;
import app.util.BillingManager;
import app.util.BillingStatus;

public abstract class DrawerActivity extends AppCompatActivity
        implements
        AdapterView.OnItemClickListener,
        StateListener {

    public DrawerLayout drawerLayout;
    public FrameLayout contentContainer;
    public AppCompatImageView menuIcon;
    public ActionBarDrawerToggle drawerToggle;
    public TextView messageView;
    public TextView titleView;
    public AppCompatImageView helpIcon;
    public ProgressDialog progressDialog;
    public AppCompatImageButton drawerButton;
    /**
     * Null until something outside this class sets it. Drawer purchases are skipped while it is
     * null or not ready, and it is disconnected and cleared on destroy or after a purchase
     * completes.
     */
    public BillingManager billingManager;

    public DrawerLayout getDrawerLayout(){
        return drawerLayout;
    }

    /**
     * Skipped while finishing; unlike BaseMenuActivity, the field is not cleared after dismissing.
     */
    public void dismissProgress() {

        if (isFinishing())
            return;

        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * A null message leaves the current text alone; otherwise the text is set and the view made
     * visible if it was gone.
     */
    public void setMessage(String message) {

        if (message == null)
            return;
        messageView = (TextView) findViewById(R.id.textView7);

        messageView.setText(message);

        if (messageView.getVisibility() == View.GONE)
            messageView.setVisibility(View.VISIBLE);
    }

    public void setTitle3(String title) {
        titleView = (TextView) findViewById(R.id.textView5);
        titleView.setText(title);
    }

    public void showHelpIcon(){

        if (helpIcon == null)
            helpIcon = (AppCompatImageView) findViewById(R.id.imageView5);
        helpIcon.setVisibility(View.VISIBLE);
    }

    public void showProgress(String message){
        dismissProgress();
        progressDialog = ProgressDialog.show(this, "", message, false, false);
    }

    /**
     * Requires menuIcon to be looked up already, as onCreate does before calling this.
     */
    public final void showMenuIcon(){
        if (menuIcon.getVisibility() != View.VISIBLE)
            menuIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Opens or closes the drawer on the start edge; both the title-bar menu icon and the header
     * button call this.
     */
    public void handleDrawerState(View v){
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Back first closes an open drawer, and only when it is closed does the default back handling
     * run.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout d = (DrawerLayout) findViewById(R.id.drawerPanel);
        if (d.isDrawerOpen(GravityCompat.START))
            d.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle's indicator matches the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Calls the superclass version directly, because this class's overrides add views into the
        // content frame, which doesn't exist yet.
        super.setContentView(R.layout.base_activity);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerPanel);
        contentContainer = (FrameLayout) findViewById(R.id.content_frame);
        menuIcon = (AppCompatImageView) findViewById(R.id.menuIcon);
        menuIcon.setOnClickListener(this::handleDrawerState);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because it is attached below as the list's header view.
        View header = inflater.inflate(R.layout.menu_header,null,false);

        drawerButton = (AppCompatImageButton) header.findViewById(R.id.drawer_button);
        drawerButton.setOnClickListener(this::handleDrawerState);
        showMenuIcon();

        // The toggle listens to the drawer, and syncState sets its indicator to the drawer's
        // current open state.
        drawerToggle = new ActionBarDrawerToggle(this,  drawerLayout, R.string.op_status, R.string.drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // On large screens the drawer takes half of the screen width
        NavigationView navOptions = (NavigationView) findViewById(R.id.navDrawer);
        // When AppUtils reports the screen as at least size 7, the drawer gets half the screen
        // width; for example, a 1200-pixel-wide screen gives a 600-pixel drawer.
        if(AppUtils.isScreenSizeAtLeast(this, 7)){
            ViewGroup.LayoutParams params = navOptions.getLayoutParams();
            params.width = AppUtils.getScreenWidth(this) / 2;
            navOptions.setLayoutParams(params);
        }

        ListView drawerList = (ListView) findViewById(R.id.lvMenu);
        MenuIconAdapter menuAdapter = new MenuIconAdapter(this);

        // Added before setAdapter, as older ListView versions require; the header shifts every
        // adapter row down by one position.
        drawerList.addHeaderView(header);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(this);
        messageView = (TextView) findViewById(R.id.textView7);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection with the activity and clears the field.
        if (billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(BillingStatus event) {

        // Any billing status event ends the wait, and every status except NOT_INITIALIZED is
        // logged as a purchase error.
        dismissProgress();
        if(event != BillingStatus.NOT_INITIALIZED)
            AdAnalytics.logInAppPurchase("Error");
    }

    /**
     * Subtracting one maps the first row under the header to case 0. A tap on the header itself
     * becomes -1 and falls to default, which only closes the drawer. For example, the third row
     * arrives as 3, becomes 2 and opens the resources page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list header takes position 0
        position -= 1;
        Intent intent = null;
        switch(position){
            case 0:
                // The device row opens the device's home screen.
                intent = new Intent(this, HomeActivity.class);
                break;
            case 1:
                // Go to website
                intent = new Intent(this, WebViewActivity.class);
                String to = getString(R.string.tellalix_blog);

                // Web pages open in WebViewActivity with title and url extras.
                intent.putExtra("title", to+"");
                intent.putExtra("url", "https://www.blog.transferapp.example/");
                break;
            case 2:
                // Go to resources page
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.iap_web_site)+"");
                intent.putExtra("url", "https://www.transferapp.example/resources.html");
                break;

            case 3:
                // Go to FAQ Web
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.action_faq)+"");
                intent.putExtra("url", "https://www.transferapp.example/faq.html");
                break;

            case 4:
                // Go to Feedback Page
                intent = new Intent(this, FeedbackActivity.class);
                break;

            case 5:
                // Go to Privacy Page
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.action_privacy_policy)+"");
                intent.putExtra("url", "https://www.transferapp.example/app-privacy-policy.html");
                break;

            case 6:
                // In-App Purchases
                if(billingManager != null && billingManager.isReady()) {
                    String str = getString(R.string.please_wait);
                    showProgress(str);

                    AdAnalytics.logInAppPurchase("Click");
                    // Looks up product details for the one-time transfer name and launches the
                    // store's purchase flow with them.
                    SkuDetails product = billingManager.getSkuDetails(TransferConfig.getOneTimeTransferName());
                    billingManager.launchPurchaseFlow(this, product);
                }
                break;
            default:

                break;
        }

        if(intent != null) {
            startActivity(intent);
        }
        // The drawer closes after every tap, whether or not anything was launched.
        final DrawerLayout d = (DrawerLayout) findViewById(R.id.drawerPanel);
        d.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home item before normal menu handling runs.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after restored state is applied, so the indicator matches whether the drawer
        // is open.
        drawerToggle.syncState();
    }

    @Override
    public void onReset() {
    }

    /**
     * Called after a completed or restored purchase. It marks the ad manager as purchased, logs
     * which of the two happened and releases the billing connection.
     */
    @Override
    public void onStateChanged(boolean restoring) {
        dismissProgress();

        AdManager.getInstance().markPurchased(true);
        if (restoring)
            AdAnalytics.logInAppPurchase("Restore");
        else
            AdAnalytics.logInAppPurchase("Successful");

        if (billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }
    }

    /**
     * Inflates the subclass layout into the content frame at full size; before onCreate has set up
     * the frame, the call is silently ignored.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (contentContainer != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View stubView = inflater.inflate(layoutResID, contentContainer, false);
            contentContainer.addView(stubView, lp);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Adds the given view to the content frame with the caller's params; it is ignored while
        // the frame is not yet set up.
        if (contentContainer != null)
            contentContainer.addView(view, params);
    }

    @Override
    public void setContentView(View view) {
        // Adds the view to the content frame at full width and height; it is ignored while the
        // frame is not yet set up.
        if (contentContainer != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(view, lp);
        }
    }
}
