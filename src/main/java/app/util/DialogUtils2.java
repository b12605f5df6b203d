/*
 * Shows one-button message dialogs built by AppUtils.createDialog. One is an error dialog that can
 * close its activity; the others are plain OK dialogs whose text comes from strings or resources.
 */
package app.util;

import android.app.Activity;
import android.view.View;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.dialog.MessageDialog;

public class DialogUtils2
{
	/**
	 * A null error, or a null message, falls back to the unknown-transfer text. isFinishing is
	 * checked again before show, so the dialog is not shown if the activity started finishing
	 * meanwhile.
	 */
	public static void showErrorDialog(final Activity parent, final Error error, final boolean finish)
	{
		if (parent.isFinishing())
			return;

		final MessageDialog dialog = AppUtils.createDialog(parent, null);
		dialog.applyTextColor(true);
		dialog.setTitle(R.string.message_dialog_title_error);
		dialog.setMessageText(error == null || error.getMessage() == null ? App.getResText(R.string.errorTransferUnknown) : error.getMessage());
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismisses before finishing, so the dialog is not left attached to a closing
				// activity.
				dialog.dismiss();
				if (finish)
					parent.finish();
			}
		});
		if (!parent.isFinishing())
			dialog.show();
	}
	public static void showDialogFromResources(final Activity parent, final int titleId, final int textId, final boolean hasDarkTheme)
	{
		DialogUtils2.showOkDialog(parent, parent.getString(titleId), parent.getString(textId), hasDarkTheme);
	}
	public static void showDialog(final Activity parent, final String title, final String text, final String positiveButton, final View.OnClickListener l, final boolean hasDarkTheme)
	{
		final MessageDialog dialog = AppUtils.createDialog(parent, null);

		dialog.setTitleText(title);
		dialog.setMessageText(text);
		dialog.applyTextColor(hasDarkTheme);
		dialog.setPositiveButton(positiveButton, l);
		dialog.show();
	}
	/**
	 * Passes a null listener, so what the OK button does is left to MessageDialog.
	 */
	public static void showOkDialog(final Activity parent, final String title, final String text, final boolean hasDarkTheme)
	{
		DialogUtils2.showDialog(parent, title, text, parent.getString(R.string.ok), null, hasDarkTheme);
	}
}
