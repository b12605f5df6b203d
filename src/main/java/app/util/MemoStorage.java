/*
 * Finds the directory holding memo files on external storage, then lists that directory's visible
 * files and sums their sizes. hasMemoFiles scans the storage root for a folder whose name ends in
 * "Memo" and holds a visible .snb or .memo file, and stores it in the static memoDir.
 * refreshEntries then walks that folder recursively into this instance's entries and totals the
 * sizes into the static totalSize. Calling hasMemoFiles first matters, because until it succeeds
 * memoDir is null and getMemoDirPath returns the text "null". moveFileToMemo separately copies a
 * file into a folder derived from a target path and deletes the source.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import app.config.AppUtils;
import app.transfer.DeviceInfo;
import com.zenvira.tellalix.App;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

public class MemoStorage {
    /**
     * Per-instance list filled by scanFiles; totalSize and memoDir below are static, so every
     * instance shares them and the last refresh sets the total.
     */
    public ArrayList<FileEntry> entries = new ArrayList<MemoStorage.FileEntry>();
    public static BigInteger totalSize = BigInteger.ZERO;
    public static File memoDir;

    public class FileEntry{
        public String name;
        public long size;

        public FileEntry(String name, long size){
            this.name = name;
            this.size = size;
        }
    }

    public static boolean hasMemoFiles(){
        String root = getExternalRootPath();

        File rootFile = new File(root);

        if(!rootFile.exists()||!rootFile.isDirectory())
            return false;

        File files[];
        files = rootFile.listFiles();

        if(files==null||files.length<=0)
            return false;

        for(File f:files){
            // Case-sensitive suffix test on the folder name; only direct children of the storage
            // root are checked.
            if(f.getName().endsWith("Memo")){
                String list[] = f.list();
                if(list!=null && list.length>0) {
                    for (String l : list) {
                        File file = new File(f + "/" + l);
                        // Uses contains rather than endsWith, so a name such as "a.memo.bak" also
                        // qualifies.
                        if (!file.isHidden() && (l.contains(".snb")||l.contains(".memo"))) {
                            // The first qualifying folder in listing order wins; a later call that
                            // finds nothing returns false but leaves this earlier value in place.
                            memoDir = f;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static String getMemoDirPath(){
        // String concatenation turns a null memoDir into the text "null" instead of throwing.
        return memoDir+"";
    }

    public static String getExternalRootPath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean matchesStoredKey(Context context, String randomNumberKey){
        // The key is fetched with the inverse of the app's transferActive flag; a null
        // randomNumberKey makes equals below throw.
        String ourRandomNumberKey = DeviceInfo.getRandomNumberKey(context, !App.getInstance().transferActive);
        if(randomNumberKey.equals(ourRandomNumberKey))
            return true;
        return false;
    }

    public static boolean moveFileToMemo(String oldPath, String newPath){
        File oldDir = new File(oldPath);

        // Example: "/storage/emulated/0/Notes/Memo/a.memo" becomes "0/Notes/Memo/a.memo", and the
        // next line keeps "/Notes/Memo". newPath must contain "0/", or lastIndexOf gives -1 and
        // substring throws.
        newPath = newPath.substring(newPath.lastIndexOf("0/"));
        String memoDir = newPath.substring(1, newPath.lastIndexOf("/"));

        File memoFile = new File(Environment.getExternalStorageDirectory()+"/"+memoDir);
        // Creates any missing parent folders; the result is not checked, so a failure surfaces as
        // a copy exception.
        memoFile.mkdirs();

        // Keeps the leading slash, e.g. "/a.memo", which File resolves as a child name under
        // memoFile.
        String favFilePath = oldPath.substring(oldPath.lastIndexOf('/'),oldPath.length());
        File favFile = new File(memoFile,favFilePath);

        try {
            AppUtils.copyFile(oldDir, favFile);
            // The source is deleted only after copyFile returns without throwing, so a failed copy
            // leaves the original in place and returns false.
            oldDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Recursively adds every visible regular file under path as a full path with its length,
     * descending into visible subdirectories; hidden files and folders are skipped entirely.
     */
    public final void scanFiles(String path, int limit){
        String files[]=null;
        if(path!=null){
            File rootDir = new File(path);
            files = rootDir.list();
        }

        if(files==null||files.length==0)
            return;

        for (int i = 0; i < files.length; i++) {
            String name = files[i];

            long size=0;
            boolean isDir=false;

            if(path!=null)
                name = path+"/"+name;

            File temp = new File(name);
            if(!temp.isHidden()){
                String fileName;
                if(temp.isDirectory()){
                    isDir = true;
                    fileName = "";
                }else{
                    fileName = temp.getName();
                    size = temp.length();
                }
                if(isDir) scanFiles(name, limit);	// Call this method recursively.
                else{
                    FileEntry found = new FileEntry(
                            path + "/" + fileName, size);

                    entries.add(found);
                }
            }
        }

        // A limit of zero or less means no cap. Nested calls trim the shared list too, so with
        // limit 2 and three files found, only the first two in scan order remain.
        if(limit > 0) {
            while(entries.size() > limit)
                entries.remove(entries.size() - 1);
        }
    }

    public int getEntryCount(){
        return entries.size();
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public FileEntry getEntry(int index){
        if(index >= 0 && index<entries.size()) {
            return entries.get(index);
        }
        return null;
    }

    public void refreshEntries(int limit){
        // Clearing first keeps a repeat refresh from appending duplicates to the previous scan.
        entries.clear();
        scanFiles(MemoStorage.getMemoDirPath(), limit);

        // BigInteger avoids long overflow when summing sizes; the static total is reset here, so
        // it always reflects the most recent refresh by any instance.
        totalSize = BigInteger.ZERO;
        for(int i=0;i<entries.size();i++){
            FileEntry e = entries.get(i);
            totalSize = totalSize.add(BigInteger.valueOf(e.size));
        }
    }

    public BigInteger getTotalSize(){
        return totalSize;
    }
}
