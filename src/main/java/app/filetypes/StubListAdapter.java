package app.filetypes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Holds only the public active flag; no item list is kept here.
 */
public class StubListAdapter extends BaseAdapter{

    public boolean active;

    public StubListAdapter(){
        super();
    };

    public void refresh() {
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
