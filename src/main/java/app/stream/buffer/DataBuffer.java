/*
 * Accumulates bytes in memory only while the state is RECEIVING_DATA, set by startReceiving.
 * Before that and after markFull, writeData drops its input.
 */
package app.stream.buffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DataBuffer {

    public enum State {
        EMPTY,
        RECEIVING_DATA,
        FULL
    }

    public State state;

    public ByteArrayOutputStream buffer;

    public DataBuffer() {
        this.state = State.EMPTY;
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Copies all bytes so far into a new array, so later writes don't change it; with no writes it
     * is empty.
     */
    public byte[] getData() {
        return buffer.toByteArray();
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
