/*
 * Drives a RecyclerView list of transfer rows, where each row is a loosely typed map and the
 * public string constants name its keys. Callers change the shared items list through addItem,
 * updateItems and clear, each of which then notifies the view. On binding, ViewHolder.bind first
 * resets a row's optional texts, then picks one state: done or skipped, waiting, or in progress.
 * It also decides whether the action and secondary buttons appear. Byte counts are scaled by 1024
 * to the largest unit above one, and formatSize stores the chosen unit under UNIT_VAL so later
 * formatting reuses it.
 */
package app.filetypes;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.cloud.diff.ListDiffCallback;
import app.config.AppUtils;
import app.transfer.DataCategories;
import app.transfer.TransferClient;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The row maps sit in a public list, so other code can change them directly; such changes reach
 * the screen only after a notify call or a rebind.
 */
public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.ViewHolder> {

    /**
     * Read by bindDone in service mode; a value above zero shows a duplicates label and takes
     * precedence over the failed count.
     */
    public static String DUPLICATE_COUNT = "duplicateCount";

    public static String SIZE_IN_BYTE = "size_in_byte";
    public static String COUNT = "count";
    /**
     * Unit labels written under UNIT_VAL; formatCurrentSize matches the stored label with
     * contains, so it must be one of these strings to select a scale.
     */
    public static String UNIT_BYTES = "Bytes";
    public static String UNIT_KB = "KB";
    public static String UNIT_MB = "MB";
    public static String UNIT_GB = "GB";
    public static String UNIT_TB = "TB";

    public static String SHOW_AD = "showAd";
    public static String LAST_TIME_LEFT_SENT = "lastTimeLeftSentInMiliSec";
    public static String LAST_INTERVAL_COUNT = "lastIntervalCount";
    public static String START_TIME_FOR_ESTIMATION = "start_time_for_estimation";
    /**
     * Remaining time in milliseconds; bindTimeLeft converts it to whole seconds before formatting,
     * so 90500 becomes 90.
     */
    public static String TIME_LEFT = "time_left";

    /**
     * Row identity: indexOfName matches on it, and it selects the label, the icon and the
     * install-or-restore text.
     */
    public static String NAME = "name";

    public static String SELECTED = "selected";
    /**
     * DONE and SKIPPED both send a row to bindDone; WAITING is checked only when neither is set,
     * so a row flagged both done and waiting binds as done.
     */
    public static String DONE = "done";
    public static String SKIPPED = "skipped";
    public static String WAITING = "waiting";
    /**
     * The secondary button appears only when this flag is set and the app is in service mode.
     */
    public static String CAN_INSTALL = "canInstall";

    public static String ARR_SENT = "arrSent";
    public static String SENT_COUNT = "scount";
    /**
     * Parsed with Integer.parseInt in bindDone, with "0" used when the lookup yields null.
     */
    public static String FAILED_COUNT = "fcount";
    public static String FAILED_ARRAY = "farray";

    /**
     * CURRENT_VAL and TOTAL_VAL hold raw numeric strings; IS_IN_BYTES picks byte scaling with
     * units, otherwise the values are shown as shortened counts.
     */
    public static String CURRENT_VAL = "currentVal";
    public static String TOTAL_VAL = "totalVal";
    public static String UNIT_VAL = "unitVal";
    public static String IS_IN_BYTES = "isInBytes";

    public static String START_TIME = "startTime";
    public static String END_TIME = "endTime";
    public static String LAST_UI_TIME = "lastUITime";

    /**
     * Rows in display order; a row's index here is its adapter position, and getItemId reuses that
     * index.
     */
    public ArrayList<HashMap<String, Object>> items;

    /**
     * Attached to each action button in bindName; the button's tag holds the row position as an
     * Integer so the listener can find the row.
     */
    public View.OnClickListener onActionClickListener;
    /**
     * Applied to every action button at bind time, so changing it affects only rows that are bound
     * again.
     */
    public boolean enabled;

    public TransferAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Signals a full data change, so every visible row rebinds.
     */
    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Removal is reported from position 0 because clear empties the whole list; a count of zero
     * sends no notification.
     */
    private void onItemsRemoved(int itemSize) {
        if (itemSize > 0) {
            notifyItemRangeRemoved(0, itemSize);
        }
    }

    /**
     * Appends to the end and redraws every row instead of reporting one insertion.
     */
    public void addItem(final HashMap<String, Object> m, String name) {
        items.add(m);
        // The view learns of the new row at once; callers run on the UI thread.
        refresh();
    }

    /**
     * Treats a null list as empty so the RecyclerView can query the count at any time.
     */
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public int getCount() {
        return getItemCount();
    }

    /**
     * Ids are positions, so a row's id changes when rows before it are removed.
     */
    public long getItemId(int index) {
        return index;
    }

    public HashMap<String, Object> getItem(int index) {
        return items.get(index);
    }
    /**
     * When false, every row hides the action button; when true, a row still hides it if done,
     * skipped or waiting, if its current string equals the total outside service mode, or if the
     * remote side lacks skip support.
     */
    public boolean showActionButton = false;

    /**
     * Linear scan returning the first match, or -1. String.valueOf turns a missing name into
     * "null", so a row without NAME matches only that string.
     */
    public int indexOfName(String name) {
        if (items == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            HashMap<String, Object> item = items.get(i);
            if (String.valueOf(item.get(NAME)).equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the live list, not a copy, so edits through it bypass the adapter's notifications.
     */
    public ArrayList<HashMap<String, Object>> getItems() {
        return items;
    }

    /**
     * Creates a synchronized list under key on first use and returns it. Locking on the adapter
     * means two threads asking for the same missing key get one shared list, as long as the key is
     * only created here. The value under key must be absent or a list of strings.
     */
    public synchronized List<String> getSyncList(String key, HashMap<String, Object> m) {
        List<String> sl = (List<String>) m.get(key);
        if (sl == null) {
            sl = Collections.synchronizedList(new ArrayList<String>());
            m.put(key, sl);
        }
        return sl;
    }

    /**
     * Attached to the secondary button in bindSecondaryButton; that button's tag holds the row
     * position as a String, unlike the action button's Integer.
     */
    public View.OnClickListener onSecondaryClickListener;

    // Formats the size in the largest fitting unit and stores that unit in the item
    public static String formatSize(long size, HashMap<String, Object> map) {
        // Each step divides by 1024, and the first quotient above one wins. For 3,000,000 bytes,
        // kb is 2929.69 and mb is 2.86, so MB is stored and 2.86 is returned. Exactly 1024 bytes
        // gives kb of 1.0, which is not above one, so the result is 1024 in Bytes.
        double kb = (double) size / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        if (tb > 1) {
            setUnitVal(map, TransferAdapter.UNIT_TB);
            return AppUtils.formatDecimal(tb, 2);
        } else if (gb > 1) {
            setUnitVal(map, TransferAdapter.UNIT_GB);
            return AppUtils.formatDecimal(gb, 2);

        } else if (mb > 1) {
            setUnitVal(map, TransferAdapter.UNIT_MB);
            return AppUtils.formatDecimal(mb, 2);

        } else if (kb > 1) {
            setUnitVal(map, TransferAdapter.UNIT_KB);
            return AppUtils.formatDecimal(kb, 2);

        } else {
            setUnitVal(map, TransferAdapter.UNIT_BYTES);
            return AppUtils.formatDecimal((double) size, 2);
        }
    }

    /**
     * Overwrites any unit already stored for the row.
     */
    public static void setUnitVal(HashMap<String, Object> map, String val) {
        map.put(TransferAdapter.UNIT_VAL, val);
    }

    /**
     * Uses the same thresholds as formatSize but only names the unit and writes nothing to a row.
     * A null or empty string yields an empty unit, which bindInProgress treats as "show no unit".
     */
    public final String getSizeUnit(String sizeStr) {
        String unit = "";
        if (sizeStr == null || sizeStr.isEmpty()) {
            return unit;
        }
        double size = AppUtils.parseLong(sizeStr);
        double kb = size / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        if (Double.compare(tb, 1) > 0) {
            unit = TransferAdapter.UNIT_TB;
        } else if (Double.compare(gb, 1) > 0) {
            unit = TransferAdapter.UNIT_GB;
        } else if (Double.compare(mb, 1) > 0) {
            unit = TransferAdapter.UNIT_MB;
        } else if (Double.compare(kb, 1) > 0) {
            unit = TransferAdapter.UNIT_KB;
        } else {
            unit = TransferAdapter.UNIT_BYTES;
        }
        return unit;
    }

    /**
     * Static entry point the ViewHolder uses to reach the adapter's unit lookup.
     */
    public static String sizeUnitOf(TransferAdapter adp, String size) {
        String unit = adp.getSizeUnit(size);
        return unit;
    }

    /**
     * Returns the raw list type, so callers cast each element back to a row map.
     */
    public static ArrayList getItemsOf(TransferAdapter adp) {
        return adp.items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skips a position past the list end, leaving the holder's earlier contents in place.
        if (position >= items.size()) {
            return;
        }
        HashMap<String, Object> item = items.get(position);
        holder.bind(item, position);
    }

    public void clear(String msg) {
        int itemSize = 0;
        if (items != null) {
            itemSize = items.size();
            items.clear();
        }
        // The count is taken before clearing so the removal covers exactly the rows that were
        // dropped.
        onItemsRemoved(itemSize);
    }

    /**
     * The diff is taken against the old contents before they are replaced, and dispatched only
     * once items holds the new rows, so the binds it triggers read the new data.
     * DiffUtil.calculateDiff runs on the calling thread. The rows are copied by reference, so the
     * maps stay shared with the caller's list.
     */
    public void updateItems(List<HashMap<String, Object>> list) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(items, list));
        items.clear();
        items.addAll(list);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Unlike formatCurrentSize, this scales the value by its own size rather than by the stored
     * unit. A result starting with a separator gets a leading zero, so ".50" or ",50" becomes
     * "0.50" or "0,50". Values not in bytes come back unscaled, and a null comes back as an empty
     * string.
     */
    public static String formatCurrentValue(HashMap<String, Object> item) {
        String currentValueStr = AppUtils.toNonNullString(item.get(TransferAdapter.CURRENT_VAL));
        if (AppUtils.toBoolean(item.get(TransferAdapter.IS_IN_BYTES))) {
            if (currentValueStr == null) {
                currentValueStr = "0";
            }
            double size = AppUtils.parseLong(currentValueStr);
            double kb = size / 1024;
            double mb = kb / 1024;
            double gb = mb / 1024;
            double tb = gb / 1024;

            if (tb > 1) {
                currentValueStr = AppUtils.formatDecimal(tb, 2);
            } else if (gb > 1) {
                currentValueStr = AppUtils.formatDecimal(gb, 2);
            } else if (mb > 1) {
                currentValueStr = AppUtils.formatDecimal(mb, 2);
            } else if (kb > 1) {
                currentValueStr = AppUtils.formatDecimal(kb, 2);
            } else {
                currentValueStr = AppUtils.formatDecimal(size, 2);
            }

            if (currentValueStr != null && (currentValueStr.startsWith(".") || currentValueStr.startsWith(","))) {
                currentValueStr = "0" + currentValueStr;
            }
        }
        return currentValueStr == null ? "" : currentValueStr;
    }

    /**
     * Inner class, so binding reads the adapter's live showActionButton, enabled, listeners and
     * items.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView iconImage, statusImage;
        public ProgressBar progressBar;
        public AppCompatTextView nameText, detailText, intervalText, timeLeftText, doneText, skippedText, countText, failedCountText;
        public Button secondaryButton;
        public Button actionButton;

        public ViewHolder(View view) {
            super(view);
            bindViews(view);
        }

        /**
         * Looks up each child once per holder, so binds do no view searches.
         */
        public final void bindViews(View view) {
            iconImage = view.findViewById(R.id.main_thumb);
            nameText = view.findViewById(R.id.main_name);
            detailText = view.findViewById(R.id.main_details);
            progressBar = view.findViewById(R.id.module_progress);
            actionButton = view.findViewById(R.id.button_action);
            statusImage = view.findViewById(R.id.status_image);
            intervalText = view.findViewById(R.id.interval_text);
            timeLeftText = view.findViewById(R.id.time_left);
            countText = view.findViewById(R.id.count_text);
            failedCountText = view.findViewById(R.id.failed_count_text);
            skippedText = view.findViewById(R.id.skipped_text);
            doneText = view.findViewById(R.id.done_text);
            secondaryButton = (Button) view.findViewById(R.id.button_secondary);
            RelativeLayout layout = view.findViewById(R.id.layout);

        }

        /**
         * bindName runs first because it hides every optional text; the state branches then reveal
         * only what applies, so a recycled holder keeps none of an earlier row's texts.
         */
        public void bind(HashMap<String, Object> item, int position) {
            String name = String.valueOf(item.get(NAME));
            bindName(name);
            String totalBytesStr = AppUtils.toNonNullString(item.get(TOTAL_VAL));
            if (totalBytesStr == null) {
                totalBytesStr = "";
            }
            // Formatted in the stored unit; the action-button test below compares this string with
            // the raw total string.
            String currentBytesStr = formatCurrentSize(item);
            // Runs before the state branch, and bindDone and bindWaiting hide the time texts
            // again, so timing shows only for rows in progress.
            bindTimeLeft(item);
            if (AppUtils.toBoolean(item.get(DONE)) || AppUtils.toBoolean(item.get(SKIPPED))) {
                bindDone(item);
            } else if (AppUtils.toBoolean(item.get(WAITING))) {
                bindWaiting(position);
            } else {
                bindInProgress(item);
            }
            if (showActionButton && !AppUtils.toBoolean(item.get(DONE)) && !AppUtils.toBoolean(item.get(SKIPPED))
                    && !AppUtils.toBoolean(item.get(WAITING))) {
                // Outside service mode, the button shows only while the two strings differ; in
                // service mode it shows for every row in progress.
                if (!currentBytesStr.equals(totalBytesStr) || App.getInstance().isServiceMode) {
                    actionButton.setTag(new Integer(position));
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.INVISIBLE);
                }
            } else {
                actionButton.setVisibility(View.INVISIBLE);
            }
            // Applied after the checks above, so lack of skip support on the remote side hides the
            // button even for rows in progress.
            if (showActionButton && !TransferClient.getInstance().isRemoteSupportsSkip()) {
                actionButton.setVisibility(View.INVISIBLE);
            }

            if (AppUtils.toBoolean(item.get(DONE)) || AppUtils.toBoolean(item.get(SKIPPED))
                    || AppUtils.toBoolean(item.get(WAITING))) {
                progressBar.setVisibility(View.GONE);
            } else {
                // Only rows in progress reach this; updateProgress makes the bar visible again
                // after a recycled done row hid it.
                updateProgress(currentBytesStr, totalBytesStr);
            }
            bindSecondaryButton(item, position);

        }

        /**
         * Runs last in bind, so for installable rows in service mode it overrides the status image
         * that bindDone or bindWaiting just set.
         */
        public final void bindSecondaryButton(HashMap<String, Object> item, int position) {
            if (!AppUtils.toBoolean(item.get(CAN_INSTALL)) || !App.getInstance().isServiceMode) {
                secondaryButton.setVisibility(View.GONE);
                return;
            }
            String name = String.valueOf(item.get(NAME));
            if (onSecondaryClickListener != null) {
                secondaryButton.setOnClickListener(onSecondaryClickListener);
            }

            // The position is stored as a String here, so the listener must parse it back.
            secondaryButton.setTag("" + position);
            secondaryButton.setVisibility(View.VISIBLE);
            // Hides the status icon so the button takes its place.
            statusImage.setVisibility(View.INVISIBLE);
            if (name.equalsIgnoreCase(DataCategories.whatsAppBackupCategory)
                    || name.equalsIgnoreCase(DataCategories.lineBackupCategory)) {
                // The two backup categories are restored, not installed, so they get different
                // button text.
                secondaryButton.setText(R.string.restore);
            } else {
                secondaryButton.setText(R.string.install);
            }
        }

        /**
         * Besides the name and icon, it sets the underline flag on the action button, attaches its
         * listener, applies the enabled state and hides the six optional texts.
         */
        public final void bindName(String name) {
            actionButton.setPaintFlags(actionButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            if (onActionClickListener != null) {
                actionButton.setOnClickListener(onActionClickListener);
            }
            nameText.setText(DataCategories.getLabel(name));
            AppUtils.loadImage(name, iconImage);
            if (enabled) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
            skippedText.setVisibility(View.GONE);
            timeLeftText.setVisibility(View.GONE);
            intervalText.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            failedCountText.setVisibility(View.GONE);
            doneText.setVisibility(View.GONE);
        }

        public final void bindInProgress(HashMap<String, Object> item) {
            String totalBytesStr = AppUtils.toNonNullString(item.get(TOTAL_VAL));
            if (totalBytesStr == null) {
                totalBytesStr = "";
            }
            // Read as stored by formatSize; the displayed total reuses this unit rather than
            // computing its own.
            String unit = (String) item.get(UNIT_VAL);
            // formatCurrent scales the current value by its own size, and sizeUnitOf picks the
            // matching unit from the same raw value. For example, current 524,288 and total 2.00
            // GB read "512.00 KB / 2.00 GB".
            String currentBytesStr = formatCurrent(item);
            statusImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (AppUtils.toBoolean(item.get(IS_IN_BYTES))) {
                String sizeUnit = sizeUnitOf(TransferAdapter.this, AppUtils.toNonNullString(item.get(CURRENT_VAL)));
                if (!TextUtils.isEmpty(sizeUnit)) {
                    detailText.setText(currentBytesStr + " " + sizeUnit + " / " + totalBytesStr + " " + unit);
                } else {
                    detailText.setText(currentBytesStr + " / " + totalBytesStr);
                }
            } else {
                // Counts are parsed from the raw strings and shown in short form on both sides.
                String currentBytesFormattedStr = AppUtils.formatShortNumber(AppUtils.parseLong(currentBytesStr));
                String totalByteFormattedStr = AppUtils.formatShortNumber(AppUtils.parseLong(totalBytesStr));
                detailText.setText(currentBytesFormattedStr + " / " + totalByteFormattedStr);
            }
        }

        /**
         * Same thresholds as getSizeUnit but parses a double; bindDone uses it when no unit was
         * stored.
         */
        public final String unitForSize(String size) {
            double bytes = AppUtils.parseDouble(size);
            double kb = bytes / 1024;
            double mb = kb / 1024;
            double gb = mb / 1024;
            double tb = gb / 1024;
            if (tb > 1) {
                return UNIT_TB;
            } else if (gb > 1) {
                return UNIT_GB;
            } else if (mb > 1) {
                return UNIT_MB;
            } else if (kb > 1) {
                return UNIT_KB;
            } else {
                return UNIT_BYTES;
            }
        }

        public final void bindDone(HashMap<String, Object> item) {
            String totalBytesStr = AppUtils.toNonNullString(item.get(TOTAL_VAL));
            if (totalBytesStr == null) {
                totalBytesStr = "";
            }
            String currentBytesStr = formatCurrent(item);
            // The lookup runs twice: once to test for null, then again to take the value.
            String failedCountStr = AppUtils.toNonNullString(item.get(TransferAdapter.FAILED_COUNT)) != null ? AppUtils.toNonNullString(item.get(TransferAdapter.FAILED_COUNT)) : "0";
            int failedCount = 0;
            failedCount = Integer.parseInt(failedCountStr);
            // Hides the timing texts only if bindTimeLeft showed them for this row.
            if (timeLeftText.getVisibility() == View.VISIBLE) {
                timeLeftText.setVisibility(View.GONE);
                intervalText.setVisibility(View.GONE);
            }
            if (App.getInstance().isServiceMode) {
                int duplicateCount = 0;
                if (item.containsKey(TransferAdapter.DUPLICATE_COUNT)) {
                    duplicateCount = AppUtils.parseInt(AppUtils.toNonNullString(item.get(TransferAdapter.DUPLICATE_COUNT)));
                }
                // At most one of the two counters appears; duplicates win when both are positive.
                if (duplicateCount > 0) {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(duplicateCount + " " + App.getInstance().getString(R.string.duplicates_text));
                } else if (failedCount > 0) {
                    failedCountText.setVisibility(View.VISIBLE);
                    failedCountText.setText("" + failedCount);
                }
                statusImage.setImageResource(R.drawable.tick_complete_icon);
            } else {
                statusImage.setImageResource(R.drawable.tick_complete_icon);
            }

            if (AppUtils.toBoolean(item.get(IS_IN_BYTES))) {
                String unit = (String) item.get(TransferAdapter.UNIT_VAL);
                // With no stored unit, it falls back to the unit for the total size, so the total
                // text still carries a label.
                if (TextUtils.isEmpty(unit)) {
                    unit = unitForSize(totalBytesStr);
                }
                if (App.getInstance().isServiceMode) {
                    // A finished row in service mode shows only the received amount, without a
                    // total.
                    if (AppUtils.toBoolean(item.get(DONE))) {
                        doneText.setVisibility(View.VISIBLE);
                        doneText.setText(App.getInstance().getString(R.string.received_text) + " " + currentBytesStr + " " + unit);
                        detailText.setText(currentBytesStr + " " + unit);
                    } else {
                        // The current side gets its own unit from the raw value, since it may
                        // differ from the total's unit.
                        String sizeUnit = sizeUnitOf(TransferAdapter.this, AppUtils.toNonNullString(item.get(CURRENT_VAL)));
                        detailText.setText(currentBytesStr + " " + sizeUnit + " / " + totalBytesStr + " " + unit);
                    }
                } else {
                    String sizeUnit = sizeUnitOf(TransferAdapter.this, AppUtils.toNonNullString(item.get(CURRENT_VAL)));
                    detailText.setText(currentBytesStr + " " + sizeUnit + " / " + totalBytesStr + " " + unit);
                }
            } else {
                // Same split as above for count rows: finished rows in service mode show only the
                // received count.
                if (App.getInstance().isServiceMode && AppUtils.toBoolean(item.get(DONE))) {
                    detailText.setText(currentBytesStr);
                    doneText.setText(App.getInstance().getString(R.string.received_text) + " " + currentBytesStr);
                    doneText.setVisibility(View.VISIBLE);
                } else {
                    detailText.setText(currentBytesStr + " / " + totalBytesStr);
                }
            }
            // Done and skipped rows never show the progress bar.
            progressBar.setVisibility(View.GONE);

            // A skipped row shows the skipped label in place of the completion icon.
            if (AppUtils.toBoolean(item.get(SKIPPED))) {
                statusImage.setVisibility(View.INVISIBLE);
                skippedText.setVisibility(View.VISIBLE);
            } else {
                statusImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the hourglass and chooses between a waiting text and an idle text by looking at
         * the row before.
         */
        public final void bindWaiting(int position) {
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.ic_waiting_hour_glass);
            progressBar.setVisibility(View.GONE);
            if (timeLeftText.getVisibility() == View.VISIBLE || intervalText.getVisibility() == View.VISIBLE) {
                timeLeftText.setVisibility(View.GONE);
                intervalText.setVisibility(View.GONE);
            }
            // The first item, or one following a finished item, is the next to be transferred
            boolean showWaiting = false;
            if (position == 0) {
                showWaiting = true;
            }
            if (position > 0) {
                int prevIndex = position - 1;
                // Checks that the previous index is still within the list before reading it. With
                // rows [done, waiting, waiting], position 1 shows the waiting text and position 2
                // shows the idle text.
                if (prevIndex < (getItemsOf(TransferAdapter.this).size())) {
                    HashMap<String, Object> prevItem = (HashMap<String, Object>) getItemsOf(TransferAdapter.this).get(prevIndex);
                    boolean skipped = AppUtils.toBoolean(prevItem.get(SKIPPED));
                    boolean done = AppUtils.toBoolean(prevItem.get(DONE));
                    if (skipped || done) {
                        showWaiting = true;
                    }
                }
            }
            if (showWaiting) {
                detailText.setText("" + App.getInstance().getString(R.string.detailed_head_file_progress_waiting));
            } else {
                detailText.setText("" + App.getInstance().getString(R.string.detailed_head_file_progress_idle));
            }
        }

        /**
         * Touches the views only when a time is present; otherwise they stay hidden from bindName.
         * The interval text is made visible here, but its text is not set.
         */
        public final void bindTimeLeft(HashMap<String, Object> item) {
            String timeLeftStr = AppUtils.toNonNullString(item.get(TIME_LEFT));
            if (timeLeftStr != null && !TextUtils.isEmpty(AppUtils.toNonNullString(item.get(TIME_LEFT)))) {
                timeLeftText.setVisibility(View.VISIBLE);
                intervalText.setVisibility(View.VISIBLE);
                long timeLeft = AppUtils.parseLong(String.valueOf(item.get(TIME_LEFT)));
                String formattedTime = AppUtils.formatTimeDefault(TimeUnit.MILLISECONDS.toSeconds(timeLeft));
                timeLeftText.setText("" + formattedTime);
            }
        }

        /**
         * Parses both strings with the device-locale NumberFormat, so the current locale's
         * grouping and decimal separators are accepted.
         */
        public final void updateProgress(String currentBytes, String totalBytes) {
            if (currentBytes.length() < 0 || totalBytes.length() < 0) {
                return;
            }
            float currentByteVal = 0;
            float totalByteVal = 0;
            try {
                NumberFormat f = NumberFormat.getInstance();
                currentByteVal = f.parse(currentBytes).floatValue();
                totalByteVal = f.parse(totalBytes).floatValue();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The ratio is scaled to a whole percent and truncated, so 1.5 of 3.0 gives 50, and
            // 2.999 of 3.0 gives 99.
            int percentage = (int) ((currentByteVal / totalByteVal) * 100);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percentage);
        }

        /**
         * Scales the current value by its own size when IS_IN_BYTES is set; otherwise it returns
         * the raw string, with a null turned into an empty string.
         */
        public final String formatCurrent(HashMap<String, Object> item) {
            String currentValueStr = AppUtils.toNonNullString(item.get(TransferAdapter.CURRENT_VAL));
            currentValueStr = (currentValueStr == null) ? "" : currentValueStr;
            long currentValue = AppUtils.parseLong(currentValueStr);
            if (AppUtils.toBoolean(item.get(TransferAdapter.IS_IN_BYTES))) {
                double size = (double) currentValue;
                double kb = size / 1024;
                double mb = kb / 1024;
                double gb = mb / 1024;
                double tb = gb / 1024;
                if (Double.compare(tb, 1) > 0) {
                    currentValueStr = AppUtils.formatDecimal(tb, 2);
                } else if (Double.compare(gb, 1) > 0) {
                    currentValueStr = AppUtils.formatDecimal(gb, 2);
                } else if (Double.compare(mb, 1) > 0) {
                    currentValueStr = AppUtils.formatDecimal(mb, 2);
                } else if (Double.compare(kb, 1) > 0) {
                    currentValueStr = AppUtils.formatDecimal(kb, 2);
                } else {
                    currentValueStr = AppUtils.formatDecimal(size, 2);
                }
            }

            return currentValueStr;
        }

        // Formats the current value in the unit already stored for the item
        public final String formatCurrentSize(HashMap<String, Object> item) {
            String currentValueStr = AppUtils.toNonNullString(item.get(CURRENT_VAL));
            String totalValueStr = AppUtils.toNonNullString(item.get(TOTAL_VAL));
            if (AppUtils.toBoolean(item.get(IS_IN_BYTES))) {
                if (currentValueStr == null) {
                    currentValueStr = "0";
                }
                double currentValue = AppUtils.parseLong(currentValueStr);
                double totalValue = AppUtils.parseLong(totalValueStr);
                double kb = currentValue / 1024;
                double mbval = kb / 1024;
                double gbval = mbval / 1024;
                double tbval = gbval / 1024;

                // When no unit is stored, no branch below matches and the raw current string is
                // kept. For example, 1,572,864 bytes with MB stored gives 1.50.
                String unitStr = AppUtils.toNonNullString(item.get(UNIT_VAL));
                if (unitStr == null) {
                    unitStr = "";
                }
                // Branches go from largest to smallest unit and use contains, so the first unit
                // label found in the stored string picks the scale.
                if (unitStr.contains(UNIT_TB)) {
                    currentValueStr = AppUtils.formatDecimal(tbval, 2);
                } else if (unitStr.contains(UNIT_GB)) {
                    currentValueStr = AppUtils.formatDecimal(gbval, 2);
                } else if (unitStr.contains(UNIT_MB)) {
                    currentValueStr = AppUtils.formatDecimal(mbval, 2);
                } else if (unitStr.contains(UNIT_KB)) {
                    currentValueStr = AppUtils.formatDecimal(kb, 2);
                } else if (unitStr.contains(UNIT_BYTES)) {
                    currentValueStr = AppUtils.formatDecimal(currentValue, 2);
                }
                // Adds a leading zero when the formatted value begins with a separator, as
                // formatCurrentValue does.
                if (currentValueStr != null && (currentValueStr.startsWith(".") || currentValueStr.startsWith(","))) {
                    currentValueStr = "0" + currentValueStr;
                }
            }

            return (currentValueStr == null) ? "" : currentValueStr;
        }
    }

    public void onItemChanged(HashMap<String, Object> item) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, because the RecyclerView adds the row view to the parent
        // itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_detail_listitem, parent, false);
        int listItemHeight = parent.getMeasuredHeight();
        return new ViewHolder(view);
    }

}
