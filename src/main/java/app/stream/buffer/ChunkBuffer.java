/*
 * Collects incoming bytes in memory between startReceiving and markFull. writeData ignores bytes
 * in EMPTY or FULL, and getData returns a new array holding everything collected so far.
 */
package app.stream.buffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ChunkBuffer {

    public enum State {
        EMPTY,
        RECEIVING_DATA,
        FULL
    }

    public State state;

    public ByteArrayOutputStream buffer;

    public ChunkBuffer() {
        this.state = State.EMPTY;
        buffer = new ByteArrayOutputStream();
    }

    public void writeData(byte[] data) {
        if(state == State.RECEIVING_DATA) {
            try {
                this.buffer.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] getData() {
        return buffer.toByteArray();
    }

    /**
     * Closing a ByteArrayOutputStream has no effect, so getData still works after close.
     */
    public void close(){
        try {
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void markFull() {
        this.state = State.FULL;
    }

    public void startReceiving() {
        this.state = State.RECEIVING_DATA;
    }
}
