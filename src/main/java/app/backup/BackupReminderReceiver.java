/*
 * Shows a cloud backup reminder notification when its alarm broadcast arrives, posting the work to
 * the app's UI handler. The static helpers build a notification whose tap opens
 * CloudBackupRestoreActivity with a from_notification extra, and post it under id 1 or 2, where
 * either id cancels the other so only one shows at a time. cancelBackupAlarm cancels the broadcast
 * registered under request code 2223 and sets the backupNotTaken preference to true.
 */
package app.backup;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.activities.CloudBackupRestoreActivity;

public class BackupReminderReceiver extends BroadcastReceiver {

    public static void cancelBackupAlarm() {
        // The intent targets this receiver under request code 2223, so AlarmManager can match it
        // against an alarm set with the same intent.
        final Intent alarmIntent = new Intent(App.getContext(), BackupReminderReceiver.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getContext(),
                2223, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // The flag is written even when no alarm was pending.
        BackupReminderReceiver.setBackupNotTaken(true);
    }

    public static Notification buildNotification(Context context, int contentTitleRes, int contentTextTitles, int tickerTextResId) {
        final androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context);

        builder.setSmallIcon(getNotificationIcon());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        // Title and text are resolved through the app context, not the context passed in.
        builder.setContentTitle(App.getContext().getString(contentTitleRes));
        builder.setContentText(App.getContext().getString(contentTextTitles));
        builder.setTicker(App.getInstance().getString(tickerTextResId));

        Intent intent = new Intent(context,CloudBackupRestoreActivity.class);
        intent.putExtra("from_notification", true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification built here share one
        // PendingIntent, refreshing its extras.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        return builder.build();
    }

    public static int getNotificationIcon() {
        // From Lollipop on, the ic_notification drawable is used; older versions get the launcher
        // mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }

    /**
     * w is the notification id; only 1 and 2 cancel each other, and any other id is posted without
     * cancelling anything.
     */
    public static void postNotification(Context context, int w, int contentTitleRes, int contentTextTitles, int tickerTextResId) {
        final NotificationManager notificationManager =
                (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications 1 and 2 replace each other.
        if (w == 1) {
            notificationManager.cancel(2);
        } else if (w == 2) {
            notificationManager.cancel(1);
        }
        // Posting under an id already shown replaces that notification.
        notificationManager.notify(w, buildNotification(context, contentTitleRes, contentTextTitles, tickerTextResId));
    }

    public static void showBackupReminder(Context context, int contentTitleRes, int contentTextTitles, int tickerTextResId) {
        // Always uses id 2, so any showing notification with id 1 is removed first.
        postNotification(context, 2, contentTitleRes, contentTextTitles, tickerTextResId);
    }

    /*
     * Stores the backupNotTaken preference.
     */
    public static void setBackupNotTaken(boolean notTaken) {
        SharedPreferences.Editor editor = App.getInstance().preferences.edit();
        editor.putBoolean("backupNotTaken", notTaken);
        // commit writes synchronously and blocks until the preference is stored.
        editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // The same string serves as title and text; the body string goes only to the
                // ticker.
                showBackupReminder(App.getContext(), R.string.cloudBackupReminder, R.string.cloudBackupReminder,
                        R.string.cloud_notification_backup_not_taken_body);
            }
        };
        // onReceive returns at once, and the notification is posted later on the handler's thread.
        App.getInstance().uiHandler.post(r);
    }
}
