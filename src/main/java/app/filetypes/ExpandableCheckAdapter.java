/*
 * Backs an expandable list of data categories, where each group is a HashMap holding a String
 * under NAME_KEY and optionally SELECTED_KEY and SPACE_REQUIRED_KEY. addGroup appends a group,
 * records its name in groupNames and posts a refresh to the app's UI handler. Child counts are
 * looked up by group name, while child rows for the files category come from the single childItems
 * list. Checkbox tags written in getGroupView and getChildView are parsed back by the two click
 * listeners, which pass the matching map and the new checked state to OnChildCheckListener; the
 * adapter never stores a check state itself.
 */
package app.filetypes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.transfer.DataCategories;
import app.transfer.TransferClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableCheckAdapter extends BaseExpandableListAdapter {

    public LayoutInflater inflater = null;
    /**
     * The tag is the group position set in getGroupView, e.g. "3" picks groups.get(3), which goes
     * to the listener with the box's state after the click.
     */
    public View.OnClickListener groupCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox c = (CheckBox)v;

            String tag = (String)c.getTag();

            int index = Integer.valueOf(tag);

            HashMap mapItem = (HashMap)getGroups(ExpandableCheckAdapter.this).get(index);

            OnChildCheckListener l = listener;
            if(l != null)
                l.onCheckChanged(mapItem, c.isChecked());
        }
    };
    public View.OnClickListener childCheckClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            CheckBox c = (CheckBox)v;

            String tag = (String)c.getTag();

            // The tag is split at the dash; the first token is parsed as group and the second as
            // child. With tag "2-0" this gives group 2 and child 0, and childItems.get(2) is what
            // the listener receives. A tag without a dash makes tokens[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] tokens= tag.split("-");

            int group = Integer.valueOf(tokens[0]);
            int child = Integer.valueOf(tokens[1]);

            HashMap mapItem = getChildItems(ExpandableCheckAdapter.this).get(group);

            OnChildCheckListener l = listener;
            if(l != null)
                l.onChildCheckChanged(mapItem, c.isChecked(), group, child);
        }
    };

    /**
     * Keys into the group and child maps; StubListAdapter reads its rows with NAME_KEY, DONE_KEY
     * and WAITING_KEY as well.
     */
    public static String NAME_KEY = "name";
    public static String SELECTED_KEY = "selected";
    public static String DONE_KEY = "done";
    public static String WAITING_KEY = "waiting";
    public static String SPACE_REQUIRED_KEY = "spaceRequired";

    public OnChildCheckListener listener;
    public ArrayList<HashMap<String, Object>> groups;
    /**
     * getChild reads these by group position 0 to 4, independently of the name-keyed maps used for
     * counts.
     */
    public ArrayList<HashMap<String, Object>> firstChildren;
    public ArrayList<HashMap<String, Object>> secondChildren;
    public ArrayList<HashMap<String, Object>> thirdChildren;
    public ArrayList<HashMap<String, Object>> fourthChildren;
    public ArrayList<HashMap<String, Object>> fifthChildren;

    /**
     * Child lists keyed by group name, read here only by getChildrenCount.
     */
    public HashMap<String, ArrayList<HashMap<String, Object>>> childrenByGroup;
    /**
     * Kept parallel to groups: addGroup appends to both and clearAll empties both.
     */
    public List<String> groupNames;
    /**
     * One flat list that getChildView and childCheckClickListener index for files-category
     * children, whatever the group position.
     */
    public ArrayList<HashMap<String, Object>> childItems;

    /**
     * Consulted instead of childrenByGroup when the group is the contacts category.
     */
    public HashMap<String, ArrayList<HashMap<String, Object>>> specialChildrenByGroup;
    /**
     * Only its size is read here: when it is empty, getGroupView hides the arrow of a contacts
     * group.
     */
    public ArrayList<HashMap<String, Object>> extraGroupItems;


    public ExpandableCheckAdapter(){
        super();

        this.groups = new ArrayList<HashMap<String, Object>>();
        ;

        this.firstChildren = new ArrayList<HashMap<String, Object>>();
        this.secondChildren = new ArrayList<HashMap<String, Object>>();
        this.thirdChildren = new ArrayList<HashMap<String, Object>>();
        this.fourthChildren = new ArrayList<HashMap<String, Object>>();
        this.fifthChildren = new ArrayList<HashMap<String, Object>>();

        this.childrenByGroup = new HashMap<>();
        this.groupNames = new ArrayList<>();
        this.childItems = new ArrayList<>();

        this.specialChildrenByGroup = new HashMap<>();
        this.extraGroupItems = new ArrayList<>();

        Context context = App.getContext();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    ;

    public void addGroup(HashMap<String, Object> map){
        groups.add(map);
        String name = (String)map.get(ExpandableCheckAdapter.NAME_KEY);
        this.groupNames.add(name);

        // The map must hold a String under NAME_KEY or the cast above fails. The lists change at
        // once, but notifyDataSetChanged is posted to App's uiHandler, so the view catches up only
        // when that handler runs the task.
        App.getInstance().uiHandler.post(new Runnable(){
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    };

    @Override
    public HashMap<String, Object> getChild(int groupPosition, int childPosition) {
        // Group positions 0 to 3 index their lists directly and throw IndexOutOfBoundsException
        // for a child past the end. Position 4 is bounds-checked instead, e.g. getChild(4, 3) with
        // two fifth children returns null. Any other group position also returns null.
        if(groupPosition==0)
            return firstChildren.get(childPosition);
        else
            if (groupPosition==1)
                return secondChildren.get(childPosition);
            else
                if(groupPosition==2)
                    return thirdChildren.get(childPosition);
                else
                    if (groupPosition==3)
                        return fourthChildren.get(childPosition);
                    else
                        if ((groupPosition==4)&&(fifthChildren.size()>childPosition))
                            return fifthChildren.get(childPosition);
                        else
                            return null;
    }

    @Override
    public long getChildId(int groupPosition,int childPosition) {
        // The child id is just the child position, so children of different groups share ids;
        // hasStableIds reports false.
        return childPosition;
    }

    /**
     * Returns 0 when no list is registered under the group's name.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group map needs a String name, since name.equals throws on null and that is not
        // caught.
        String name = (String)groups.get(groupPosition).get(ExpandableCheckAdapter.NAME_KEY);

        int count = 0;

        if (name.equals(DataCategories.contactsCategory)) {
            HashMap specialChildMap = specialChildrenByGroup;
            if (specialChildMap != null) {
                if (specialChildrenByGroup != null) {
                    ArrayList<HashMap<String, Object>> children = (ArrayList<HashMap<String, Object>>) this.specialChildrenByGroup.get(name);
                    if (children != null)
                        count = children.size();
                }
            }
        }

        else {
            HashMap childMap = this.childrenByGroup;
            if (childMap != null) {
                try {
                        // A name absent from the map yields null, and the NullPointerException
                        // from size() is caught and turned into 0. The contacts branch reaches 0
                        // through its null check instead.
                        ArrayList<HashMap<String, Object>> children = (ArrayList<HashMap<String, Object>>) this.childrenByGroup.get(name);
                        count = children.size();

                } catch (Exception e) {
                    count = 0;
                }
            }
        }
        return count;
    };

    @Override
    public View getChildView(int groupPosition,int childPosition,boolean b,View view,ViewGroup parent) {
        // Rows keep an ExpandableRowHolder in the view tag, so findViewById runs only when a row
        // is first inflated; child rows leave subtitle and arrow null.
        ExpandableRowHolder holder = null;

        View v = view;

        Log.v("check_error", "in getChildView");

        if(v==null){
            holder = new ExpandableRowHolder();
            v = inflater.inflate(R.layout.expandable_row, null);

            holder.checkBox = v.findViewById(R.id.checkboxChoice);
            holder.title = v.findViewById(R.id.title);
            holder.icon = v.findViewById(R.id.icon);

            v.setTag(holder);
        } else {
            holder = (ExpandableRowHolder)v.getTag();
        }

        HashMap<String, Object> groupItem = groups.get(groupPosition);
        String name = (String)groupItem.get(ExpandableCheckAdapter.NAME_KEY);

        // Only files-category children are bound; for any other group the view is returned as
        // inflated or recycled, unchanged.
        if (name.equals(DataCategories.filesCategory)){


            HashMap mapChild = childItems.get(childPosition);

            String label = (String)mapChild.get(ExpandableCheckAdapter.NAME_KEY);

            AppUtils.loadImage(label, holder.icon);
            // Only these five labels get a visible, bound checkbox. Any other label shows its text
            // with the checkbox INVISIBLE, which still keeps its space in the row.
            if ((label.equals(".pdf"))||(label.equals(".txt"))||(label.equals(".doc(x)"))||(label.equals(".ppt(x)"))||(label.equals(".xls(x)")))
            {
                holder.title.setText(label);
                holder.checkBox.setVisibility(View.VISIBLE);
                Boolean selected = AppUtils.toBoolean(mapChild.get(SELECTED_KEY));
                holder.checkBox.setChecked(selected);

                // tag format: "<childPosition>-<groupPosition>"
                String sep = "-";
                String tag = childPosition + sep + groupPosition;

                holder.checkBox.setTag(String.valueOf(tag));
                holder.checkBox.setOnClickListener(childCheckClickListener);

            }
            else{
                holder.title.setText(label);
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    @Override
    public HashMap<String, Object> getGroup(int groupPosition) {

        // An empty list gives null rather than an exception; any other out-of-range position still
        // throws from get.
        if(this.groups.size()==0)
            return null;
        else
        return this.groups.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        Log.v("check_error", "mapArrayList.size() = " + this.groups.size());
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        ExpandableRowHolder holder = null;

        View v = view;

        if(v == null){
            holder = new ExpandableRowHolder();
            v = inflater.inflate(R.layout.expandable_check_row, null);

            holder.checkBox = (CheckBox)v.findViewById(R.id.checkboxChoice);
            holder.icon = (ImageView)v.findViewById(R.id.icon);
            holder.title = (TextView)v.findViewById(R.id.title);
            holder.subtitle = (TextView)v.findViewById(R.id.subtitle);
            holder.arrow = (ImageView)v.findViewById(R.id.icon_arrow);

            v.setTag(holder);
        } else {
            holder = (ExpandableRowHolder)v.getTag();
        }

        HashMap<String, Object> mapItem = groups.get(groupPosition);

        String name = (String)mapItem.get(ExpandableCheckAdapter.NAME_KEY);

        AppUtils.loadImage(name, holder.icon);

        // An absent SPACE_REQUIRED_KEY becomes an empty subtitle rather than null.
        String spaceRequired = (String)mapItem.get(ExpandableCheckAdapter.SPACE_REQUIRED_KEY);

        if(spaceRequired == null)
            spaceRequired = "";

        // The files category gets a bound checkbox and an expand arrow that later checks may hide.
        // Every other group gets no arrow, and a blank subtitle when isSpecialGroup matches. Both
        // branches tag the checkbox with the group position for groupCheckClickListener.
        if(name.equals(DataCategories.filesCategory)) {
            holder.title.setText(name);
            Boolean selected = AppUtils.toBoolean(mapItem.get(SELECTED_KEY));
            holder.checkBox.setChecked(selected);
            holder.checkBox.setTag(String.valueOf(groupPosition));
            holder.checkBox.setOnClickListener(groupCheckClickListener);


            holder.arrow.setVisibility(View.VISIBLE);

            if(name.equals(DataCategories.contactsCategory))
                holder.subtitle.setText("");
            else
                holder.subtitle.setText(spaceRequired);

            Log.v("check_error","size = " + extraGroupItems.size());
            Log.v("check_error","capability name = " + name);

            // The arrow rules run in order and the last one wins: visible, then hidden when
            // extraGroupItems is empty and the name is the contacts category, then hidden whenever
            // TransferClient reports an active transfer.
            if ((extraGroupItems.size()==0)&&(name.equals(DataCategories.contactsCategory))) {
                holder.arrow.setVisibility(View.GONE);
            }
            else {

                Log.v("check_error","isExpanded = " + isExpanded);
            }

            boolean active = TransferClient.getInstance().isActive();

            if(active)
                holder.arrow.setVisibility(View.GONE);
        }
        else {

            holder.arrow.setVisibility(View.GONE);
            holder.title.setText(name);

            if(isSpecialGroup(name))
                holder.subtitle.setText("");
            else
                holder.subtitle.setText(spaceRequired);

            Boolean selected = AppUtils.toBoolean(mapItem.get(SELECTED_KEY));

            holder.checkBox.setChecked(selected);
            holder.checkBox.setTag(String.valueOf(groupPosition));
            holder.checkBox.setOnClickListener(groupCheckClickListener);
        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the live list, not a copy; the click listeners resolve their tags through these
     * accessors.
     */
    public static ArrayList<HashMap<String, Object>> getGroups(ExpandableCheckAdapter adapter){
        return adapter.groups;
    }

    public static ArrayList<HashMap<String, Object>> getChildItems(ExpandableCheckAdapter adapter){
        return adapter.childItems;
    }

    /**
     * Only groups and groupNames are emptied; the child lists and maps keep their contents, and no
     * refresh is triggered.
     */
    public void clearAll(){
        if(this.groups != null)
            this.groups.clear();

        if(this.groupNames != null)
            this.groupNames.clear();
    }

    public final boolean isSpecialGroup(String group){
        // The categories whose groups show no size subtitle; the list is rebuilt on every call and
        // matched with String equals.
        ArrayList<String> specialGroups = new ArrayList<>();

        specialGroups.add(DataCategories.contactsCategory);
        specialGroups.add(DataCategories.calendarsCategory);
        specialGroups.add(DataCategories.callLogsCategory);
        specialGroups.add(DataCategories.applicationsCategory);
        specialGroups.add(DataCategories.smsCategory);
        specialGroups.add(DataCategories.mmsCategory);
        specialGroups.add(DataCategories.settingsCategory);
        specialGroups.add(DataCategories.bookmarksCategory);

        if(specialGroups.contains(group))
            return true;
        else
            return false;
    }

    public interface OnChildCheckListener {
        /**
         * onChildCheckChanged receives a childItems map together with the two positions parsed
         * from the tag.
         */
        public void onCheckChanged(HashMap<String, Object> groupItem, boolean checked);

        public void onChildCheckChanged(HashMap<String, Object> childItem, boolean checked, int groupIndex, int childIndex);
    }


    public static class ExpandableRowHolder {
        public CheckBox checkBox;
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public ImageView arrow;
    }
}
