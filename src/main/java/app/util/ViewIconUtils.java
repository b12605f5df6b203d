/*
 * Sets icons and backgrounds on views. setIconForType maps a category name to its drawable, and
 * setBackgroundResource applies a drawable with the call the running API level supports.
 */
package app.util;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import androidx.core.content.ContextCompat;
import app.transfer.DataCategories;

public class ViewIconUtils
{
	public static void clearView(final View view){

	}
	/**
	 * Matches type, ignoring case, against the DataCategories names plus the literals "Other" and
	 * "customExtension". An unknown type hides the image but keeps its space (INVISIBLE), and a
	 * null type leaves the image unchanged. The checks run in order, so if two categories share a
	 * name the earlier branch wins.
	 */
	public static void setIconForType(final String type, final ImageView image)
	{
		if (type != null)
		{
			image.setVisibility(View.VISIBLE);
			if (type.equalsIgnoreCase(DataCategories.contactsCategory))
				image.setImageResource(R.drawable.icon_contacts);
			else if (type.equalsIgnoreCase(DataCategories.calendarsCategory))
				image.setImageResource(R.drawable.icon_calendar);
			else if (type.equalsIgnoreCase(DataCategories.picturesCategory))
				image.setImageResource(R.drawable.icon_photo);
			else if (type.equalsIgnoreCase(DataCategories.videosCategory))
				image.setImageResource(R.drawable.icon_video);
			else if (type.equalsIgnoreCase(DataCategories.applicationsCategory))
				image.setImageResource(R.drawable.icon_application);
			else if (type.equalsIgnoreCase(DataCategories.audioCategory))
				image.setImageResource(R.drawable.icon_audio);
			else if (type.equalsIgnoreCase(DataCategories.callLogsCategory))
				image.setImageResource(R.drawable.icon_call);
			else if (type.equalsIgnoreCase(DataCategories.bookmarksCategory))
				image.setImageResource(R.drawable.icon_bookmark);
			else if (type.equalsIgnoreCase(DataCategories.whatsAppBackupCategory))
				image.setImageResource(R.drawable.icon_whatsapp);
			else if (type.equalsIgnoreCase(DataCategories.lineBackupCategory))
				image.setImageResource(R.drawable.icon_line);
			else if (type.equalsIgnoreCase(DataCategories.memosCategory))
				image.setImageResource(R.drawable.icon_memo);
			else if (type.equalsIgnoreCase(DataCategories.filesCategory))
				image.setImageResource(R.drawable.icon_file);
			else if (type.equalsIgnoreCase(DataCategories.pdfCategory))
				image.setImageResource(R.drawable.icon_pdf);
			else if (type.equalsIgnoreCase(DataCategories.textFilesCategory))
				image.setImageResource(R.drawable.icon_text);
			else if (type.equalsIgnoreCase(DataCategories.wordCategory))
				image.setImageResource(R.drawable.icon_word);
			else if (type.equalsIgnoreCase(DataCategories.powerPointCategory))
				image.setImageResource(R.drawable.icon_ppt);
			else if (type.equalsIgnoreCase(DataCategories.excelCategory))
				image.setImageResource(R.drawable.icon_excel);
			else if (type.equalsIgnoreCase("Other"))
				image.setImageResource(R.drawable.icon_all);
            else if (type.equalsIgnoreCase("customExtension"))
                image.setImageResource(R.drawable.icon_other);
            else if (type.equalsIgnoreCase(DataCategories.settingsCategory))
                image.setImageResource(R.drawable.icon_setting);
			else
				image.setVisibility(View.INVISIBLE);
		}
	}
	public static void styleButton(final Button button, final int apiLevel){
	}
	public static void resetIcon(final ImageView image){
	}
	/**
	 * Resets a view to the normal item background.
	 */
	public static void setDefaultBackground(final View view){
		setBackgroundResource(view, R.drawable.item_bg_normal);
	}
	/**
	 * setBackground exists only from API 16, so older versions use setBackgroundDrawable. Both
	 * load resId through ContextCompat with the app context.
	 */
	public static void setBackgroundResource(final View view, final int resId){
		if (Build.VERSION.SDK_INT < 16)
			view.setBackgroundDrawable(ContextCompat.getDrawable(App.getContext(), resId));
		else
			view.setBackground(ContextCompat.getDrawable(App.getContext(), resId));
	}
}
