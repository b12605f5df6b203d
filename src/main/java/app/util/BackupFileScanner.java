/*
 * Finds the files under the WhatsApp folder on external storage, keeps each one as a path and size
 * entry, and sums their sizes. The recursive scans fill the shared files list.
 * recalculateTotalSize and collectFiles then total that list, while getFileNames turns its entries
 * into size-prefixed relative paths. Static helpers map absolute paths to paths from the storage
 * root, move a backup file into the matching WhatsApp folder, and check for the message database
 * and for the installed app.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import app.config.AppUtils;
import app.transfer.DataCategories;

/**
 * Walks the folder from getWhatsAppDir into files and sums sizes into totalSize. Scans append to
 * files; recalculateTotalSize and getFileNames clear it first.
 */
public class BackupFileScanner
{
    /**
     * Holds one scanned file: its full path, built as dir + "/" + name, and its length in bytes at
     * scan time.
     */
    public class FileEntry
    {
        public String path;
        public long size;
        public FileEntry(String filePath, long sz)
        {
            path = filePath;
            size = sz;
        }
    };

    /**
     * Sum of the sizes of all entries, kept as a BigInteger so adding many long lengths cannot
     * overflow.
     */
    public BigInteger totalSize
    = BigInteger.ZERO;
    public ArrayList<FileEntry> files = new ArrayList<FileEntry>();

