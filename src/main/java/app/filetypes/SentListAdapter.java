/*
 * Declares the NAME_KEY and ARR_SENT_KEY map keys. Every list method, including clearItems,
 * executes throw null and so raises a NullPointerException when called.
 */
package app.filetypes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SentListAdapter extends BaseAdapter {

    public static String NAME_KEY = "name";
    public static String ARR_SENT_KEY = "arrSent";

    /**
     * Construction holds no state and does not throw.
     */
    public SentListAdapter(){
        super();
    };

    public void clearItems() {
        throw null;
    }

    @Override
    public int getCount() {
        throw null;
    }

    @Override
    public Object getItem(int position) {
        throw null;
    }

    @Override
    public long getItemId(int position) {
        throw null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw null;
    }
}
