package com.zenvira.tellalix.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvira.tellalix.Phone;
import com.zenvira.tellalix.backuprestore.ScheduleBackupReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

import app.util.ServerResponseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupNotificationsTest {

    private static Intent opened(Notification notification) {
        ShadowPendingIntent pending = shadowOf(notification.contentIntent);
        return pending.getSavedIntent();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void scheduledBackupAndPushedReminderOpenTheHub() throws Exception {
        new ScheduleBackupReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(CloudBackupRestoreActivity.class.getName(), opened(shown.get(0)).getComponent().getClassName());

        ServerResponseHandler.handleServerResponse("{\"cloud_push\":1,\"success\":1,\"type\":2}");
        assertNotNull(Phone.await(() -> shadowOf(notifications()).getNotification(2), 10));
        Intent reminder = opened(shadowOf(notifications()).getNotification(2));
        assertEquals(CloudBackupRestoreActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(true, reminder.getBooleanExtra("from_notification", false));
    }
}