    /**
     * Recurses depth-first into subfolders, and folders themselves add no entry, only files do. A
     * null or empty folder adds nothing, and so does one that File.list cannot read, since list()
     * then returns null.
     */
    public final void scanDirectory(String dir)
    {
        String[] dirFiles = (dir != null) ? new File(dir).list() : null;
        if (dirFiles == null || dirFiles.length == 0)
            return;

        for (int i = 0; i < dirFiles.length; ++i)
        {
            String file = dirFiles[i];
            if (dir != null)
                file = dir + "/" + file;

            File child = new File(file);
            String name;
            long length;
            boolean isDir;

            if (isDir = child.isDirectory())
            {
                name = "";
                length = 0;
            }
            else
            {
                name = child.getName();
                length = child.length();
            }

            if (isDir)
                scanDirectory(file);
            else
            {
                FileEntry entry = new FileEntry(dir + "/" + name, length);
                files.add(entry);
            }
        } 
    }
    /**
     * Works like scanDirectory, but skips hidden files and hidden folders, and never enters a
     * hidden folder. It also skips zero-length files and any file that PathUtils.isFileListed
     * matches, by its size and its getRelativePath(true) path, against exList and excType.
     */
    public final void scanDirectoryFiltered(final String dir, final List<String> exList, final String excType)
    {
        final String[] dirFiles = (dir != null) ? new File(dir).list() : null;
        if (dirFiles == null || dirFiles.length == 0)
            return;

        for (int i = 0; i < dirFiles.length; ++i)
        {
            String file = dirFiles[i];
            if (dir != null)
                file = dir + "/" + file;

            File child = new File(file);

            if (child.isHidden())
                continue;

            String name;
            long length;
            boolean isDir;

            if (isDir = child.isDirectory())
            {
                name = "";
                length = 0;
            }
            else
            {
                name = child.getName();
                length = child.length();
            }

            if (isDir)
            {
                scanDirectoryFiltered(file, exList, excType);
            }
            else if (!PathUtils.isFileListed(child.length(), getRelativePath(true, child), exList, excType) && length > 0)
            {
                if (!child.isHidden())
                {
                    FileEntry entry = new FileEntry(dir + "/" + name, length);
                    files.add(entry);
                }
            }
        }
    }
    public BackupFileScanner()
    {
    }
    public int getFileCount()
    {
        return files.size();
    }
    /**
     * Returns null for an index outside 0..count-1 instead of throwing.
     */
    public FileEntry getFile(int i)
    {
        if (i < 0 || i >= files.size())
            return null;

        return files.get(i);
    }
    /**
     * The list is cleared first, so each call rebuilds the entries before the total is summed.
     */
    public void recalculateTotalSize()
    {
        files.clear();
        scanDirectory(getWhatsAppDir());
        totalSize = BigInteger.ZERO;
        for(int i = 0; i < files.size(); i++)
        {
            FileEntry entry = files.get(i);
            totalSize = totalSize.add(BigInteger.valueOf(entry.size));
        }
    }
    /**
     * Appends to whatever files already holds and then sums every entry, so the total also counts
     * entries left from earlier scans.
     */
    public void collectFiles(final List<String> exList, final String excType)
    {
        scanDirectoryFiltered(getWhatsAppDir(), exList, excType);
        totalSize = BigInteger.ZERO;
        for(int i = 0; i < files.size(); i++)
        {
            FileEntry entry = files.get(i);
            totalSize = totalSize.add(BigInteger.valueOf(entry.size));
        }
    }
    /**
     * Rescans without a filter and returns one string per file: its size, a slash, then its
     * getRelativePath(true) path, normalized. A 2048-byte file gives "2048/" followed by "/" +
     * category + "/Android/" + its path from the storage root.
     */
    public List<String> getFileNames()
    {

        files.clear();
        scanDirectory(getWhatsAppDir());
        List<String> fileNames = new ArrayList<String>();
        for(int i = 0; i < files.size(); i++)
        {
            FileEntry file = files.get(i);
            String fileName = String.valueOf(file.size).concat("/").concat(getRelativePath(true, new File(file.path)));
            fileNames.add(AppUtils.normalizePath(fileName));
        }
        return fileNames;
    }
    public BigInteger getTotalSize()
    {
        return totalSize;
    }
    /**
     * Builds "/" + whatsAppBackupCategory + "/Android/" + the path below the storage root when
     * addSubFolder is true, or else "/" + that path. The result then goes through
     * AppUtils.normalizePath.
     */
    public static String getRelativePath(final boolean addSubFolder, final File file)
    {

        final String sFilePath = getPathFromStorageRoot(file);
        
        final StringBuilder sb = new StringBuilder("/");
        if (addSubFolder)
        {
            sb.append(DataCategories.whatsAppBackupCategory);
            sb.append("/");
            sb.append("Android");
            sb.append("/");
        }

        sb.append(sFilePath);

        return AppUtils.normalizePath(sb.toString());
    }
    /**
     * Drops as many leading characters as the storage root path has, because the length arithmetic
     * reduces to the root's length. The prefix is never compared, so the file must lie under the
     * root. With root /storage/emulated/0, the file /storage/emulated/0/WhatsApp/a.db gives
     * /WhatsApp/a.db.
     */
    public static String getPathFromStorageRoot(final File file)
    {
        final String sStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sFilePath = file.getAbsolutePath();

        int iSubStart = sFilePath.length() - sFilePath.substring(sStoragePath.length()).length();
        sFilePath = sFilePath.substring(iSubStart);
        return sFilePath;
    }
    /**
     * Copies from into the folder under external storage that to names from its last "WhatsApp/"
     * onward, then deletes the source. For to = .../WhatsApp/Media/x.jpg the folder is
     * root/WhatsApp/Media/, created if missing. to must contain "WhatsApp/", or substring throws
     * outside the try. The method returns false when the copy throws, and the source then stays in
     * place.
     */
    public static boolean moveBackupFile(final String from, final String to)
    {
        File fileFrom = new File(from);
        String sToPath = to.substring(to.lastIndexOf("WhatsApp/"));
        sToPath = sToPath.substring(0, sToPath.lastIndexOf("/") + 1);
        File toFolder = new File(Environment.getExternalStorageDirectory() + "/" + sToPath);
        if (!toFolder.exists())
            toFolder.mkdirs();
        
        // The name keeps its leading slash, and File(parent, child) still resolves it inside
        // toFolder.
        String fileName = from.substring(from.lastIndexOf('/'), from.length());
        File newFile = new File(toFolder, fileName);
        try{
            AppUtils.copyFile(fileFrom, newFile);
            fileFrom.delete();
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    public static String getWhatsAppDir()
    {
        String sTempFolder;
        sTempFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp";
        return sTempFolder;
    }
    /**
     * True when the Databases subfolder has an entry whose name contains msgstore.db.
     */
    public static boolean hasMessageDatabase()
    {
        File database = new File(getWhatsAppDir() + "/Databases");
        if (database.exists() && database.isDirectory())
        {
            String[] dbFile = database.list();
            if (dbFile != null && dbFile.length > 0)
            {
                for(int i = 0; i < dbFile.length; i++)
                {
                    if (dbFile[i].contains("msgstore.db"))
                        return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the modification time, in epoch milliseconds, of the first name containing
     * msgstore.db in File.list order, which is not defined. Returns 0 when the folder or a match
     * is missing.
     */
    public static long getMessageDatabaseModified()
    {
        File database = new File(getWhatsAppDir() + "/Databases");
        if (database.exists() && database.isDirectory())
        {
            String[] dbFile = database.list();
            if (dbFile != null && dbFile.length > 0)
            {
                for(int i = 0; i < dbFile.length; i++)
                {
                    if (dbFile[i].contains("msgstore.db"))
                    {
                        File dbF = new File(database.getAbsolutePath() + "/" + dbFile[i]);
                        return dbF.lastModified();
                    }
                }
            }
        }
        return 0;
    }
    /**
     * Asks PackageManager for the package, and a NameNotFoundException means it is not installed.
     */
    public static boolean isWhatsAppInstalled(Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();
        try
        {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }
}
