/*
 * Builds slash-separated paths for files under a category folder, and checks whether a file id is
 * already in a list.
 */
package app.util;

import java.io.File;
import java.util.List;

public class PathUtils {

    /**
     * The category is added only when the parent folder has a different name. A category "Photos"
     * with file .../Camera/a.jpg gives "/Photos/Camera/a.jpg", while .../Photos/a.jpg gives
     * "/Photos/a.jpg".
     */
    public static String buildFilePath(String categoryName, File file) {

        String folderName = file.getParentFile().getName();

        StringBuilder pathBuilder = new StringBuilder("/");

        if(!folderName.equals(categoryName)) {
            pathBuilder.append(categoryName);
            pathBuilder.append("/");
            pathBuilder.append(folderName);
            pathBuilder.append("/");
            pathBuilder.append(file.getName());
        }
        else{
            pathBuilder.append(folderName);
            pathBuilder.append("/");
            pathBuilder.append(file.getName());
        }

        return pathBuilder.toString();
    }

    public static boolean isFileListed(
            long mediaId,
            String filePath,
            List<String> fileIds, String option) {

        // The id is mediaId followed directly by the path, so 12 and "/a" give "12/a". With
        // "Option1" the result is always false.
        String fileId = "" + mediaId + filePath;
        return !option.equals("Option1") && fileIds.contains(fileId);
    }
}
