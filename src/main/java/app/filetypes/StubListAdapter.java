/*
 * Keeps one HashMap per category, read through ExpandableCheckAdapter's name, done and waiting
 * keys plus STATUS_KEY, and shows each as a built-in two-line row of name and status. There is no
 * add method; rows go into the public items list. Progress arrives through the single
 * ActionDelegate from getListener, whose methods all end in updateItemStatus, which marks the
 * matching row done and refreshes.
 */
package app.filetypes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The progress list of a cloud backup or restore: one row per category (the selection rows, with
 * their name, waiting and done keys), updated through the action delegate.
 */
public class StubListAdapter extends BaseAdapter{

    public static String STATUS_KEY = "status";

    public boolean active;
    public boolean restoreStarted;
    public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    public ActionDelegate actionDelegate;

    public StubListAdapter(){
        super();
    };

    /** Row updates, each run on the UI thread. */
    public class ActionDelegate {
        /** A count for the category in progress, which reports no name of its own. */
        public void updateCountItem(int count) {
            // The first row whose DONE_KEY is not the string "true" (missing included) takes the
            // count. With A done and B not, B gets the count and is then marked done, so the next
            // call goes to the row after B. When every row is done, nothing happens.
            for (HashMap<String, Object> item : items) {
                if (!"true".equals(item.get(ExpandableCheckAdapter.DONE_KEY))) {
                    updateItemCount((String) item.get(ExpandableCheckAdapter.NAME_KEY), count);
                    return;
                }
            }
        }

        public void updateItemStatus(String category, String message, boolean success) {
            HashMap<String, Object> item = find(category);
            // An unknown category is ignored. Done and waiting are stored as the strings "true"
            // and "false", which is what updateCountItem compares against.
            if (item != null) {
                item.put(STATUS_KEY, message);
                item.put(ExpandableCheckAdapter.DONE_KEY, String.valueOf(true));
                item.put(ExpandableCheckAdapter.WAITING_KEY, String.valueOf(false));
                notifyDataSetChanged();
            }
        }

        public void updateItemCount(String category, int count) {
            // The message is the count, a space and the items resource text.
            updateItemStatus(category, count + " " + App.getResText(R.string.items), true);
        }

        public void updateItemError(String category, boolean success) {
            updateItemStatus(category, App.getResText(success ? R.string.btnComplete : R.string.error), success);
        }

        public void updateItemSize(String category, float size) {
            // Uses two decimals in the default locale, e.g. 3.456f becomes "3.46 MB", or "3,46 MB"
            // where a comma is the decimal sign.
            updateItemStatus(category, String.format("%.2f MB", size), true);
        }
    }

    public ActionDelegate getListener() {
        // Created on first use and then reused, so all callers share one delegate bound to this
        // adapter's items.
        if (actionDelegate == null) {
            actionDelegate = new ActionDelegate();
        }
        return actionDelegate;
    }

    public HashMap<String, Object> find(String category) {
        for (HashMap<String, Object> item : items) {
            // Every row needs a name, since a missing one throws NullPointerException at equals.
            if (item.get(ExpandableCheckAdapter.NAME_KEY).equals(category)) {
                return item;
            }
        }
        return null;
    }

    public void reset() {
        // Drops all rows and clears restoreStarted; active keeps its value.
        items.clear();
        restoreStarted = false;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HashMap<String, Object> item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) item.get(ExpandableCheckAdapter.NAME_KEY));
        // Until a status is written, the second line shows the please_wait resource text.
        Object status = item.get(STATUS_KEY);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(status != null ? (String) status : App.getResText(R.string.please_wait));
        return convertView;
    }
}
