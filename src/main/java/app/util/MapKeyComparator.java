package app.util;

import java.util.Comparator;
import java.util.Map;

// Compare maps by a specific key (target)
public class MapKeyComparator implements Comparator<Map<String, String>> {
    /**
     * Sorts maps by the value under one key, with an optional second key.
     */
    public MapKeyComparator(Object primaryKey)
    {
        this.primaryKey = primaryKey;
    }

    public MapKeyComparator(Object primaryKey, Object secondaryKey)
    {
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    public Object primaryKey;
    public Object secondaryKey;

    @Override
    public int compare(Map<String, String> lhs, Map<String, String> rhs)
    {
        int strCompare;

        // Case-insensitive. Both maps must hold a value for primaryKey.
        strCompare = lhs.get(primaryKey).compareToIgnoreCase(rhs.get(primaryKey));

        // The secondary key only breaks ties, and only when the two-argument constructor set it.
        if ((strCompare == 0) &&
            (secondaryKey != null))
        {
            // They have the same value on the 'primary' key.
            // Compare by the secondary key
            strCompare = lhs.get(secondaryKey).compareToIgnoreCase(rhs.get(secondaryKey));
        }


        return strCompare;
    }
}
