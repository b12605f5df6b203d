/*
 * Queries the platform MediaStore for photos, videos or audio on external storage and works with
 * the files that the rows point to. Static helpers measure the total byte size of media files,
 * build album names, and copy a file into a public media folder after checking, through canonical
 * paths, that the target stays inside the album folder. Instances append MediaItem records to
 * items, either with a count limit (loadItems) or with an exclusion list (loadItemsExcluding), and
 * then recompute totalSize from file lengths. listEntries produces "size/path" tokens and leaves
 * instance state untouched. Every query path skips rows with a null path or whose file is missing
 * or a directory, and closes its cursor before returning.
 */
package app.util;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.transfer.DataCategories;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class MediaCollection {

    /**
     * Chooses which MediaStore table is queried and, in exportFile, which public directory
     * receives the file. With null, no query runs and exportFile uses Downloads.
     */
    public enum MediaType
    {
        kASSET_PHOTO,

        kASSET_VIDEO,

        kASSET_AUDIO,
    };

    /**
     * Inner (non-static) class, so each instance is tied to an enclosing MediaCollection. The load
     * methods build one from each accepted MediaStore row, and size is the file length read at
     * that moment.
     */
    public class MediaItem {
        public String name;
        public String path;
        public String bucket;
        public long	  size;

        public MediaItem(int id, String name, String path, String bucket, long size) {
            this.name = name;
            this.path = path;
            this.bucket = bucket;
            this.size = size;
        }
    }


    /**
     * Byte total of the files in items as of the last load call. It is a BigInteger, so sums over
     * many large files cannot overflow, and it stays zero until a load method runs.
     */
    public BigInteger totalSize = BigInteger.ZERO;
    /**
     * Filled in query sort order by loadItems and loadItemsExcluding. Neither call clears it
     * first, so repeated loads append to what is already there.
     */
    public ArrayList<MediaItem> items;

    public MediaCollection() {
        items = new ArrayList<MediaItem>();
    }
    
    /**
     * Sums the on-disk lengths of media files of the given type. When limit > 0 it stops after
     * that many counted files, so with limit 3 and sizes 100, 200, 300 and 400 in query order the
     * result is 600; with limit 0 or below it scans every row. Returns zero for a null type or
     * when the query yields no cursor.
     */
    public static BigInteger measureSize(MediaType mediaType, int limit) {
        BigInteger ret = BigInteger.ZERO;
        
        int nCount = 0;
        if (mediaType == MediaType.kASSET_PHOTO) {
            String[] projection = {
                    MediaStore.Images.Media._ID,            // 0
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            // ContentResolver.query can return null, so every later cursor use is guarded. Rows
            // are ordered by bucket display name, and that order decides which files fall within
            // limit.
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                );

            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                // A continue inside a do-while jumps to the moveToNext() test, so a skipped row
                // still advances the cursor instead of being revisited.
                do {
                    // An exception on one row is printed and that row adds nothing; the loop
                    // carries on with the next row.
                    try {
                        String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.DATA ) );
                        if( path == null ) {
                            continue;
                        }

                        int position = path.lastIndexOf( '/' );
                        String name = path;
                        if( position >= 0 && position + 1 < path.length() ) {
                            name = path.substring( position + 1, path.length() );
                        }

                        File file = new File( path );
                        // A MediaStore row can name a file that is gone or a directory. Such rows
                        // add no bytes and do not count toward limit.
                        if( !file.exists() || file.isDirectory() ) {
                            continue;
                        }
                        ++ nCount;
                        ret = ret.add( BigInteger.valueOf(file.length()) );
                        // break leaves the whole do-while, so the cursor is closed right after the
                        // limit-th file is counted.
                        if (limit > 0 && nCount >= limit)
                            break;
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                } while( mediaCursor.moveToNext() );
            }

            // Reached after a normal end, after break, and when the cursor had no rows, so any
            // cursor that was obtained gets closed.
            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_VIDEO) {
            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            // Video rows are sorted by title, so a limited measurement counts the first existing
            // files in title order.
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Video.Media.TITLE
            );
            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    try {
                        String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Video.Media.DATA ) );
                        if( path == null ) {
                            continue;
                        }

                        int position = path.lastIndexOf( '/' );
                        String name = path;
                        if( position >= 0 && position + 1 < path.length() ) {
                            name = path.substring( position + 1, path.length() );
                        }

                        File file = new File( path );
                        // The same existence rule as for photos: only regular files that exist add
                        // to the sum and to nCount.
                        if( !file.exists() || file.isDirectory() ) {
                            continue;
                        }
                        ++ nCount;
                        ret = ret.add(BigInteger.valueOf(file.length()));
                        if (limit > 0 && nCount >= limit)
                            break;
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_AUDIO) {

            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA
            };
            // Audio rows are sorted by title key, and the projection requests only the id and data
            // columns.
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Audio.Media.TITLE_KEY
            );

            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    try {
                        String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Audio.Media.DATA ) );
                        if( path == null ) {
                            continue;
                        }

                        int position = path.lastIndexOf( '/' );
                        String name = path;
                        if( position >= 0 && position + 1 < path.length() ) {
                            name = path.substring( position + 1, path.length() );
                        }

                        File file = new File( path );
                        if( !file.exists() || file.isDirectory() ) {
                            continue;
                        }
                        ++nCount;
                        ret = ret.add(BigInteger.valueOf(file.length()));
                        if (limit > 0 && nCount >= limit)
                            break;
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }
        }
        // An explicit garbage-collection request runs after every branch, including when mediaType
        // is null and no query ran.
        System.gc();
        return ret;
    }

    // Appends a timestamp to the file name to make it unique
    public static String uniqueName(String filePath, String base) {
        // The result is AppUtils.stripExtension(filePath), an underscore, the current time in
        // milliseconds, then AppUtils.getExtension(filePath). The same name asked for twice within
        // one millisecond gives the same result.
        String newName = AppUtils.stripExtension(filePath) + "_" + System.currentTimeMillis() + AppUtils.getExtension(filePath);
        return newName;
    }

    /**
     * Gives "TellaLix-Photos", "TellaLix-Videos" or "TellaLix-Audios", and plain "TellaLix" for null.
     */
    public static String albumName(MediaType mediaType) {
        // Each type adds its own suffix to the base name, and null keeps the bare base. The audio
        // test stands outside the else-if chain, but an enum value matches only one constant, so
        // at most one suffix is added.
        String albumName = "TellaLix";
        if (mediaType == MediaType.kASSET_PHOTO) {
            albumName += "-Photos";
        }
        else if (mediaType == MediaType.kASSET_VIDEO) {
            albumName += "-Videos";
        }
        if (mediaType == MediaType.kASSET_AUDIO) {
            albumName += "-Audios";
        }
        return albumName;
    }

    /**
     * Joins basePath and fileName with exactly one slash before the check. One leading slash is
     * removed from fileName and a trailing one is added to basePath, so ("/a.jpg",
     * "/sdcard/Pictures") and ("a.jpg", "/sdcard/Pictures/") both test "/sdcard/Pictures/a.jpg". A
     * null argument throws NullPointerException, and a directory with that name also counts as
     * existing.
     */
    public static boolean fileExists(String fileName, String basePath) {
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1, fileName.length());
        }
        if (!basePath.endsWith("/")) {
            basePath = basePath + '/';
        }
        File file = new File(basePath + fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Copies filePath into the public Pictures, Movies or Music folder (Downloads for null), under
     * the album folder plus the directory part of relativePath. The value of extension is used as
     * the target file name. The source file is deleted unless the copy fails. Returns the absolute
     * path of the copy, or null.
     */
    public static String exportFile(String filePath, String[] assetLibrary, String relativePath, MediaType mediaType, String extension) {
        // Ofile is the source. It is deleted on both rejection paths below as well as after a
        // successful copy.
        File Ofile = new File(filePath);
        // Downloads stays in place only when mediaType is null.
        String directoryName = Environment.DIRECTORY_DOWNLOADS;
        if (mediaType == MediaType.kASSET_PHOTO) {
            directoryName = Environment.DIRECTORY_PICTURES;
        } else if (mediaType == MediaType.kASSET_VIDEO) {
            directoryName = Environment.DIRECTORY_MOVIES;
        } else if (mediaType == MediaType.kASSET_AUDIO) {
            directoryName = Environment.DIRECTORY_MUSIC;
        }
        // A null relativePath is treated as empty, which places the file directly in the album
        // folder.
        if (relativePath == null) {
            relativePath = "";
        }
        // Directory part of relativePath: "Trip/day1/a.jpg" gives "Trip/day1". When there is no
        // slash, or only a leading one (idx 0), the directory part is empty, e.g. "a.jpg" gives
        // "".
        int idx = relativePath.lastIndexOf('/');
        String subPath = (idx >= 0 ? relativePath.substring(0, idx) : "");

        // albumDir is the boundary that targetPath must stay within. targetPath joins the album
        // folder and subPath with slashes; for an empty subPath, File collapses the doubled and
        // trailing slashes, so it equals albumDir.
        File albumDir = new File(Environment.getExternalStoragePublicDirectory(directoryName), albumName(mediaType));
        File targetPath = new File(Environment.getExternalStoragePublicDirectory(directoryName) + "/" + albumName(mediaType) + "/" + subPath + "/");
        // Canonical paths resolve "..". A relativePath such as "../../x/a.jpg" gives subPath
        // "../../x", which lands outside albumDir, so the source is deleted and null is returned
        // before any directory is created.
        if (!isInsideDirectory(albumDir, targetPath)) {
            Ofile.delete();
            return null;
        }
        if (!targetPath.exists()) {
            // mkdirs creates every missing level of subPath in one call.
            targetPath.mkdirs();
        }
        String filePathWithoutName = targetPath.getAbsolutePath();
        // Here extension holds the target file name. If a file with that name already exists in
        // the folder, a timestamped name from uniqueName is used instead, so the existing file is
        // not overwritten.
        if (fileExists(extension, filePathWithoutName)) {
            extension = uniqueName(extension, filePathWithoutName);
        }

        File Nfile = new File(targetPath, extension);
        // This second check covers the file name itself. A name such as "../b.jpg" canonicalizes
        // outside targetPath and is refused, which again deletes the source.
        if (!isInsideDirectory(targetPath, Nfile)) {
            Ofile.delete();
            return null;
        }

        boolean ret = true;
        // Any exception from the copy, not only an IOException, marks the copy as failed and is
        // printed.
        try {
            FileUtils.copyFile(Ofile, Nfile);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        // A failed copy keeps the source.
        if (ret) {
            Ofile.delete();
        }
        // On success, returns the absolute path of the copy under its possibly timestamped name;
        // on failure, returns null and the source stays where it was.
        return ret ? Nfile.getAbsolutePath() : null;
    }

    /**
     * True when file is base itself or lies below it after canonicalization. A separator is
     * appended before the prefix test so that a sibling sharing a prefix is refused: base /s/Album
     * with file /s/Album2/x gives false, while /s/Album/x gives true. A base that already ends in
     * a separator, such as "/", is used as is, and a path that cannot be canonicalized counts as
     * outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Counts every item held, including those appended by earlier load calls.
     */
    public int count() {
        return items.size();
    }

    /**
     * Bounds-checked access: an index below 0, or at or past count(), returns null instead of
     * throwing.
     */
    public MediaItem itemAt(int index) {
        if (index < 0 || index >= items.size())
            return null;
        return items.get(index);
    }
    
    /**
     * Appends one MediaItem for each row whose path names an existing regular file, then trims to
     * limit and recomputes totalSize. Unlike measureSize there is no per-row try/catch, so an
     * exception while reading a row ends the method before trimming or totalling.
     */
    public void loadItems(MediaType mediaType, int limit) {
        if (mediaType == MediaType.kASSET_PHOTO) {
            String[] projection = {
                    MediaStore.Images.Media._ID,            // 0
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                );

            // The query runs without a row limit; limit is applied only after all rows are
            // collected.
            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Images.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.DATA ) );
                    String album = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) );
                    if( path == null ) {
                        continue;
                    }

                    // name is the text after the last '/', or the whole path when there is no
                    // slash or the slash is the last character: "/sdcard/DCIM/a.jpg" gives
                    // "a.jpg", while "/sdcard/DCIM/" keeps the full path.
                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    // The item's size is read from disk now, not taken from the MediaStore row.
                    MediaItem item = new MediaItem(id, name, path, album, file.length());
                    items.add(item);
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_VIDEO) {
            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Video.Media.TITLE
            );
            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Video.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Video.Media.DATA ) );
                    // The video album is read through the same bucket display name column name
                    // that the photo branch uses.
                    String album = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) );
                    if( path == null ) {
                        continue;
                    }

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    // Rows whose file is missing or is a directory are left out of items entirely.
                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    MediaItem item = new MediaItem(id, name, path, album, file.length());
                    items.add(item);
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_AUDIO) {

            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Audio.Media.TITLE_KEY
            );

            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Video.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Audio.Media.DATA ) );
                    if( path == null ) {
                        continue;
                    }

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    // The audio projection has no bucket column, so bucket is set to an empty
                    // string.
                    MediaItem item = new MediaItem(id, name, path, "", file.length());
                    items.add(item);
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }
        }
        
        // Trimming removes from the end of the whole list, older entries included: with 5 items
        // held and limit 3, the last 2 are removed. A limit of 0 or below keeps everything.
        if (limit > 0) {
            while (items.size() > limit) {
                items.remove(items.size() - 1);
            }
        }

        // totalSize is rebuilt from zero over every item held, re-reading each file length. Items
        // from earlier loads are therefore included, and a file deleted since loading adds 0
        // because File.length() returns 0 for it.
        totalSize = BigInteger.ZERO;
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            File file = new File(item.path);
            long size = file.length();
            totalSize = totalSize.add(BigInteger.valueOf(size));
        }
    }

    /**
     * Works like loadItems but without a count limit. A row is kept only when
     * PathUtils.isFileListed returns false for the file's length and its category path from
     * PathUtils.buildFilePath, checked against excludeList and deviceId. Matching items are
     * appended, not replaced.
     */
    public void loadItemsExcluding(MediaType mediaType, List<String> excludeList, String deviceId) {
        if (mediaType == MediaType.kASSET_PHOTO) {
            String[] projection = {
                    MediaStore.Images.Media._ID,            // 0
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                );

            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Images.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.DATA ) );
                    String album = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) );
                    if( path == null ) {
                        continue;
                    }

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    // The category passed to buildFilePath follows the media type: pictures here,
                    // videos and audio in the other branches. The same categories build the tokens
                    // in listEntries.
                    if (!PathUtils.isFileListed(file.length(), PathUtils.buildFilePath(DataCategories.picturesCategory, file), excludeList, deviceId)) {
                        MediaItem item = new MediaItem(id, name, path, album, file.length());
                        items.add(item);
                    }
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_VIDEO) {
            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Video.Media.TITLE
            );
            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Video.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Video.Media.DATA ) );
                    String album = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) );
                    if( path == null ) {
                        continue;
                    }

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    // Videos are looked up under the videos category, so an entry recorded for
                    // another category does not exclude the file.
                    if (!PathUtils.isFileListed(file.length(), PathUtils.buildFilePath(DataCategories.videosCategory, file), excludeList, deviceId)) {
                        MediaItem item = new MediaItem(id, name, path, album, file.length());
                        items.add(item);
                    }
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_AUDIO) {

            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Audio.Media.TITLE_KEY
            );

            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Video.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Audio.Media.DATA ) );
                    if( path == null ) {
                        continue;
                    }

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    if (!PathUtils.isFileListed(file.length(), PathUtils.buildFilePath(DataCategories.audioCategory, file), excludeList, deviceId)) {
                        // An audio item gets an empty bucket, as in loadItems.
                        MediaItem item = new MediaItem(id, name, path, "", file.length());
                        items.add(item);
                    }
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }
        }
        
        // The total covers every item held, including any appended by earlier calls.
        totalSize = BigInteger.ZERO;
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            File file = new File(item.path);
            long size = file.length();
            totalSize = totalSize.add(BigInteger.valueOf(size));
        }
    }

    // return file list as token format: size/path
    public List<String> listEntries(MediaType mediaType) {
        // A fresh list is returned, and items and totalSize are left untouched. The list is empty
        // for a null type or when the query gives no usable rows.
        List<String> stringList = new ArrayList<String>();
        if (mediaType == MediaType.kASSET_PHOTO) {
            String[] projection = {
                    MediaStore.Images.Media._ID,            // 0
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                );

            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Images.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.DATA ) );
                    String album = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) );
                    if( path == null ) {
                        continue;
                    }
                    // Every non-null photo path is printed to standard output before the existence
                    // check, so paths of missing files are printed too.
                    System.out.println(path);

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    // The token is the file length in bytes, a slash, then the category path from
                    // PathUtils.buildFilePath, and the whole string then passes through
                    // AppUtils.normalizePath. A 2048-byte photo starts as "2048/" followed by that
                    // path before normalization.
                    stringList.add(AppUtils.normalizePath(String.valueOf(file.length()).concat("/").concat(
                            PathUtils.buildFilePath(DataCategories.picturesCategory, file))));
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_VIDEO) {
            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Video.Media.TITLE
            );
            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Video.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Video.Media.DATA ) );
                    String album = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) );
                    if( path == null ) {
                        continue;
                    }

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    // Video tokens use the videos category, in title order.
                    stringList.add(AppUtils.normalizePath(String.valueOf(file.length()).concat("/").concat(
                            PathUtils.buildFilePath(DataCategories.videosCategory, file))));
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }

        } else if (mediaType == MediaType.kASSET_AUDIO) {

            String[] projection = {
                    MediaStore.Video.Media._ID,            // 0
                    MediaStore.Video.Media.DATA
            };
            final Cursor mediaCursor = App.getInstance().getApplicationContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,  // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    MediaStore.Audio.Media.TITLE_KEY
            );

            if( mediaCursor != null && mediaCursor.moveToFirst() ) {
                do {
                    int id = mediaCursor.getInt( mediaCursor.getColumnIndex( MediaStore.Video.Media._ID ) );
                    String path = mediaCursor.getString( mediaCursor.getColumnIndex( MediaStore.Audio.Media.DATA ) );
                    if( path == null ) {
                        continue;
                    }

                    int position = path.lastIndexOf( '/' );
                    String name = path;
                    if( position >= 0 && position + 1 < path.length() ) {
                        name = path.substring( position + 1, path.length() );
                    }

                    File file = new File( path );
                    if( !file.exists() || file.isDirectory() ) {
                        continue;
                    }
                    // Audio tokens use the audio category, in title-key order.
                    stringList.add(AppUtils.normalizePath(String.valueOf(file.length()).concat("/").concat(
                            PathUtils.buildFilePath(DataCategories.audioCategory, file))));
                } while( mediaCursor.moveToNext() );
            }

            if( mediaCursor != null && !mediaCursor.isClosed() ) {
                mediaCursor.close();
            }
        }
        return stringList;
    }

    /**
     * Returns the value held in totalSize, which is zero until a load method has run.
     */
    public BigInteger getTotalSize() {
        return totalSize;
    }
}
