/*
 * Holds one record split in two: bytes written in RECEIVING_DATA are kept in memory, while bytes
 * written in RECEIVING_IMAGE go to a temporary file with a random name in the app's files
 * directory. Both constructors create that file at once. The one taking a name also starts in
 * RECEIVING_DATA and stores the name's bytes first. discard closes both streams and deletes the
 * file.
 */
package app.stream.buffer;

import com.zenvira.tellalix.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempFileWriter {

    public enum State {
        EMPTY,
        RECEIVING_DATA,
        RECEIVING_IMAGE,
        FULL
    }

    public String filePath;
    public State state;

    public FileOutputStream fileStream;
    public ByteArrayOutputStream buffer;

    public TempFileWriter() {
        this.state = State.EMPTY;
        this.buffer = new ByteArrayOutputStream();
        this.createTempFile();
    }

    public TempFileWriter(String fileName) {
        this.state = State.RECEIVING_DATA;
        this.buffer = new ByteArrayOutputStream();
        // Runs before createTempFile, which works because in RECEIVING_DATA writeData touches only
        // buffer. The name's bytes use the platform default charset and lead whatever getData
        // later returns.
        this.writeData(fileName.getBytes());
        this.createTempFile();
    }

    public void writeData(byte[] data) {
        if(this.state == State.RECEIVING_DATA) {
            try {
                this.buffer.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (this.state == State.RECEIVING_IMAGE) {
            try {
                this.fileStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                // A photo that can't be written whole is dropped, so the contact is stored without it.
                new File(filePath).delete();
            }
        }
    }

    /**
     * Nulling the fields lets a second discard skip the closes; after discard, getData throws
     * NullPointerException since buffer is null. If a close throws, the later steps, including the
     * delete, are skipped.
     */
    public void discard() {

        try {

            if(this.buffer != null) {
                this.buffer.close();
                this.buffer = null;
            }

            if(this.fileStream != null) {
                this.fileStream.close();
                this.fileStream = null;
            }

            File f = new File(filePath);
            f.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getData() {
        return buffer.toByteArray();
    }

    public final void createTempFile() {

        File pathLocation = App.getContext().getFilesDir();

        // The file name is the text of a random double; for example 0.5 gives the file F/0.5.
        var tmp = String.valueOf(Math.random());

        this.filePath = pathLocation + "/" + tmp;

        File file = new File(this.filePath);

        // A file already at that name is deleted, so the new temp file starts empty.
        if(file.exists()) {
            file.delete();
        }

        while(file == null) {

            int tmp2 = (int) Math.random();

            this.filePath = pathLocation + "/" + tmp2 + "_" + tmp;

            file = new File(this.filePath);

            if(file.exists()) {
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

    public void reset2() {

    }

    public String getFilePath() {
        return this.filePath;
    }

    public void markFull() {
        this.state = State.FULL;
    }

    public void startReceivingData() {
        this.state = State.RECEIVING_DATA;
    }

    public void startReceivingImage() {

        this.state = State.RECEIVING_IMAGE;
    }
}
