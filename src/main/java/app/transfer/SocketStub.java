/*
 * Holds two methods that each throw a NullPointerException whenever called.
 */
package app.transfer;

public class SocketStub {
    public void release() {
        throw null;
    }

    public boolean send(byte[] bytes) {
        throw null;
    }
}
