/*
 * Value holder pairing an index with a list of maps, with equality and hashing over both fields.
 */
package app.model;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class AdapterList {
    public final int index;
    public final List<HashMap<String, Object>> list;

    public AdapterList(int index, List<? extends HashMap<String, Object>> list) {
        super();
        this.index = index;
        // The unchecked cast stores the caller's list itself, not a copy, so later changes to it
        // show through getList, equals and hashCode.
        this.list = (List<HashMap<String, Object>>) list;
    }

    public final int getIndex() {
        return this.index;
    }

    public final List<HashMap<String, Object>> getList() {
        return this.list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AdapterList) {
                AdapterList other = (AdapterList) obj;
                // Objects.equals makes two null lists equal, and a null list unequal to any
                // non-null one.
                if (this.index == other.index && Objects.equals(this.list, other.list)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Index times 31 plus the list hash (0 for null); for example, index 2 with an empty list
        // gives 62 + 1 = 63.
        int result = this.index * 31;
        List<HashMap<String, Object>> items = this.list;
        int listHash = items != null ? items.hashCode() : 0;
        return result + listHash;
    }

    @Override
    public String toString() {
        return "AdapterList(index=" + this.index + ", list=" + this.list + ")";
    }
}
