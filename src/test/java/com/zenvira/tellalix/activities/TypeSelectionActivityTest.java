package com.zenvira.tellalix.activities;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TypeSelectionActivityTest {

    private TypeSelectionActivity open() {
        TypeSelectionActivity activity = Robolectric.buildActivity(TypeSelectionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashOpensTypeSelection() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, nextStarted(splash));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(TypeSelectionActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void firstRunLinksOpenWebViewAndContinueShowsReturningLayout() {
        TypeSelectionActivity activity = open();
        TextView privacy = activity.findViewById(R.id.cmn_text);
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(privacy);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("terms-conditions.html"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pop).getVisibility());

        activity.findViewById(R.id.continueButton).performClick();
        assertEquals(Boolean.FALSE, AppPrefs.getInstance().get("startAPPFirstTime"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_currency2).getVisibility());
    }

    @Test
    public void sendOpensSourceOrInsureWhenPaused() {
        TypeSelectionActivity activity = open();
        activity.findViewById(R.id.btnClient).performClick();
        assertEquals(SourceActivity.class.getName(), nextStarted(activity));

        App.getInstance().paused = true;
        TypeSelectionActivity second = open();
        second.findViewById(R.id.btnClient).performClick();
        assertEquals(InsureActivity.class.getName(), nextStarted(second));
    }

    @Test
    public void receiveOpensChooseNetwork() {
        TypeSelectionActivity activity = open();
        activity.findViewById(R.id.btnServer).performClick();
        assertEquals(ChooseNetworkActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void drawerRowOpensItsPageAndBackClosesDrawerThenAsksToExit() {
        TypeSelectionActivity activity = open();
        ListView menu = activity.findViewById(R.id.lvMenu);
        assertEquals(7, menu.getAdapter().getCount());
        menu.performItemClick(null, 1, 1);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity));
        menu.performItemClick(null, 6, 6);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertTrue(privacy.getStringExtra("url").endsWith("app-privacy-policy.html"));

        Dialog before = ShadowDialog.getLatestDialog();
        DrawerLayout drawer = activity.findViewById(R.id.drawerPanel);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(before, ShadowDialog.getLatestDialog());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != before && exit.isShowing());
    }
}
