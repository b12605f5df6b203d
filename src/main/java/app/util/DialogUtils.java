/*
 * Builds and shows AlertDialogs for an activity: titled two-button prompts, error notices,
 * single-button messages and cancelable variants. The message helpers chain: showMessageDialog
 * calls showOkDialog, which calls showMessageDialogRes, which calls showMessageDialogButton. Each
 * step fills in one default, either a no-op handler or the OK string resource, and the last one
 * builds the dialog. The cancelable helpers chain the same way into showCancelableDialog. As with
 * any Android dialog, these must be called on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

public class DialogUtils {
    public static void showTitledDialog(Activity parentActivity, int nTitleID, int nMsgID, int nForgetID, DialogInterface.OnClickListener forgetHandler, int nCancelID, DialogInterface.OnClickListener cancelHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(nTitleID);
        builder.setMessage(nMsgID);
        builder.setPositiveButton(nForgetID, forgetHandler);
        builder.setNegativeButton(nCancelID, cancelHandler);
        // Not cancelable, so back press and outside touch cannot dismiss it; the user must choose
        // one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns the builder unshown, so the caller can add buttons before calling show.
     */
    public static AlertDialog.Builder createDialogBuilder(Activity activity, String title, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        return builder;
    }

    public static void showErrorDialog(final Activity activity, Error error, final boolean finishOnClose)
    {
        // Showing a dialog on a finishing activity can fail, so this early exit and the second
        // check just before show both guard against it.
        if (activity.isFinishing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.s_error_title);
        final String errorMessage;

        // Uses the generic error string resource when the error or its message is null.
        if (error != null &&
                error.getMessage() != null)
        {
            errorMessage = error.getMessage();
        }
        else
        {
            errorMessage = App.getResText(R.string.s_error_msg);
        }

        builder.setMessage(errorMessage);

        DialogInterface.OnClickListener closeHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i)
            {
                // Closing finishes the activity only when finishOnClose was set; otherwise the
                // dialog just dismisses.
                if (finishOnClose)
                {
                    activity.finish();
                }
            }
        };
        builder.setPositiveButton(R.string.ok, closeHandler);
        if (activity.isFinishing() == false)
        {
            builder.show();
        }
    }


    public static void showMessageDialog(Activity activity, String title, String msg)
    {
        // The handler does nothing, but the OK button still closes the dialog, because AlertDialog
        // buttons dismiss after their listener runs.
        DialogInterface.OnClickListener okHandler =  new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i) {}
        };

        showOkDialog(activity, title, msg, okHandler);
    }

    public static void showMessageDialogRes(Activity activity, String title, String msg, int buttonNameRes, DialogInterface.OnClickListener clickEvent)
    {
        // Resolves the button label from a string resource, then delegates.
        String button = activity.getString(buttonNameRes);
        showMessageDialogButton(activity, title, msg, button, clickEvent);
    }

    public static void showOkDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener clickEvent)
    {
        showMessageDialogRes(activity, title, msg, R.string.ok, clickEvent);
    }

    public static void showMessageDialogButton(Activity activity, String title, String msg, String button, DialogInterface.OnClickListener clickEvent)
    {
        final DialogInterface.OnClickListener emptyHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i) {}
        };

        if (clickEvent == null)
        {
            clickEvent = emptyHandler;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(msg);
        // Keeps the builder's default cancelable setting, unlike showTitledDialog.
        builder.setPositiveButton(button, clickEvent);
        builder.show();
    }

    public static void showMessageDialogTwoButtons(Activity activity, String title, String msg, String button1, String button2, DialogInterface.OnClickListener clickEvent1, DialogInterface.OnClickListener clickEvent2)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(msg);
        // Both handlers are passed as given, with no null replacement; either button closes the
        // dialog.
        builder.setPositiveButton(button1, clickEvent1);
        builder.setNegativeButton(button2, clickEvent2);

        builder.show();
    }

    public static void showCancelableDialogRes(Activity activity, boolean cancelable, String title, String msg, int buttonNameRes, DialogInterface.OnClickListener clickEvent)
    {
        String button = activity.getString(buttonNameRes);
        showCancelableDialog(activity, cancelable, title, msg, button, clickEvent);
    }

    public static void showCancelableOkDialog(Activity activity, boolean cancelable, String title, String msg, DialogInterface.OnClickListener clickEvent)
    {
        // The button label comes from the OK string resource.
        showCancelableDialogRes(activity, cancelable, title, msg, R.string.ok, clickEvent);
    }


    /**
     * Same as showMessageDialogButton, but the caller decides whether back press or an outside
     * touch may dismiss the dialog.
     */
    public static void showCancelableDialog(Activity activity, boolean cancelable, String title, String msg, String buttonName, DialogInterface.OnClickListener clickEvent)
    {
        final DialogInterface.OnClickListener emptyHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i) {}
        };

        if (clickEvent == null)
        {
            clickEvent = emptyHandler;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(buttonName, clickEvent);
        builder.setCancelable(cancelable);
        builder.show();
    }
}
