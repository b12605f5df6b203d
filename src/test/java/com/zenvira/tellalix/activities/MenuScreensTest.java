package com.zenvira.tellalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /** The screen that the activity opened last, leaving out system requests. */
    private static Intent lastStarted(Activity activity) {
        Intent intent, last = null;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && (last == null || intent.getComponent().getPackageName().equals(activity.getPackageName()))) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void settingsMenuShowsOnlyAllowedItemsAndOpensFeedback() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.settingsButton).performClick();
        Menu menu = home.menuPopup.getMenu();
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_cloud_settings).isVisible());
        menu.performIdentifierAction(R.id.action_feedback, 0);
        Intent intent = lastStarted(home);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HomeActivity", intent.getStringExtra("source"));
    }

    @Test
    public void homeButtonsRouteTransferAndInsurance() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        lastStarted(home);
        home.findViewById(R.id.sms_button).performClick();
        assertEquals(TypeSelectionActivity.class.getName(), lastStarted(home).getComponent().getClassName());
        assertFalse(App.getInstance().paused);

        home.findViewById(R.id.contacts_button).performClick();
        assertEquals(TypeSelectionActivity.class.getName(), lastStarted(home).getComponent().getClassName());
        assertTrue(App.getInstance().paused);
    }

    @Test
    public void networkSelectionPicksSourceOrTargetWhilePaused() {
        App.getInstance().paused = true;
        NetworkSelectionActivity screen = Robolectric.buildActivity(NetworkSelectionActivity.class).setup().get();
        App.getInstance().isServiceMode = true;
        screen.findViewById(R.id.target_button).performClick();
        assertEquals(TargetActivity.class.getName(), lastStarted(screen).getComponent().getClassName());
        assertTrue(App.getInstance().transferActive);

        App.getInstance().isServiceMode = false;
        screen.findViewById(R.id.source_button).performClick();
        assertEquals(SourceActivity.class.getName(), lastStarted(screen).getComponent().getClassName());
        assertFalse(App.getInstance().transferActive);
    }
}
