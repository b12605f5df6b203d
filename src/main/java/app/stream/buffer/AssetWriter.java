/*
 * Receives one asset in two places: writeData sends bytes to a file in the app's files directory
 * while the state is RECEIVING_DATA, and to the in-memory imageBuffer while it is RECEIVING_IMAGE.
 * The constructor opens the file at once through openFile. openFile either appends to the file
 * saved for a paused transfer or creates a new one, renaming it if the name is taken. Callers
 * switch state with startReceivingData, startReceivingImage and markFull, then read the results
 * through closeAndGetFilePath and getImageData.
 */
package app.stream.buffer;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.config.TransferConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AssetWriter {

    public enum State {
        EMPTY,
        RECEIVING_DATA,
        RECEIVING_IMAGE,
        FULL
    }

    /**
     * Keeps the name given to the constructor; fileName can differ once openFile trims or renames
     * it.
     */
    public String originalName;
    public String fileName;
    public String filePath;
    public State state;

    public FileOutputStream fileStream;
    /**
     * Closing a ByteArrayOutputStream has no effect, so getImageData still returns the bytes after
     * closeAndGetFilePath.
     */
    public final ByteArrayOutputStream imageBuffer;

    public String label;

    public AssetWriter(String fileName, String label) {

        this.fileName = fileName;
        this.originalName = fileName;

        this.setLabel(label);

        this.state = State.EMPTY;

        this.imageBuffer = new ByteArrayOutputStream();
        // openFile comes last because it reads fileName, which must be non-null since openFile
        // calls equals on it.
        this.openFile();
    }

    /**
     * Joins the stem from stripExtension, an underscore, the current time in milliseconds and the
     * extension from getExtension. A stem "a" at millisecond 1234 gives "a_1234" plus that
     * extension. Calls within one millisecond return the same name.
     */
    public static String uniqueFileName(String originalName) {

        String timestamp = String.valueOf(System.currentTimeMillis());

        var ext = AppUtils.getExtension(originalName);

        var fileNameWithoutExt = AppUtils.stripExtension(originalName);

        return fileNameWithoutExt + "_" + timestamp + ext;
    }

    public byte[] getImageData() {
        return imageBuffer.toByteArray();
    }

    public void writeData(byte[] data) {

        App.getInstance().permissionStore.log("=> append");

        // Bytes arriving in EMPTY or FULL match neither branch and are dropped without notice.
        if(this.state == State.RECEIVING_DATA) {
            try {
                this.fileStream.write(data);
            } catch (IOException e) {
                App.getInstance().permissionStore.log("=> mDataOutputStream, e:" + e.getMessage());
                e.printStackTrace();
                // A file that can't be written whole is dropped, so it is not stored as received.
                new File(filePath).delete();
            }

        } else if (this.state == State.RECEIVING_IMAGE) {
            try {
                this.imageBuffer.write(data);
            } catch (IOException e) {
                App.getInstance().permissionStore.log("=> mAlbumsDataStream, e:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * If closing the file stream throws, imageBuffer.close is skipped, which changes nothing for
     * its bytes. The logged length shows how much reached the file.
     */
    public String closeAndGetFilePath() {

        try {
            this.fileStream.close();
            this.imageBuffer.close();
        } catch (IOException e) {
            App.getInstance().permissionStore.log("=> closeAndGetFilePath, e:" + e.getMessage());
            e.printStackTrace();
        }

        File f = new File(filePath);

        App.getInstance().permissionStore.log("=> closeAndGetFilePath, f length:" + f.length());
        App.getInstance().permissionStore.log("=> closeAndGetFilePath, f path:" + f.getPath());

        return filePath;
    }

    public final void openFile() {

        File pathLocation = App.getContext().getFilesDir();

        String pausedAssetFileName = App.getInstance().preferences.getString(TransferConfig.pausedAssetFileNameKey, "");

        String pausedAssetFilePath = App.getInstance().preferences.getString(TransferConfig.pausedAssetFilePathKey, "");

        // Same name as the paused asset: append to the saved file
        if (this.fileName.equals(pausedAssetFileName) && (pausedAssetFilePath != null && pausedAssetFilePath.length() > 0)) {

            // The saved path is used as stored, and fileName keeps the given name.
            this.filePath = pausedAssetFilePath;

            File file = new File(this.filePath);

            try {
                this.fileStream = new FileOutputStream(file, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {

            this.filePath = pathLocation + "/" + this.fileName;

            File file = new File(this.filePath);

            // A name whose canonical path leaves the files directory, such as "../x", keeps only
            // its last part, so the file is still written inside it.
            if (!isInsideFolder(pathLocation, file)) {
                App.getInstance().permissionStore.log("=> asset file name outside the folder: " + this.fileName);
                this.fileName = file.getName();
                this.filePath = pathLocation + "/" + this.fileName;
                file = new File(this.filePath);
            }

            // An existing file is not overwritten: fileName and filePath take the time-suffixed
            // name from uniqueFileName, so callers should read getFileName afterwards.
            if(file.exists()) {
                this.fileName = uniqueFileName(this.fileName);

                this.filePath = pathLocation + "/" + this.fileName;

                file = new File(this.filePath);
            }

            try {
                // A failure here is only printed, and fileStream then stays null.
                file.createNewFile();
                this.fileStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File f = new File(this.filePath);

        App.getInstance().permissionStore.log("=> asset file: " + f.getName());
        App.getInstance().permissionStore.log("=> asset file: " + f.getPath());
    }

    public String getFileName() {
        return fileName;
    }

    public String getAbsolutePath() {
        return this.filePath;
    }

    public String getLabel() {
        return label;
    }

    public String getOriginalName() {
        return this.originalName;
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling such
     * as files2 from passing as inside files. A path that can't be resolved counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    public void markFull() {
        this.state = State.FULL;
    }

    public void startReceivingImage() {
        this.state = State.RECEIVING_IMAGE;
    }

    public void startReceivingData() {
        this.state = State.RECEIVING_DATA;
    }

    public void reset() {

    }

    public void setLabel(String label) {
        this.label = label;
    }
}
