package app.util;

import android.os.Environment;
import android.util.Log;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Scans external storage for files matching given extensions,
 * keeping a list of the found files and their total size.
 */
public class LogFileScanner {
    /**
     * Filled by scanFiles. refresh clears this list first, so each call replaces earlier results.
     */
    public ArrayList<FileEntry> entries;

    /**
     * This is static, so it holds the total from the most recent refresh on any instance.
     */
    public static BigInteger totalSize;


    static {
        String logFolderName = App.getContext().getString(R.string.app_name) + "_logs";
        new HashMap<String, Double>();
        totalSize = BigInteger.ZERO;
    }

    public LogFileScanner() {
        super();
        entries = new ArrayList<FileEntry>();
    }

    /**
     * Returns total number of found file entries.
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Returns entry at the given index, or null if out of bounds.
     */
    public FileEntry getEntry(int index) {
        // An out-of-range index returns null instead of throwing.
        if ((index >= 0) && (index < entries.size())) {
            return entries.get(index);
        } else {
            return null;
        }
    }


    /**
     * Rescans for files matching the given extensions, up to maxFiles.
     */
    public void refresh(int maxFiles, ArrayList<String> extensions) {
        String storagePath = getExternalStoragePath();
        entries.clear();
        scanFiles(extensions, new File(storagePath));

        // Trimming drops the most recently found entries and keeps the first maxFiles. A value of
        // 0 or less keeps all.
        if (maxFiles > 0) {
            while (entries.size() > maxFiles) {
                entries.remove(entries.size() - 1);
            }
        }

        // Add up all the file sizes
        totalSize = BigInteger.ZERO;
        // The total is summed after trimming, so it covers only the kept entries.
        for (int i = 0; i < entries.size(); i++) {
            FileEntry entry = entries.get(i);
            totalSize = totalSize.add(BigInteger.valueOf(entry.size));
        }
    }

    /**
     * Returns default file extensions to scan for.
     */
    public static ArrayList<String> getDefaultExtensions() {
        // Create the list of extensions to retrieve
        final ArrayList<String> extensions = new ArrayList<String>();
        extensions.add("pdf");
        extensions.add("docx");
        extensions.add("pptx");
        extensions.add("txt");
        extensions.add("xlsx");
        return extensions;
    }


    /**
     * Builds a summary HashMap of extension-to-total-size from scanned files.
     */
    public static HashMap<String, Double> collectSizes(ArrayList<String> extensions) {
        // Request a size calculation of all nested files
        String path = LogFileScanner.getExternalStoragePath();
        HashMap<String, Double> sizes = LogFileScanner.scanSizes(extensions, new File(path));

        // The same map is also handed to sessionManager.
        App.getInstance().sessionManager.updateSizes(sizes);

        return sizes;
    }


