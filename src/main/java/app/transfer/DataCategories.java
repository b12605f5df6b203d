/*
 * Holds a list of transfer category names and converts it to and from a UTF-8 byte string joined
 * with "||". Static helpers supply fixed name lists, localized labels, permission and message-type
 * tests, and a JSON listing. The string constants are the values sent between devices: toBytes
 * writes them and the byte constructor splits them back, so both sides need identical spellings.
 * Both constructors and toBytes call removeUnsupported, so calendars are dropped on older
 * non-BlackBerry systems however the object was made. toBytes also strips SMS, MMS and call logs
 * from the list itself, not only from its output.
 */
package app.transfer;

import android.os.Build;
import android.util.Log;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.util.CalendarHelper;
import app.util.FeatureFlags;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCategories {

	/**
	 * Category names serve as the values sent to a peer and as keys for getLabel and the checks
	 * below, so changing a spelling changes what a peer receives and parses.
	 */
	public static String smsCategory = "SMS", mmsCategory = "MMS", callLogsCategory = "Call Logs", contactsCategory = "Contacts",
                        calendarsCategory = "Calendars", picturesCategory = "Pictures", audioCategory = "Audio", videosCategory = "Videos",
                        applicationsCategory = "Applications", bookmarksCategory = "Bookmarks", memosCategory = "Memos", settingsCategory = "Settings",
                        whatsAppBackupCategory = "WhatsApp Backup", lineBackupCategory = "Line Backup", filesCategory = "Files", pdfCategory="PDF",
                        textFilesCategory="Text Files", wordCategory = "Word", powerPointCategory = "PowerPoint", excelCategory = "Excel";
    public static String separator = "||";
    /**
     * String.split takes a regular expression, in which a bar means alternation, so each bar is
     * escaped; an unescaped "||" would match the empty string and split between every character.
     */
    public static String separatorRegex = "\\|\\|";
    
    public ArrayList<String> items = new ArrayList<String>();
    /**
     * Returns the live list, not a copy, so a caller's changes alter what toBytes sends.
     */
    public  ArrayList<String> getItems(){
    	return items;
    }
    
    public static ArrayList<String> getBackupNames(){
    	ArrayList<String> names = new ArrayList<String>();
    	names.add(lineBackupCategory);
    	names.add(whatsAppBackupCategory);
    	return names;
    }
    
    /**
     * The eight preset categories; unlike getAvailableNames, this list includes SMS, MMS and call
     * logs and has no media.
     */
    public static ArrayList<String> getDefaultNames(){
    	ArrayList<String> names = new ArrayList<String>();
		names.add(contactsCategory);
		names.add(callLogsCategory);
		names.add(calendarsCategory);
		names.add(smsCategory);
		names.add(mmsCategory);
		names.add(applicationsCategory);
		names.add(settingsCategory);
		names.add(bookmarksCategory);
		return names;
    }
    
    /**
     * Builds the choosable categories in display order. On BlackBerry only contacts, pictures,
     * videos, audio, files and applications remain. Elsewhere calendars need the API 14 check,
     * bookmarks need the feature flag, and WhatsApp, Line, memos and settings are always added.
     */
    public static ArrayList<String> getAvailableNames(){
    	ArrayList<String> names = new ArrayList<String>();
		names.add(contactsCategory);
        if (!AppUtils.isBlackBerry() && CalendarHelper.isSdkAtLeast14())
            names.add(calendarsCategory);

		names.add(picturesCategory);
		names.add(videosCategory);
		names.add(audioCategory);

        names.add(filesCategory);

        if (!AppUtils.isBlackBerry()) {
            names.add(whatsAppBackupCategory);
            names.add(lineBackupCategory);
        }

		names.add(applicationsCategory);

        if (!AppUtils.isBlackBerry()) {
            if (FeatureFlags.isBookmarkSupported())
                names.add(bookmarksCategory);

            names.add(memosCategory);
            names.add(settingsCategory);
        }
		return names;
    }

    public static ArrayList<String> getMediaNames(){
        ArrayList<String> names = new ArrayList<String>();
        names.add(audioCategory);
        names.add(picturesCategory);
        names.add(videosCategory);
        names.add(memosCategory);
        names.add(filesCategory);
        return names;
    }

    /**
     * Only calendars are ever removed, and only off BlackBerry when the API 14 check fails;
     * List.remove(Object) drops just the first match, so a duplicated entry keeps its other
     * copies.
     */
    public void removeUnsupported(){
        if (!AppUtils.isBlackBerry() && items.contains(calendarsCategory) && !CalendarHelper.isSdkAtLeast14())
            items.remove(calendarsCategory);
    }
    
    /**
     * Parses a UTF-8 list joined with "||", e.g. "Contacts||Pictures" gives [Contacts, Pictures].
     * Empty input yields one empty-string entry, because split on an empty string returns a single
     * empty element, while trailing empty parts such as in "Contacts||" are dropped by split.
     */
    public DataCategories(byte[] bytes){
    	try {
    		String val = new String(bytes,"UTF-8");
    		String[] array = val.split(separatorRegex);
    		for(int i = 0; i < array.length; i++){
    			items.add(array[i]);
    		}

            removeUnsupported();
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Copies the names in order; the array itself is not kept.
     */
    public DataCategories(String[] array){
    	for (int i = 0; i < array.length; i++){
    		items.add(array[i]);
    	}

        removeUnsupported();
    }
    
    /**
     * Serializes the list as names joined by "||" in UTF-8, e.g. [Contacts, Audio] gives
     * "Contacts||Audio". Before joining, it removes unsupported calendars and the SMS, MMS and
     * call log entries from items itself, so those three never go out through this method and are
     * missing from getItems afterwards. If encoding fails, the catch leaves the result null.
     */
    public byte[] toBytes(){

        removeUnsupported();

    	String arrayStrTemp = "";
    	StringBuilder builder = new StringBuilder(arrayStrTemp);
        if (items.contains(DataCategories.smsCategory))
            items.remove(DataCategories.smsCategory);
        if (items.contains(DataCategories.mmsCategory))
            items.remove(DataCategories.mmsCategory);
        if (items.contains(DataCategories.callLogsCategory))
            items.remove(DataCategories.callLogsCategory);
    	// The separator goes only between names, so a single name gives no separator and an empty
    	// list gives zero bytes.
    	for(int i = 0; i < items.size(); i++){
    		if(i != 0){
    			builder.append(separator);
    		}
            String val = items.get(i);
            builder.append(val);
    	}
    	byte[] bytes = null;
    	try {
    		bytes = builder.toString().getBytes("UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	return bytes;
    }
    
    /**
     * Maps a category name to its localized string resource through the application instance. An
     * unknown name comes back unchanged, and null comes back as null because every equals check
     * fails.
     */
    public static String getLabel(String name){
    	if(smsCategory.equals(name))
    		return App.getInstance().getString(R.string.sms);
    	else if(mmsCategory.equals(name))
    		return App.getInstance().getString(R.string.mms);
    	else if(callLogsCategory.equals(name))
    		return App.getInstance().getString(R.string.call_logs);
    	else if(contactsCategory.equals(name))
    		return App.getInstance().getString(R.string.contacts);
    	else if(calendarsCategory.equals(name))
    		return App.getInstance().getString(R.string.calendars);
    	else if(picturesCategory.equals(name))
    		return App.getInstance().getString(R.string.pictures);
    	else if(audioCategory.equals(name))
    		return App.getInstance().getString(R.string.audio);
    	else if(videosCategory.equals(name))
    		return App.getInstance().getString(R.string.videos);
    	else if(applicationsCategory.equals(name))
    		return App.getInstance().getString(R.string.applications);
    	else if(bookmarksCategory.equals(name))
    		return App.getInstance().getString(R.string.bookmarks);
    	else if(memosCategory.equals(name))
    		return App.getInstance().getString(R.string.memos);
    	else if(settingsCategory.equals(name))
    		return App.getInstance().getString(R.string.settings);
    	else if(whatsAppBackupCategory.equals(name))
    		return App.getInstance().getString(R.string.whatsapp_backup);
    	else if(lineBackupCategory.equals(name))
    		return App.getInstance().getString(R.string.line_backup);
    	else if(filesCategory.equals(name))
    		return App.getInstance().getString(R.string.files);
    	else if(pdfCategory.equals(name))
    		return App.getInstance().getString(R.string.pdf);
    	else if(textFilesCategory.equals(name))
    		return App.getInstance().getString(R.string.text_files);
        else if(wordCategory.equals(name))
            return App.getInstance().getString(R.string.word);
        else if(powerPointCategory.equals(name))
            return App.getInstance().getString(R.string.powerpoint);
        else if(excelCategory.equals(name))
            return App.getInstance().getString(R.string.excel);
        return name;
    }

    /**
     * Lists categories that pass without a further check: contacts, pictures, audio, videos,
     * applications, both backups, calendars when isCalendarGated allows them, and bookmarks only
     * below API 23. SMS, MMS, call logs, memos, settings and files give false. itemName must not
     * be null, since equals is called on it.
     */
    public static boolean isAlwaysAllowed(String itemName){
        return  itemName.equals(contactsCategory)|| DataCategories.isCalendarGated(itemName) || itemName.equals(picturesCategory) || itemName.equals(audioCategory) || itemName.equals(videosCategory) ||
                (itemName.equals(bookmarksCategory) && Build.VERSION.SDK_INT < 23)  || itemName.equals(applicationsCategory) || itemName.equals(whatsAppBackupCategory) || itemName.equals(lineBackupCategory);
    }

    public static boolean isMessageType(String itemName){
        return itemName.equals(smsCategory) || itemName.equals(mmsCategory);
    }

    /**
     * True only for the calendar category on a non-BlackBerry device that passes the API 14 check,
     * the same condition under which getAvailableNames offers calendars.
     */
    public static boolean isCalendarGated(String itemName){
        return !AppUtils.isBlackBerry() && itemName.equals(calendarsCategory) && CalendarHelper.isSdkAtLeast14();
    }

    /**
     * Returns a JSON array of name objects, e.g. [{"name":"Contacts"},{"name":"Calendars"}]. With
     * isAll it lists 15 fixed categories and leaves out the document types PDF, text, Word,
     * PowerPoint and Excel. Otherwise it reads, in place, the items of the connection manager's
     * current transfer types.
     */
    public static String getCategoriesJson(boolean isAll){
        ArrayList<String> arrayValue=new ArrayList<String>();
        if(isAll) {

            arrayValue.add(DataCategories.contactsCategory);
            arrayValue.add(DataCategories.calendarsCategory);
            arrayValue.add(DataCategories.smsCategory);
            arrayValue.add(DataCategories.mmsCategory);
            arrayValue.add(DataCategories.picturesCategory);
            arrayValue.add(DataCategories.videosCategory);
            arrayValue.add(DataCategories.audioCategory);
            arrayValue.add(applicationsCategory);
            arrayValue.add(DataCategories.bookmarksCategory);
            arrayValue.add(DataCategories.whatsAppBackupCategory);
            arrayValue.add(DataCategories.lineBackupCategory);
            arrayValue.add(DataCategories.callLogsCategory);
            arrayValue.add(DataCategories.filesCategory);
            arrayValue.add(DataCategories.memosCategory);
            arrayValue.add(DataCategories.settingsCategory);
        }else {

            DataCategories data = ConnectionManager.getInstance().getTransferTypes();
            arrayValue = data.getItems();
        }
        JSONArray ar=new JSONArray();
        for (int i = 0; i < arrayValue.size(); i++) {
            try {
                JSONObject obj=new JSONObject();
                obj.put("name",arrayValue.get(i));
                ar.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.v("response1",""+ar.toString());
        return ar.toString();
    }
}
