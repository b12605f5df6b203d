package com.zenvira.tellalix.activities;

import android.content.Intent;
import android.widget.ListView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.Phone;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.greenrobot.GRApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apps a transfer brought: offered after it, listed, and opened in the store. */
@RunWith(RobolectricTestRunner.class)
public class PendingAppsTest {

    @Test
    public void pendingAppsAreOfferedListedAndOpenedInTheStore() throws Exception {
        Phone.joinWifi();
        App.getInstance().daoSession.getGRApplicationDao().insert(new GRApplication(null, "Notes", "org.example.notes", false));
        App.getInstance().daoSession.getGRApplicationDao().insert(new GRApplication(null, "Maps", "org.example.maps", false));
        Phone.addApp("org.example.maps", "Maps");

        AskPendingCTActivity pending = Robolectric.buildActivity(AskPendingCTActivity.class).setup().get();
        pending.findViewById(R.id.buttonAddToPlaylist).performClick();
        InstallApplicationsActivity install = Phone.next(pending, InstallApplicationsActivity.class);
        ListView apps = install.findViewById(R.id.app_list);
        assertEquals(2, apps.getAdapter().getCount());

        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            android.view.View row = apps.getAdapter().getView(i, null, apps);
            GRApplication app = (GRApplication) apps.getAdapter().getItem(i);
            assertEquals(app.getPkgName().equals("org.example.maps"), app.getInstalled());
            if (!app.getInstalled()) {
                row.findViewById(R.id.btn_install).performClick();
            }
        }
        Intent store = shadowOf(install).getNextStartedActivity();
        assertTrue(String.valueOf(store.getData()).contains("org.example.notes"));

        pending.findViewById(R.id.buttonReadTaskTime).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(0, App.getInstance().daoSession.getGRApplicationDao().count());
    }
}
