/*
 * Pairs a Contact record with a TempFileWriter; open builds the writer from the key, sets that key
 * on the record and writes any payload into the writer as bytes.
 */
package app.util;

import android.text.TextUtils;

import app.model.Contact;
import app.stream.buffer.TempFileWriter;

public class SecureSession {

    public TempFileWriter sink;

    public Contact store;

    public String key;

    public SecureSession(String key) {
        store = new Contact();
        this.key = key;
    }


    public SecureSession(TempFileWriter sink, Contact store) {
        this.sink = sink;
        this.store = store;
    }



    public void open(){
        sink = new TempFileWriter(key);
        store.setKey(key);
        if(!TextUtils.isEmpty(store.getPayload())){
            sink.startReceivingImage();
            try {
                store.getPayload();
                byte[] content = StringToBytes.toBytes(store.getPayload());
                sink.writeData(content);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            sink.markFull();
        }

    }


}
