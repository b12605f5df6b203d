/*
 * Writes an incoming data stream to a file in the app's files directory, opened by the constructor
 * through openFile. When the name matches the paused asset name in preferences, the saved file is
 * reopened for appending; otherwise a file named after fileName is created empty. Bytes pass
 * through writeData only between startReceivingData and markFull, and closeAndGetFilePath ends the
 * stream and returns where it went.
 */
package app.stream.buffer;

import com.zenvira.tellalix.App;

import app.config.TransferConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataFileWriter {

    public enum State {
        EMPTY,
        RECEIVING_DATA,
        FULL
    }

    public String filePath;
    public String fileName;
    public State state;

    public FileOutputStream fileStream;

    /**
     * openFile calls equals on fileName, so a null name fails here.
     */
    public DataFileWriter(String fileName) {

        this.fileName = fileName;
        this.state = State.EMPTY;

        this.openFile();
    }

    /**
     * Write errors are printed and swallowed; the state stays RECEIVING_DATA.
     */
    public void writeData(byte[] data) {
        if(state == State.RECEIVING_DATA) {
            try {
                this.fileStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns filePath whether or not the close succeeded.
     */
    public String closeAndGetFilePath() {
        try {
            this.fileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.filePath;
    }

    public final void openFile() {

        File pathLocation = App.getContext().getFilesDir();

        String pausedAssetFileName = App.getInstance().preferences.getString(TransferConfig.pausedAssetFileNameKey, "");

        String pausedAssetFilePath = App.getInstance().preferences.getString(TransferConfig.pausedAssetFilePathKey, "");

        // Same name as the paused asset: append to the saved file
        if (this.fileName.equals(pausedAssetFileName) && (pausedAssetFilePath != null && pausedAssetFilePath.length() > 0)) {

            // Opening in append mode resumes after the bytes already in the saved file.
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

            // A name whose canonical path leaves the files directory keeps only its last part, so
            // the file is still written inside it.
            if (!isInsideFolder(pathLocation, file)) {
                // fileName itself is left as given; only the path is reduced to its last part, for
                // example "../x" to F/x.
                this.filePath = pathLocation + "/" + file.getName();
                file = new File(this.filePath);
            }

            // Any existing file at the target is removed first, so old content is not mixed into
            // the new data.
            if(file.exists()) {
                file.delete();
            }

            while (file == null) {

                int tmp2 = (int) Math.random();

                this.filePath = pathLocation + "/" + tmp2 + "_" + this.fileName;

                file = new File(this.filePath);

                if (file.exists()) {
                    file = null;
                }
            }

            try {
                file.createNewFile();
                this.fileStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical forms, with ".." and links resolved, against the folder plus a separator
     * so "F2" does not count as inside "F". Resolution errors return false.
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

    public void startReceivingData() {
        this.state = State.RECEIVING_DATA;
    }
}
