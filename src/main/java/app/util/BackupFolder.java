/*
 * Collects the regular files under the LINE_Backup folder of external storage into a list of
 * FileEntry objects with their sizes, and sums those sizes into a BigInteger. scanFiles walks
 * directories depth-first and appends to the shared files list. refreshSize clears that list
 * first, while refreshSizeFor and listFilesWithSize append to whatever it already holds. Static
 * helpers build a display path for a file, check for a chat backup or an installed package, and
 * copy a file into a subfolder of the backup tree before deleting the source.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import app.config.AppUtils;
import app.transfer.DataCategories;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the LINE backup folder and keeps its files and their total size
 */
public class BackupFolder {
    // ========================================================================
    // Fields
    // ========================================================================

    /**
     * total size of the scanned files
     */
    public BigInteger totalSize;
    /**
     * list of files found in the backup folder
     */
    public ArrayList<FileEntry> files;

    // ========================================================================
    // Constructors
    // ========================================================================

    public BackupFolder() {
        // Starts empty; the total stays zero until refreshSize or refreshSizeFor runs.
        totalSize = BigInteger.ZERO;
        files = new ArrayList<FileEntry>();
    }

    // ========================================================================
    // Methods
    // ========================================================================

    public static String buildPath(boolean prependLineFolder, File file) {
        String fileRoot = BackupFileScanner.getPathFromStorageRoot(file);
        StringBuilder builder = new StringBuilder();
        builder.append("/");
        // With the flag set the result is /, the lineBackupCategory value, /Android/ and then the
        // relative path; without it only / goes before the relative path.
        if(prependLineFolder) {
            builder.append(DataCategories.lineBackupCategory);
            builder.append("/");
            builder.append("Android");
            builder.append("/");
        }
        builder.append(fileRoot);
        // The joined string goes through AppUtils.normalizePath before it is returned.
        return AppUtils.normalizePath(builder.toString());
    }

