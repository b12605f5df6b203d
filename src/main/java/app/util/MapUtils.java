package app.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MapUtils {
    /**
     * Maps are equal when both are null or the same instance, or when keys match and each value
     * pair is both null or equal. Two Strings compare ignoring case, so "ABC" equals "abc". Other
     * values use equals.
     */
    public static boolean mapsEqual(HashMap expectedMap, HashMap actualMap)
    {
        if (expectedMap == actualMap)
        {
            // our two maps are the same instance
            // equivalent
            return true;
        }

        if ((expectedMap == null) ||
                (actualMap == null))
        {
            // we already know they aren't the same map instance, so one must be null
            // not equivalent
            return false;
        }

        Set expectedKeySet = expectedMap.keySet();
        Set actualKeySet = actualMap.keySet();

        final int numKeysExpected = expectedKeySet.size();
        final int numKeysActual = actualKeySet.size();

        // Equal sizes plus every expected key being present means the key sets are identical.
        if (numKeysExpected != numKeysActual)
        {
            // they don't have the same number of keys
            // not equivalent
            return false;
        }

        Iterator itr = expectedKeySet.iterator();
        while (itr.hasNext())
        {
            Object expectedKey = itr.next();

            if (actualMap.containsKey(expectedKey) == false)
            {
                // The 'actual' map does not have the expected key.
                // They do not share the same set of keys.
                // not equivalent
                return false;
            }

            Object expectedValue = expectedMap.get(expectedKey);
            Object actualValue = actualMap.get(expectedKey);

            if ((expectedValue != actualValue) &&
                ((expectedValue == null) ||
                (actualValue == null)))
            {
                // exactly one of them is null
                // they are not equivalent
                return false;
            }

            if ((expectedValue != null) &&
                (actualValue != null))
            {
                // Case-insensitive only when both values are Strings. A String against another
                // type falls through to equals.
                if ((expectedValue instanceof String) &&
                    (actualValue instanceof String))
                {
                    // They are both strings
                    String expectedS = (String)expectedValue;
                    String actualS = (String)actualValue;

                    if (expectedS.equalsIgnoreCase(actualS) == false)
                    {
                        // they have differing values
                        // not equivalent
                        return false;
                    }
                }
                else
                if (expectedValue.equals(actualValue) == false)
                {
                    // The types can do their own equality check
                    if (expectedValue.equals(actualValue) == false)
                    {
                        // they have differing values
                        // not equivalent
                        return false;
                    }
                }
            }
        }


        return true;
    }

    /**
     * Same value rules as mapsEqual, for one key. The same instance returns true before the key is
     * looked at.
     */
    static public boolean isSameValueForKey(HashMap expectedMap, HashMap actualMap, Object key)
    {
        if (expectedMap == actualMap)
        {
            // our two maps are the same instance
            // equivalent
            return true;
        }

        if ((expectedMap == null) ||
                (actualMap == null))
        {
            // we already know they aren't the same map instance, so one must be null
            // not equivalent
            return false;
        }

        // containsKey is used, so a key mapped to null counts as present. A key missing from
        // either map gives false, even when both lack it.
        if ((expectedMap.containsKey(key) == false) ||
            (actualMap.containsKey(key) == false))
        {
            // one or both of the maps does not contain the search key
            // not equivalent
            return false;
        }


        Object expectedValue = expectedMap.get(key);
        Object actualValue = actualMap.get(key);

        if ((expectedValue != actualValue) &&
                ((expectedValue == null) ||
                (actualValue == null)))
        {
            // exactly one of them is null
            // they are not equivalent
            return false;
        }

        if ((expectedValue != null) &&
                (actualValue != null))
        {
            if ((expectedValue instanceof String) &&
                    (actualValue instanceof String))
            {
                // They are both strings
                String expectedS = (String)expectedValue;
                String actualS = (String)actualValue;

                if (expectedS.equalsIgnoreCase(actualS) == false)
                {
                    // they have differing values
                    // not equivalent
                    return false;
                }
            }
            else
            if (expectedValue.equals(actualValue) == false)
            {
                // The types can do their own equality check
                if (expectedValue.equals(actualValue) == false)
                {
                    // they have differing values
                    // not equivalent
                    return false;
                }
            }
        }

        return true;
    }
}
