/*
 * Builds a label prefixed with "- " for a data category. The eight named categories use their own
 * label from DataCategories, any other non-empty name uses the files category label, and null or
 * empty gives null.
 */
package app.util;

import app.transfer.DataCategories;

public class SkuLabel {

    public static String getLabel(String category) {

        if (category == null || category.isEmpty())
            return null;

        // For the contacts category, for example, the result is "- " followed by that category's
        // label.
        String value = "- ";

        if (category.equals(DataCategories.contactsCategory))
            value += DataCategories.getLabel(category);
        else if (category.equals(DataCategories.calendarsCategory))
            value += DataCategories.getLabel(category);
        else if (category.equals(DataCategories.callLogsCategory))
            value += DataCategories.getLabel(category);
        else if (category.equals(DataCategories.smsCategory))
            value += DataCategories.getLabel(category);
        else if (category.equals(DataCategories.mmsCategory))
            value += DataCategories.getLabel(category);
        else if (category.equals(DataCategories.picturesCategory))
            value += DataCategories.getLabel(category);
        else if (category.equals(DataCategories.videosCategory))
            value += DataCategories.getLabel(category);
        else if (category.equals(DataCategories.audioCategory))
            value += DataCategories.getLabel(category);
        else
            value += DataCategories.getLabel(DataCategories.filesCategory);

        return value;
    }
}