    /**
     * Recursively walks directories and sums file sizes grouped by extension.
     */
    public static HashMap<String, Double> scanSizes(ArrayList<String> extensions, File root) {
        HashMap<String, Double> sizes = new HashMap<String, Double>();
        ExcludeNameFilter filter = new ExcludeNameFilter("TellaLix_logs");

        try {
            File[] dir = root.listFiles(filter);
            // listFiles returns null for a non-directory or an unreadable one. That gives an empty
            // map for this branch.
            if (dir == null) {
                return sizes;
            }

            for (int i = 0; i < dir.length; i++) {
                if (dir[i] == null) {
                    continue;
                }

                if (dir[i].isDirectory()) {
                    // Recursion
                    HashMap<String, Double> dSizes = scanSizes(extensions, dir[i]);
                    Iterator<Map.Entry<String, Double>> it = dSizes.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Double> entry = it.next();
                        // Child totals are merged by extension key. Sizes are summed bytes held as
                        // double.
                        if (entry.getValue() != null) {
                            double prevSize = 0.0;
                            if (sizes.containsKey(entry.getKey())) {
                                // Retrieve the current size
                                double size = sizes.get(entry.getKey());
                                size = AppUtils.parseDouble(String.valueOf(size));
                                prevSize = size;
                            }

                            // Add against it
                            double newSize = prevSize + entry.getValue();

                            // Add the new value
                            sizes.put(entry.getKey(), newSize);
                        }
                    }
                } else {
                    File file = dir[i];

                    if (!file.exists()) {
                        continue;
                    }

                    for (int extCount = 0; extCount < extensions.size(); extCount++) {
                        // Check its suffix
                        String extension = extensions.get(extCount);
                        // The path is lowercased but the extension is not, so extensions must be
                        // given in lowercase. "a.PDF" matches "pdf", but the extension "PDF" never
                        // matches.
                        String absExtension = "." + extension;
                        String filePath = file.getPath().toLowerCase();
                        if (filePath.endsWith(absExtension)) {
                            // See if we already contain a value for this key
                            double prevSize = 0.0;
                            if (sizes.containsKey(extension)) {
                                // Retrieve the current size
                                double size = sizes.get(extension);
                                size = AppUtils.parseDouble(String.valueOf(size));
                                prevSize = size;
                            }

                            // Add against it
                            double fileSize = file.length();
                            double newSize = prevSize + fileSize;

                            // Add the new value
                            sizes.put(extension, newSize);
                            // A file counts toward the first matching extension only.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizes;
    }


    /**
     * Recursively collects files whose names end with one of the extensions,
     * skipping the log folder.
     */
    public final void scanFiles(ArrayList<String> extensions, File root) {
        ExcludeNameFilter filter = new ExcludeNameFilter("TellaLix_logs");

        try {
            File[] dir = root.listFiles(filter);
            // An unreadable or non-directory root adds nothing.
            if (dir == null) {
                return;
            }

            for (int i = 0; i < dir.length; i++) {
                if (dir[i] == null) {
                    continue;
                }

                Log.v("issue_file_name", "files[i] = " + dir[i].getName());

                // Recursion depth follows directory depth. Each call has its own try, so a failure
                // inside one subtree leaves entries found elsewhere in place.
                if (dir[i].isDirectory()) {
                    // Recursion
                    scanFiles(extensions, dir[i]);
                } else {
                    File file = dir[i];

                    if (!file.exists()) {
                        continue;
                    }


                    for (int extCount = 0; extCount < extensions.size(); extCount++) {
                        // Check its suffix
                        String extension = extensions.get(extCount);
                        String absExtension = "." + extension;
                        String filePath = file.getPath().toLowerCase();
                        if (filePath.endsWith(absExtension)) {
                            // Create the entry wrapper and add it to the list
                            Log.v("file_issue", "size, file.getPath = " + file.getPath());
                            // The size is recorded at scan time and is not refreshed later.
                            FileEntry entry = new FileEntry(file.getPath(), file.length());
                            entries.add(entry);
                            break;
                        }
                    }
                }
            }
        } catch (java.lang.StackOverflowError e) {
            e.printStackTrace();
            Log.v("file_issue", "e = " + e.getMessage());

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("file_issue", "e = " + e.getMessage());
        }
    }

    /**
     * Returns the primary external storage directory path.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Path and size of a found file.
     */
    public class FileEntry {
        public String path;
        public long size;

        public FileEntry(String p, long size) {
            path = p;
            this.size = size;
        }
    }

    /**
     * Returns the combined size of all scanned files.
     */
    public BigInteger getTotalSize() {
        // Because the field is static, this may reflect another instance's refresh.
        return totalSize;
    }

    /**
     * Moves a file into a sub-folder of TellaLix_Files derived from the given path, creating it if needed.
     */
    public static boolean moveToAppFolder(String prevPath, String appName) {

        File file = new File(prevPath);

        // appName must contain "0/" and prevPath must contain '/'. Otherwise substring throws
        // before the try, so the exception propagates instead of returning false.
        String partialPath = appName.substring(appName.lastIndexOf("0/"));
        // For example, ".../0/Docs/a.pdf" gives partialPath "0/Docs/a.pdf" and folderStr "/Docs".
        String folderStr = partialPath.substring(1, partialPath.lastIndexOf("/"));
        File newFolder = new File(Environment.getExternalStorageDirectory() + "/TellaLix_Files/" + folderStr);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }

        // fileName keeps its leading '/'. For example, "/x/a.pdf" gives "/a.pdf".
        String fileName = prevPath.substring(prevPath.lastIndexOf('/'), prevPath.length());
        File newFile = new File(newFolder, fileName);

        try {
            // The source is deleted only if the copy returns without throwing. The delete result
            // is not checked.
            AppUtils.copyFile(file, newFile);
            file.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


}
