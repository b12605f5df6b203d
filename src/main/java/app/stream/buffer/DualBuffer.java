/*
 * Collects two separate byte streams in memory, chosen by state: startReceivingData routes
 * writeData to dataBuffer and startReceivingPart routes it to partBuffer. Switching state between
 * writes therefore splits one input into the two results read by getData and getPartData. Writes
 * in EMPTY or FULL are ignored.
 */
package app.stream.buffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DualBuffer {
    public enum State {
        EMPTY,
        RECEIVING_DATA,
        RECEIVING_PART,
        FULL
    }

    public State state;

    public ByteArrayOutputStream dataBuffer;
    public ByteArrayOutputStream partBuffer;

    public DualBuffer() {
        this.state = State.EMPTY;
        this.dataBuffer = new ByteArrayOutputStream();
        this.partBuffer = new ByteArrayOutputStream();
    }

    public void writeData(byte[] data) {

        if(this.state == State.RECEIVING_DATA) {
            try {
                this.dataBuffer.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (this.state == State.RECEIVING_PART) {
            try {
                this.partBuffer.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing a ByteArrayOutputStream has no effect, so both getters still return their bytes
     * afterwards.
     */
    public void close(){
        try {
            dataBuffer.close();
            partBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] getData() {
        return dataBuffer.toByteArray();
    }

    public byte[] getPartData() {
        return partBuffer.toByteArray();
    }

    public void reset() {

    }

    public void startReceivingData() {
        this.state = State.RECEIVING_DATA;
    }

    public void markFull() {
        this.state = State.FULL;
    }

    public void startReceivingPart() {
        this.state = State.RECEIVING_PART;
    }
}