    /**
     * Whether the chat backup file exists
     */
    public static boolean hasChatBackup() {
        File has = new File(getBackupDir());
        String[] names;
        if (has.exists() && has.isDirectory()) {
            names = has.list();
            // File.list returns null on an I/O error; a null listing and an empty one both fall
            // through to false.
            if ((names != null) && (names.length > 0)) {
                for (String name : names) {
                    // Substring match, so any entry, file or folder, whose name contains the
                    // marker counts, whatever comes before or after it.
                    if (name.contains("LINE_Android-backup-chat")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether the LINE app is installed
     *
     * @param context the app context
     */
    public static boolean isLineInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        // getPackageInfo throws NameNotFoundException when no package of that name is installed; a
        // RuntimeException from the package manager is also reported as not installed.
        try {
            pm.getPackageInfo("jp.naver.line.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (RuntimeException e) {
            installed = false;
        }
        return installed;
    }

    public static String getBackupDir() {
        // Absolute path of LINE_Backup directly under the primary external storage directory; the
        // folder need not exist.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/LINE_Backup";
    }

    /**
     * Moves the given source file to the backup dir
     *
     * @param source the source file
     * @return whether file is moved
     */
    public static boolean moveFile(String source, String destination) {
        File sourceFile = new File(source);
        // Keeps only the part of destination from the last LINE_Backup/ onward and drops its last
        // segment, e.g. /x/LINE_Backup/a/b.txt gives LINE_Backup/a/, so the copy lands in
        // <external storage>/LINE_Backup/a/.
        int rootIndex = destination.lastIndexOf("LINE_Backup/");
        String fileUniquePath = destination.substring(rootIndex);
        int subFolderIndex = fileUniquePath.lastIndexOf("/");
        String fileSubPath = fileUniquePath.substring(0, subFolderIndex + 1);
        File destinationFile = new File(Environment.getExternalStorageDirectory() + "/" + fileSubPath);
        // mkdirs creates every missing level of that subfolder before the copy.
        destinationFile.mkdirs();
        // The name comes from source, not destination, and keeps its leading slash, e.g. /c.jpg;
        // File(parent, child) joins it under the created folder.
        String fileName = source.substring(source.lastIndexOf('/'), source.length());
        destinationFile = new File(destinationFile, fileName);

        boolean fileMoved;
        try {
            // The source is deleted only after copyFile returns without throwing; fileMoved
            // reflects the copy, and the boolean from delete is not used.
            AppUtils.copyFile(sourceFile, destinationFile);
            sourceFile.delete();
            fileMoved = true;
        } catch (Exception e) {
            fileMoved = false;
            e.printStackTrace();
        }
        return fileMoved;
    }

    /**
     * Recursively adds all files under the given directory
     */
    public final void scanFiles(String parent) {
        // A null parent, or a path that cannot be listed, leaves childFolders null and adds
        // nothing.
        String[] childFolders = null;
        if (parent != null) {
            File parentFolder = new File(parent);
            childFolders = parentFolder.list();
        }

        boolean childIsFolder;
        long size;
        if (childFolders != null && childFolders.length != 0) {
            String fileName;
            for (int i = 0; i < childFolders.length; i++) {
                String childPath = childFolders[i];
                if (parent != null) {
                    childPath = parent + "/" + childPath;
                }

                size = 0;
                fileName = "";
                File childFile = new File(childPath);
                // Directories are recursed into rather than added, so only regular files reach the
                // list, each with the path parent/name and its length at scan time.
                if (childFile.isDirectory()) {
                    childIsFolder = true;
                } else {
                    fileName = childFile.getName();
                    size = childFile.length();
                    childIsFolder = false;
                }

                if (childIsFolder) {
                    scanFiles(childPath);
                } else {
                    FileEntry child = new FileEntry(parent + "/" + fileName, size);
                    files.add(child);
                }
            }
        }
    }

    public int getFileCount() {
        return files.size();
    }

    public FileEntry getFile(int index) {
        // An index outside 0 to size minus 1 returns null instead of throwing.
        if (index >= 0 && index < files.size()) {
            return files.get(index);
        } else {
            return null;
        }
    }

    /**
     * Recalculates the total size of this directory
     */
    public void refreshSize() {
        // Clearing first keeps repeated refreshes from holding the same file twice.
        files.clear();
        scanFiles(getBackupDir());
        // Sums in BigInteger, e.g. files of 3 and 5 bytes give a total of 8.
        totalSize = BigInteger.ZERO;
        for (int i = 0; i < files.size(); i++) {
            FileEntry fileEntry = files.get(i);
            BigInteger size = BigInteger.valueOf(fileEntry.size);
            totalSize = totalSize.add(size);
        }
    }

    /**
     * Recalculates the total size of this directory
     */
    public void refreshSizeFor(List<String> mselectedCategories, String datasize) {
        // The list is not cleared here, so the total covers any entries already held plus those
        // found by this scan.
        scanFiles(getBackupDir());
        totalSize = BigInteger.ZERO;
        for (int i = 0; i < files.size(); i++) {
            FileEntry fileEntry = files.get(i);
            BigInteger size = BigInteger.valueOf(fileEntry.size);
            totalSize = totalSize.add(size);
        }
    }

    public List<String> listFilesWithSize() {
        scanFiles(getBackupDir());
        List<String> fileList = new ArrayList<String>();
        FileEntry fileEntry;
        File file;
        for (int i = 0; i < files.size(); i++) {
            fileEntry = files.get(i);
            file = new File(fileEntry.path);
            // Each item is the size, a slash, then the prefixed buildPath result, all normalized;
            // e.g. a 1024-byte file gives 1024 followed by /, the category value, /Android/ and
            // its relative path.
            fileList.add(AppUtils.normalizePath(String.valueOf(fileEntry.size).concat("/").concat(
                    BackupFolder.buildPath(true, file))));
        }
        return fileList;
    }

    /**
     * Gets the total size of all files inside this folder
     *
     * @return the total size of all files
     */
    public BigInteger getTotalSize() {
        return totalSize;
    }

    /**
     * A file found in the backup folder, with its size.
     */
    public class FileEntry {
        /**
         * Full path built by scanFiles as parent/name.
         */
        public String path;
        /**
         * Length in bytes from File.length when the scan ran.
         */
        public long size;

        public FileEntry(String path, long size) {
            this.path = path;
            this.size = size;
        }
    }
}
