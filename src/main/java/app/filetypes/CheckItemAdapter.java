/*
 * Shows DeviceItem rows from the public items list, each with a title, a subtitle and a checkbox.
 * getView binds each row and tags its checkbox with the row position as a string.
 * checkClickListener reads that tag back, copies the checkbox state into the item, refreshes the
 * list and then tells itemClickListener. The add, clear and remove methods only change the list,
 * so rows redraw only after notifyDataSetChanged.
 */
package app.filetypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class CheckItemAdapter extends BaseAdapter {
    public LayoutInflater inflater = null;
    public CheckItemAdapter.OnItemCheckedListener itemClickListener;
    public CheckBox.OnClickListener checkClickListener = new CheckBox.OnClickListener(){
        @Override
        public void onClick(View v) {
            CheckBox c = (CheckBox)v;
            // The tag holds the position from the latest getView, so the item found is whatever
            // sits at that position in items when the click happens.
            int index = Integer.valueOf((String)c.getTag());
            DeviceItem item = getItem(index);
            // The item is updated before the listener runs, so onItemChecked receives it with
            // checked already matching the checkbox.
            item.checked = c.isChecked();

            notifyDataSetChanged();
            if(itemClickListener != null)
                itemClickListener.onItemChecked(item);
        }
    };
    public List<DeviceItem> items;

    public CheckItemAdapter(){
        super();

        this.items = new ArrayList<DeviceItem>();

        Context context = App.getContext();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    };

    public void addItem(DeviceItem item) {
        this.items.add(item);
    }

    public void clearItems(){
        this.items.clear();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        View v = view;

        if(v==null){
            v = inflater.inflate(R.layout.row_checked_item, null);
        }

        CheckBox checkbox = (CheckBox)v.findViewById(R.id.checkboxChoice);
        TextView title = (TextView)v.findViewById(R.id.title);
        TextView subtitle = (TextView)v.findViewById(R.id.list_item_description);

        DeviceItem item = getItem(index);

        title.setText(item.name);
        subtitle.setText(item.subtitle());

        checkbox.setChecked(item.checked);

        checkbox.setTag(String.valueOf(index));
        checkbox.setOnClickListener(checkClickListener);

        return v;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public DeviceItem getItem(int index) {
        return this.items.get(index);
    }

    public interface OnItemCheckedListener {
        public void onItemChecked(DeviceItem item);
    }

    public void removeItem(DeviceItem item) {
        // Removes the first element equal to item according to DeviceItem's equals, and does
        // nothing when none matches.
        items.remove(item);
    }

}
