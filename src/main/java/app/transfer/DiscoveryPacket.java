/*
 * Models a message made of one type byte and a byte payload. toBytes writes the type byte followed
 * by the payload, and the byte-array constructor rebuilds a packet from that form. pack joins
 * several packets' serialised forms, each behind a four-byte length, into one packet of type
 * TransferConfig.byteConst70, and unpack splits such a packet again. Whether the payload goes
 * through CryptoHelper depends on the type: encryptedTypes always do, conditionalTypes only while
 * App reports no active transfer, and both only when TransferConfig.isFlagEnabled() is true.
 * Because the decision reads shared App state, encrypting and decrypting one packet only match if
 * transferActive has the same value both times.
 */
package app.transfer;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.util.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class DiscoveryPacket {
    /**
     * Types encrypted only while App.getInstance().transferActive is false. contains uses
     * Byte.equals, so boxed values compare by value. The list is rebuilt for every packet
     * instance.
     */
    public ArrayList<Byte> conditionalTypes = new ArrayList<Byte>() {{
        add(TransferConfig.byteConst53);
        add(TransferConfig.byteConst52);
        add(TransferConfig.byteConst74);
        add(TransferConfig.byteConst59);
        add(TransferConfig.byteConst75);
        add(TransferConfig.byteConst36);
        add(TransferConfig.byteConst51);
        add(TransferConfig.byteConst95);
        add(TransferConfig.byteConst50);
        add(TransferConfig.byteConst77);
        add(TransferConfig.byteConst78);
        add(TransferConfig.byteConst19);
        add(TransferConfig.byteConst92);
        add(TransferConfig.byteConst96);
        add(TransferConfig.byteConst94);
        add(TransferConfig.byteConst95);
        add(TransferConfig.byteConst41);
        add(TransferConfig.byteConst80);
        add(TransferConfig.byteConstNeg11);
        add(TransferConfig.byteConstNeg12);
    }};

    /**
     * Types whose payload always passes through CryptoHelper when the global flag is on.
     * needsCrypto checks this list first, so a type found in both lists counts as always
     * encrypted.
     */
    public ArrayList<Byte> encryptedTypes = new ArrayList<Byte>() {{
        add(TransferConfig.byteConst93);
        add(TransferConfig.byteConst20);
        add(TransferConfig.byteConst54);
        add(TransferConfig.byteConst73);
        add(TransferConfig.byteConst55);
        add(TransferConfig.byteConst71);
        add(TransferConfig.byteConst72);
        add(TransferConfig.byteConst35);
        add(TransferConfig.byteConst56);
        add(TransferConfig.byteConst97);
        add(TransferConfig.byteConst101);
        add(TransferConfig.byteConst98);
        add(TransferConfig.byteConst99);
        add(TransferConfig.byteConst100);
        add(TransferConfig.byteConst57);
        add(TransferConfig.byteConst42);
        add(TransferConfig.byteConst44);
        add(TransferConfig.byteConst46);
        add(TransferConfig.byteConst45);
        add(TransferConfig.byteConst43);
        add(TransferConfig.byteConst87);
        add(TransferConfig.byteConst89);
        add(TransferConfig.byteConst58);
        add(TransferConfig.byteConst90);
        add(TransferConfig.byteConst88);
        add(TransferConfig.byteConst82);
        add(TransferConfig.byteConst84);
        add(TransferConfig.byteConst86);
        add(TransferConfig.byteConst85);
        add(TransferConfig.byteConst83);
        add(TransferConfig.byteConst61);
        add(TransferConfig.byteConst63);
        add(TransferConfig.byteConst91);
        add(TransferConfig.byteConst64);
        add(TransferConfig.byteConst62);
        add(TransferConfig.byteConst116);
        add(TransferConfig.byteConst118);
        add(TransferConfig.byteConst120);
        add(TransferConfig.byteConst119);
        add(TransferConfig.byteConst117);
        add(TransferConfig.byteConst123);
        add(TransferConfig.byteConst125);
        add(TransferConfig.byteConst34);
        add(TransferConfig.byteConst126);
        add(TransferConfig.byteConst32Alt);
        add(TransferConfig.byteConst33);
        add(TransferConfig.byteConst124);
        add(TransferConfig.byteConst102);
        add(TransferConfig.byteConst104);
        add(TransferConfig.byteConst21);
        add(TransferConfig.byteConst37);
        add(TransferConfig.byteConst108);
        add(TransferConfig.byteConst105);
        add(TransferConfig.byteConst106);
        add(TransferConfig.byteConst107);
        add(TransferConfig.byteConst103);
        add(TransferConfig.byteConst121);
        add(TransferConfig.byteConst65);
        add(TransferConfig.byteConst69);
        add(TransferConfig.byteConst66);
        add(TransferConfig.byteConst67);
        add(TransferConfig.byteConst68);
        add(TransferConfig.byteConst122);
        add(TransferConfig.byteConst109);
        add(TransferConfig.byteConst111);
        add(TransferConfig.byteConst115);
        add(TransferConfig.byteConst112);
        add(TransferConfig.byteConst113);
        add(TransferConfig.byteConst114);
        add(TransferConfig.byteConst110);
        add(TransferConfig.byteConst22);
        add(TransferConfig.byteConst24);
        add(TransferConfig.byteConst26);
        add(TransferConfig.byteConst25);
        add(TransferConfig.byteConst23);
        add(TransferConfig.byteConst14);
        add(TransferConfig.byteConst16);
        add(TransferConfig.byteConst18);
        add(TransferConfig.byteConst17);
        add(TransferConfig.byteConst15);
        add(TransferConfig.byteConst1);
        add(TransferConfig.byteConst3);
        add(TransferConfig.byteConst5);
        add(TransferConfig.byteConst4);
        add(TransferConfig.byteConst2);
        add(TransferConfig.byteConst8);
        add(TransferConfig.byteConst10);
        add(TransferConfig.byteConst12);
        add(TransferConfig.byteConst11);
        add(TransferConfig.byteConst9);
        add(TransferConfig.byteConstNeg1);
        add(TransferConfig.byteConstNeg3);
        add(TransferConfig.byteConstNeg5);
        add(TransferConfig.byteConstNeg4);
        add(TransferConfig.byteConstNeg2);
    }};

    /**
     * Boxed so it can be tested with contains against the lists. toBytes unboxes it, so it must be
     * non-null before serialising.
     */
    public Byte type;
    /**
     * May be null or empty, in which case toBytes writes the type byte alone.
     */
    public byte[] payload;

    /**
     * Leaves type and payload null; type must be set before toBytes, which unboxes it.
     */
    public DiscoveryPacket() {
    }

    /**
     * Combine packets into one batch packet, each prefixed with its length
     *
     * @param pkts the packets to combine
     */
    public static DiscoveryPacket pack(ArrayList<DiscoveryPacket> pkts) throws IOException {
        // Each entry is a four-byte length prefix from AppUtils.intToBytes followed by that
        // packet's toBytes output. unpack reads the prefix as a big-endian int, so both sides must
        // use that byte order.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] data;
        for (int i = 0; i < pkts.size(); i++) {
            data = pkts.get(i).toBytes();
            // Example: two packets whose serialised forms are 3 and 1 bytes give a payload of 4 +
            // 3 + 4 + 1 = 12 bytes.
            bos.write(AppUtils.intToBytes(data.length));
            bos.write(data);
        }
        data = bos.toByteArray();
        // An empty list yields a batch packet whose payload is empty.
        return new DiscoveryPacket(TransferConfig.byteConst70, data);
    }

    /**
     * Decode a packet with a list of packets within
     *
     * @param pkg the batch packet
     * @return the contained packets, empty if pkg is not a batch packet
     */
    public static ArrayList<DiscoveryPacket> unpack(DiscoveryPacket pkg) {
        ArrayList<DiscoveryPacket> packets = new ArrayList<>();

        // Any other type yields an empty list rather than an error.
        if (pkg.type == TransferConfig.byteConst70) {
            byte[] bytes = pkg.payload;
            int position = 0;
            // Trace: for the payload [0,0,0,2, a, b, 0,0,0,1, c], the first pass reads size 2 and
            // builds type a with payload [b], moving position to 6. The second pass reads size 1
            // and builds a packet of type c with no further bytes, moving position to 11, which
            // ends the loop.
            while (bytes != null && position < bytes.length) {
                // Fewer than four remaining bytes cannot hold a length prefix, so they are dropped
                // and the packets decoded so far are returned.
                if (bytes.length - position < 4) {
                    break;
                }
                byte[] sizeBytes = AppUtils.copyRange(bytes, position, 4);
                int size = ByteBuffer.wrap(sizeBytes).order(ByteOrder.BIG_ENDIAN).getInt();
                position += 4;
                // A negative length, or one that runs past the payload's end, stops decoding in
                // the same way, so a truncated batch yields only its complete leading packets.
                if (size < 0 || size > bytes.length - position) {
                    break;
                }

                byte[] data = AppUtils.copyRange(bytes, position, size);

                packets.add(new DiscoveryPacket(data));
                position += size;
            }
        }

        return packets;
    }

    /**
     * Return true if this has to be encrypted
     */
    public final boolean needsCrypto() {
        // Always encrypt these types
        if (encryptedTypes.contains(type)) {
            return true;
        }
        // Only encrypt conditional types when no transfer is active
        return !App.getInstance().transferActive && conditionalTypes.contains(type);
    }

    /**
     * Encrypt the payload if we need to
     */
    public void encrypt() {
        // Overwrites payload with CryptoHelper's output. Nothing records that this was done, so
        // calling it twice encrypts twice.
        if (TransferConfig.isFlagEnabled() && needsCrypto())
            payload = CryptoHelper.getInstance().encrypt(payload);
    }

    /**
     * Decrypt the payload if we need to
     */
    public final void decrypt() {
        // Needs the same flag and transferActive state the matching encrypt saw. Otherwise it
        // either skips an encrypted payload or runs decryption on a plain one.
        if (TransferConfig.isFlagEnabled() && needsCrypto())
            payload = CryptoHelper.getInstance().decrypt(payload);
    }

    /**
     * Serialise to bytes: the type byte followed by the payload
     */
    public byte[] toBytes() {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps the low eight bits of the unboxed type; a null
        // type throws NullPointerException here.
        ostream.write(type);

        if (payload != null && payload.length > 0) {
            try {
                // ByteArrayOutputStream does not actually throw IOException; the catch only
                // satisfies the checked signature of write(byte[]).
                ostream.write(payload);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ostream.toByteArray();
    }

    /**
     * Create a packet from a byte array
     *
     * @param bytes the bytes to read
     */
    public DiscoveryPacket(byte[] bytes) {
        // The first byte becomes the type and the rest the payload. An empty array throws
        // ArrayIndexOutOfBoundsException, and a one-byte array asks copyRange for a zero-length
        // range.
        type = bytes[0];
        payload = AppUtils.copyRange(bytes, 1, bytes.length - 1);
    }

    /**
     * Create a packet with a type and payload
     * @param type    The packet type
     * @param payload the payload
     */
    public DiscoveryPacket(Byte type, byte[] payload) {
        // Keeps a reference to the caller's array, so later changes to that array show through in
        // payload.
        this.type = type;
        this.payload = payload;
    }

    /**
     * Create a packet and decrypt its payload if needed
     * @param type    the packet type
     * @param payload the payload
     * @param decrypt not used
     */
    public DiscoveryPacket(Byte type, byte[] payload, boolean decrypt) {
        this.type = type;
        this.payload = payload;
        // Runs decrypt at once using the type just set, so payload must already be in encrypted
        // form whenever needsCrypto holds and the flag is on.
        this.decrypt();
    }
}
