/*
 * Tells RecyclerView's DiffUtil how two snapshots of transfer rows differ, where each row is a map
 * from field name to value. A row keeps its identity only while eight of its fields compare equal.
 * Its contents count as unchanged only when the whole maps are equal.
 */
package app.cloud.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.filetypes.TransferAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class ListDiffCallback extends DiffUtil.Callback {
    /**
     * Both lists are kept by reference and are not copied, so changing them while DiffUtil runs
     * changes what it compares.
     */
    public final List<HashMap<String, Object>> oldList;
    public final List<HashMap<String, Object>> newList;

    @Override
    public int getOldListSize() {
        return this.oldList.size();
    }

    @Override
    public int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The whole maps go to Intrinsics.areEqual here, while areItemsTheSame looks only at eight fields.
        return Intrinsics.areEqual(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        HashMap<String, Object> oldItem = this.oldList.get(oldItemPosition);
        HashMap<String, Object> newItem = this.newList.get(newItemPosition);
        // Rows count as the same item only when Intrinsics.areEqual holds for every one of the eight fields from
        // NAME to TIME_LEFT. Other keys in the maps play no part.
        return Intrinsics.areEqual(oldItem.get(TransferAdapter.NAME), newItem.get(TransferAdapter.NAME))
                && Intrinsics.areEqual(oldItem.get(TransferAdapter.TOTAL_VAL), newItem.get(TransferAdapter.TOTAL_VAL))
                && Intrinsics.areEqual(oldItem.get(TransferAdapter.DONE), newItem.get(TransferAdapter.DONE))
                && Intrinsics.areEqual(oldItem.get(TransferAdapter.SKIPPED), newItem.get(TransferAdapter.SKIPPED))
                && Intrinsics.areEqual(oldItem.get(TransferAdapter.WAITING), newItem.get(TransferAdapter.WAITING))
                && Intrinsics.areEqual(oldItem.get(TransferAdapter.ARR_SENT), newItem.get(TransferAdapter.ARR_SENT))
                && Intrinsics.areEqual(oldItem.get(TransferAdapter.CURRENT_VAL), newItem.get(TransferAdapter.CURRENT_VAL))
                && Intrinsics.areEqual(oldItem.get(TransferAdapter.TIME_LEFT), newItem.get(TransferAdapter.TIME_LEFT));
    }

    @SuppressWarnings("unchecked")
    public ListDiffCallback(List<? extends HashMap<String, Object>> oldList, List<? extends HashMap<String, Object>> newList) {
        super();
        // checkNotNullParameter throws at once on a null list and names the parameter, instead of
        // the failure surfacing later in getOldListSize.
        Intrinsics.checkNotNullParameter(oldList, "oldList");
        Intrinsics.checkNotNullParameter(newList, "newList");
        // The cast through raw List drops the wildcard so the fields can be typed
        // List<HashMap<String, Object>>. It is unchecked, which is why the annotation above is
        // there.
        this.oldList = (List<HashMap<String, Object>>) (List) oldList;
        this.newList = (List<HashMap<String, Object>>) (List) newList;
    }
}
