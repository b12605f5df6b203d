/*
 * Shows rows described by HashMaps. NAME_KEY gives the label, which also picks the icon through
 * AppUtils.loadImage, and SELECTED_KEY gives the checkbox state through AppUtils.toBoolean. Each
 * checkbox is tagged with its position as a string, so the shared clickListener set by the caller
 * can find the row. The adapter never writes a check state back into the maps.
 */
package app.filetypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckableListAdapter extends BaseAdapter {
    public LayoutInflater inflater = null;
    public View.OnClickListener clickListener;

    public static String NAME_KEY = "name";
    public static String SELECTED_KEY = "selected";

    public ArrayList<HashMap<String, Object>> items;


    public CheckableListAdapter(){
        super();

        this.items = new ArrayList<HashMap<String, Object>>();

        Context context = App.getContext();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    };

    public void addItem(HashMap<String, Object> map){
        this.items.add(map);
        this.notifyDataSetChanged();
    };

    @Override
    public HashMap<String, Object> getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Unlike addItem, clearing does not refresh; the rows change only after a later
     * notifyDataSetChanged.
     */
    public void clearItems() {
        this.items.clear();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if(v==null) {
            v = inflater.inflate(R.layout.row_checked, null);
        }

        CheckBox check = v.findViewById(R.id.checkboxChoice);
        ImageView icon = v.findViewById(R.id.icon);
        TextView name = v.findViewById(R.id.title);

        HashMap<String, Object> mapItem = items.get(position);

        // The label must be a String, or this cast throws ClassCastException.
        String label = (String)mapItem.get(CheckableListAdapter.NAME_KEY);

        name.setText(label);

        AppUtils.loadImage(label, icon);

        Boolean selected = AppUtils.toBoolean(mapItem.get(SELECTED_KEY));

        check.setChecked(selected.booleanValue());
        check.setTag(String.valueOf(position));

        if(this.clickListener != null)
            check.setOnClickListener(this.clickListener);

        return v;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are added or removed in front.
        return position;
    }
}
