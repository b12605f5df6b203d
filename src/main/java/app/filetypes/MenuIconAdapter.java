/*
 * Builds the sidebar menu from two parallel lists filled once in the constructor. loadLabels adds
 * six resource strings and loadIcons adds six drawables in the same order, so position i pairs
 * label i with icon i. getView inflates a fresh row on every call, ignoring the recycled view, and
 * bindRow fills it.
 */
package app.filetypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenvira.tellalix.R;

import app.util.FontUtils;

import java.util.ArrayList;

/**
 * Sidebar adapter with icons
 */
public class MenuIconAdapter extends BaseAdapter {
    public ArrayList<String> labels = new ArrayList<String>();
    public ArrayList<Integer> iconIds = new ArrayList<Integer>();
    public Context context;
    public LayoutInflater inflater;

    public MenuIconAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both loaders append, so calling either again adds duplicates. bindRow needs iconIds to
        // hold at least as many entries as labels, or get throws for the later positions.
        loadLabels();
        loadIcons();
    }

    public final void loadIcons() {
        iconIds.add(R.drawable.ic_personal);
        iconIds.add(R.drawable.ic_active_solution);
        iconIds.add(R.drawable.ic_rating);
        iconIds.add(R.drawable.ic_about);
        iconIds.add(R.drawable.ic_help);
        iconIds.add(R.drawable.ic_settings);
    }

    public final void loadLabels() {
        labels.add(context.getResources().getString(R.string.device) + "");
        labels.add(context.getResources().getString(R.string.connect) + "");
        labels.add(context.getResources().getString(R.string.rateUs) + "");
        labels.add(context.getResources().getString(R.string.about) + "");
        labels.add(context.getResources().getString(R.string.help) + "");
        labels.add(context.getResources().getString(R.string.setting) + "");
    }



    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false gives the row the list's layout parameters
        // without adding it to the list.
        view = inflater.inflate(R.layout.drawer_item_list_icon, viewGroup, false);
        bindRow(view, i);

        return view;
    }

    public final View bindRow(View view, int position) {
        /*Views*/
        TextView textView = (AppCompatTextView) view.findViewById(R.id.text_name);
        ImageView imageView = view.findViewById(R.id.icon_image);

        /*Apply the font style*/
        FontUtils.applyFontRecursive(textView, 4);

        textView.setText(labels.get(position));
        imageView.setImageResource(iconIds.get(position));

        // Every row except the last makes its separator visible. The last row keeps the layout's
        // default visibility, since each row is freshly inflated.
        if (position != (labels.size() - 1))
            view.findViewById(R.id.separator_list).setVisibility(View.VISIBLE);

        return view;
    }
}
