/*
 * Lists permission categories as rows built from HashMaps keyed by the constants below, with each
 * row's name also kept in the parallel names list. getView binds each row and tags its whole
 * layout with the position. checkClickListener turns that tag back into the map and reports the
 * inverse of its SELECTED_KEY value to the PermissionListener, leaving the map unchanged. The
 * action button in each row calls onActionClicked on the same listener.
 */
package app.filetypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.transfer.DataCategories;
import app.transfer.TransferClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionAdapter extends BaseAdapter {

    public PermissionListener listener;
    public LayoutInflater inflater = null;
    public View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String tag = (String) ((ConstraintLayout)v).getTag();
            int index = Integer.valueOf(tag);
            HashMap<String, Object> mapItem = (HashMap<String, Object>)getItem(index);
            // The toggle comes from the stored flag, not from any view: a map whose flag reads
            // true produces onItemToggled(map, false), and the flag stays as it was unless the
            // listener changes it.
            Boolean checked = AppUtils.toBoolean(mapItem.get(SELECTED_KEY));

            if(listener != null)
                listener.onItemToggled(mapItem,!checked);
        }
    };

    private void onButtonClick(View v){

        // listener is not null-checked here, so it must be set before any action button can be
        // clicked.
        listener.onActionClicked();
    }

    public static String PERMISSION_KEY = "permission";
    public static String NAME_KEY = "name";
    public static String SELECTED_KEY = "selected";
    public static String DONE_KEY = "done";
    public static String WAITING_KEY = "waiting";
    public static String SPACE_REQUIRED_KEY = "spaceRequired";
    public static String ESTIMATED_TIME_KEY = "estimatedTime";

    public ArrayList<HashMap<String, Object>> items;
    private ArrayList<HashMap<String, Object>> firstChildren;
    private ArrayList<HashMap<String, Object>> secondChildren;
    private ArrayList<HashMap<String, Object>> thirdChildren;
    private ArrayList<HashMap<String, Object>> fourthChildren;
    private ArrayList<HashMap<String, Object>> fifthChildren;

    private HashMap<String, ArrayList<HashMap<String, Object>>> childrenByGroup;
    /**
     * Parallel to items: addItem appends to both lists and clearAll empties both.
     */
    public List<String> names;
    public ArrayList<HashMap<String, Object>> otherItems;

    private HashMap<String, ArrayList<HashMap<String, Object>>> specialChildrenByGroup;
    public ArrayList<HashMap<String, Object>> extraItems;


    public PermissionAdapter(Context context){
        super();

        this.items = new ArrayList<HashMap<String, Object>>();


        this.firstChildren = new ArrayList<HashMap<String, Object>>();
        this.secondChildren = new ArrayList<HashMap<String, Object>>();
        this.thirdChildren = new ArrayList<HashMap<String, Object>>();
        this.fourthChildren = new ArrayList<HashMap<String, Object>>();
        this.fifthChildren = new ArrayList<HashMap<String, Object>>();

        this.childrenByGroup = new HashMap<>();
        this.names = new ArrayList<>();
        this.otherItems = new ArrayList<>();

        this.specialChildrenByGroup = new HashMap<>();
        this.extraItems = new ArrayList<>();

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    };

    public static ArrayList<HashMap<String, Object>> getItems(PermissionAdapter adapter){
        return adapter.items;
    }

    public void addItem(HashMap<String, Object> map){
        items.add(map);
        // The name is cast to String here, so a non-String value throws ClassCastException, while
        // getView tolerates it through String.valueOf.
        String name = (String)map.get(PermissionAdapter.NAME_KEY);
        this.names.add(name);

        // The lists and the refresh change together; callers run on the UI thread.
        notifyDataSetChanged();
    };

    @Override
    public HashMap<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermissionRowHolder holder = null;

        View v = convertView;

        // New rows cache their views in a PermissionRowHolder stored as the view tag; recycled
        // rows read it back.
        if(v==null){
            holder = new PermissionRowHolder();
            v = inflater.inflate(R.layout.permission_row, null);

            holder.titleView = v.findViewById(R.id.list_item_lblName);
            holder.subtitleView = v.findViewById(R.id.subtitle);
            holder.iconView = v.findViewById(R.id.icon);
            holder.actionButton = v.findViewById(R.id.button_action);
            holder.arrowView = v.findViewById(R.id.icon_arrow);
            holder.rowLayout = v.findViewById(R.id.layout);

            ConstraintLayout buttonLayout = v.findViewById(R.id.container_button);

            LinearLayout summaryLayout = v.findViewById(R.id.container_summary);


            v.setTag(holder);
        } else {
            holder = (PermissionRowHolder)v.getTag();
        }

        HashMap<String, Object> groupItem = items.get(position);
        // String.valueOf turns a missing name into the text "null" instead of throwing, and that
        // text then selects the icon and label.
        String name = String.valueOf(groupItem.get(PermissionAdapter.NAME_KEY));

        AppUtils.loadImage(name, holder.iconView);

        String spaceRequired = (String)groupItem.get(PermissionAdapter.SPACE_REQUIRED_KEY);

        if(spaceRequired == null)
            spaceRequired = "";

        // For the files category the action button shows and the arrow follows the selected flag.
        // The arrow is hidden again for the contacts category when extraItems is empty, or when
        // TransferClient reports an active transfer; these later checks override the earlier one.
        if (name.equals(DataCategories.filesCategory)){

            holder.titleView.setText(DataCategories.getLabel(name));
            holder.actionButton.setVisibility(View.VISIBLE);

            Boolean selected = AppUtils.toBoolean(groupItem.get(SELECTED_KEY));
            if(selected)
                holder.arrowView.setVisibility(View.VISIBLE);
            else
                holder.arrowView.setVisibility(View.GONE);

            holder.rowLayout.setTag(String.valueOf(position));
            holder.rowLayout.setOnClickListener(checkClickListener);

            holder.subtitleView.setText(spaceRequired);

            if ((extraItems.size()==0)&&(name.equals(DataCategories.contactsCategory))) {
                holder.arrowView.setVisibility(View.GONE);
            }

            boolean active2 = TransferClient.getInstance().isActive();

            if(active2)
                holder.arrowView.setVisibility(View.GONE);
        }
        else {

            // Other categories hide the action button; the arrow is hidden first, then shown again
            // when the row is selected.
            holder.actionButton.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.titleView.setText(DataCategories.getLabel(name));

            holder.subtitleView.setText(spaceRequired);

            Boolean selected = AppUtils.toBoolean(groupItem.get(SELECTED_KEY));
            if(selected)
                holder.arrowView.setVisibility(View.VISIBLE);
            else
                holder.arrowView.setVisibility(View.GONE);

            // Both branches tag the whole row layout with its position, so a tap anywhere on the
            // row reaches checkClickListener.
            holder.rowLayout.setTag(String.valueOf(position));
            holder.rowLayout.setOnClickListener(checkClickListener);

        }

        // The button listener is reassigned on every bind, including rows where the button is
        // GONE.
        holder.actionButton.setOnClickListener(v1 -> PermissionAdapter.this.onButtonClick(v1));

        return v;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Empties items and names only, with no refresh, so the rows redraw only after
     * notifyDataSetChanged.
     */
    public void clearAll(){
        if(this.items != null)
            this.items.clear();

        if(this.names != null)
            this.names.clear();
    }

    public interface PermissionListener {
        /**
         * onItemToggled gets the row map and the requested new state; onActionClicked carries no
         * row.
         */
        public void onItemToggled(HashMap<String, Object> groupItem, boolean checked);

        public void onActionClicked();
    }


    public static class PermissionRowHolder {
        public AppCompatTextView titleView;
        public AppCompatTextView subtitleView;
        public AppCompatImageView iconView;
        public AppCompatImageView arrowView;
        public AppCompatImageButton actionButton;
        public ConstraintLayout rowLayout;
    }
}
