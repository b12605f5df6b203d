package app.filetypes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.transfer.DataCategories;
import app.transfer.TransferClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ExtensionAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<String> extensions;
    public ArrayList<HashMap<String, Object>> items;

    public interface SelectionChangedListener {
        void onSelectionChanged(HashMap<String, Object> item, boolean newValue, boolean fromUser);
    }

    public interface AddClickListener {
        void onAddClick();
    }

    public static String KEY_NAME = "name";
    public static String KEY_SELECTED = "selected";
    public static String KEY_SPACE_REQUIRED = "spaceRequired";
    public static String KEY_OTHER = "other";

    public ExtensionAdapter(){
        inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        extensions = new ArrayList<String>();

        loadExtensions();
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row position as a string, set in getView; parsing fails on a row with
            // no tag.
            int sender = Integer.valueOf((String) ((ConstraintLayout)view).getTag());
            HashMap<String, Object> item = getItem(sender);
            Boolean status = AppUtils.toBoolean(item.get(KEY_SELECTED));
            if(selectionListener != null){
                // Only reports the inverted value; KEY_SELECTED is not written here, so the
                // listener must store it for the check mark to change.
                selectionListener.onSelectionChanged(item, !status, true);
            }
        }
    };

    public View.OnClickListener otherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(addListener != null) addListener.onAddClick();
        }
    };

    /**
     * Returns false for a name already listed, including "other". Names are stored as given and
     * compared exactly, so "pdf" and "PDF" count as different.
     */
    public boolean addExtension(String name){
        if(containsExtension(name)){
            return false;
        }
        // keep the "other" entry as the last item
        if(items.size() > 0){
            items.add(items.size() - 1, createItem(name));
        }else{
            items.add(createItem(name));
        }
        extensions.add(name);
        // Also adding the name to the contacts list means a later reload rebuilds this row.
        if(!App.getInstance().getContacts().contains(name)) App.getInstance().getContacts().add(name);
        // The list change is immediate, but the refresh and the callback run later on the UI
        // handler. The callback gets a null item with newValue true.
        App.getInstance().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                App.getInstance().settingsManager.startUsageScan(TransferClient.getInstance().isActive());
                if(selectionListener != null) selectionListener.onSelectionChanged(null, true, true);
            }
        });
        return true;
    }

    public final boolean containsExtension(String name){
        for (int i = 0; i < items.size(); i++){
            if(((String)items.get(i).get(KEY_NAME)).equals(name)) return true;
        }
        return false;
    }

    /**
     * Maps the short extensions to their category names, ignoring case, so size lookups match the
     * names loadExtensions stores; other names are returned unchanged.
     */
    public String normalizeExtension(String target){
        if("pdf".equalsIgnoreCase(target)){
            target = DataCategories.pdfCategory;
        }else if("txt".equalsIgnoreCase(target)){
            target = DataCategories.textFilesCategory;
        }else if("docx".equalsIgnoreCase(target)){
            target = DataCategories.wordCategory;
        }else if("pptx".equalsIgnoreCase(target)){
            target = DataCategories.powerPointCategory;
        }else if("xlsx".equalsIgnoreCase(target)){
            target = DataCategories.excelCategory;
        }
        return target;
    }

    public final HashMap<String, Object> createItem(String extName){
        HashMap<String, Object> item = new HashMap<>(2);
        // Selection is stored as the string "true" and read back through AppUtils.toBoolean, so
        // every new row starts selected.
        item.put(KEY_SELECTED, String.valueOf(true));
        item.put(KEY_NAME, extName);
        return item;
    }

    public final HashMap<String, Object> createItemMap(String extName){
        HashMap<String, Object> item = new HashMap<>(2);
        item.put(KEY_SELECTED, String.valueOf(true));
        item.put(KEY_NAME, extName);
        return item;
    }

    /**
     * Appends to items without clearing; callers must clear first, as reload does, or rows are
     * duplicated.
     */
    public final void loadExtensions(){
        ArrayList<String> entries = App.getInstance().getContacts();
        for (String entry : entries){
            String extName = entry;
            if("pdf".equalsIgnoreCase(entry)){
                extName = DataCategories.pdfCategory;
            }else if("txt".equalsIgnoreCase(entry)){
                extName = DataCategories.textFilesCategory;
            }else if("docx".equalsIgnoreCase(entry)){
                extName = DataCategories.wordCategory;
            }else if("pptx".equalsIgnoreCase(entry)){
                extName = DataCategories.powerPointCategory;
            }else if("xlsx".equalsIgnoreCase(entry)){
                extName = DataCategories.excelCategory;
            }
            items.add(createItemMap(extName));
        }

        // The "other" row is always added last, even when there are no entries.
        items.add(createItemMap(KEY_OTHER));
    }

    @Override
    public int getCount() {
        if(items == null) return 0;
        return items.size();
    }

    @Override
    public HashMap<String, Object> getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        View resultView;

        if(view == null){
            holder = new ViewHolder();
            resultView = inflater.inflate(R.layout.extension_item, null);
            holder.textView = resultView.findViewById(R.id.title);
            holder.icon = resultView.findViewById(R.id.icon);
            holder.checkIcon = resultView.findViewById(R.id.check_icon);
            holder.layout = (ConstraintLayout) resultView.findViewById(R.id.layout);
            LinearLayout otherLay = resultView.findViewById(R.id.other_layout);
            resultView.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
            resultView = view;
        }

        HashMap<String, Object> item = getItem(i);
        String title = (String) item.get(KEY_NAME);

        holder.textView.setText(title);
        Boolean checked = AppUtils.toBoolean(item.get(KEY_SELECTED));
        // the "other" entry never shows a check mark
        if(title.equalsIgnoreCase(KEY_OTHER))checked = false;
        if(!checked) {
            holder.checkIcon.setVisibility(View.GONE);
        }else {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }

        if(title.equals(DataCategories.wordCategory) || title.equals(DataCategories.textFilesCategory) || title.equals(DataCategories.powerPointCategory) || title.equals(DataCategories.pdfCategory) || title.equals(DataCategories.excelCategory)){
            // The tag must be reset on every bind because recycled views keep the previous row's
            // position.
            holder.layout.setTag(String.valueOf(i));
            holder.layout.setOnClickListener(itemClickListener);
            AppUtils.loadImage(title, holder.icon);
        }else{
            if(title.equalsIgnoreCase(KEY_OTHER)){
                // No tag is set here. A recycled layout may keep an old position, but
                // otherClickListener never reads it.
                holder.layout.setOnClickListener(otherClickListener);
                AppUtils.loadImage(KEY_OTHER, holder.icon);
            }else {
                AppUtils.loadImage("customExtension", holder.icon);
                holder.layout.setTag(String.valueOf(i));
                holder.layout.setOnClickListener(itemClickListener);
            }
        }
        return resultView;
    }

    public void reload(){
        items.clear();
        App.getInstance().refreshContacts();
        loadExtensions();
        App.getInstance().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public SelectionChangedListener selectionListener;
    public AddClickListener addListener;

    /**
     * Names missing from the map store null, clearing any earlier size for that row.
     */
    public synchronized void updateSizes(HashMap<String, Double> extensionSizeMap){
        Log.v("extensionSizeMap", "" + Arrays.asList(extensionSizeMap));
        int size = items.size();
        for (int i = 0; i < size; i ++){
            HashMap<String, Object> item = items.get(i);
            // Normalizing turns a stored "pdf" into the category name that the size map is keyed
            // by.
            String name = normalizeExtension(String.valueOf(item.get(KEY_NAME)));
            item.put(KEY_SPACE_REQUIRED, extensionSizeMap.get(name));
        }
    }

    public static class ViewHolder{
        public AppCompatTextView textView;
        public AppCompatImageView icon;
        public AppCompatImageView checkIcon;
        public ConstraintLayout layout;
    }
}
