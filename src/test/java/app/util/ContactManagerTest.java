package app.util;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.zenvira.tellalix.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.transfer.DataCategories;
import app.transfer.TransferClient;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    /**
     * A contact known only by its family name is sent without a given name, and an address held
     * only as formatted text is sent as its street.
     */
    @Test
    public void aContactIsSentWithTheNameAndAddressItHas() throws Exception {
        Phone.joinWifi();
        Phone.addContact(null, "Acme", "+15550100");
        ContentValues postal = new ContentValues();
        postal.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        postal.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        postal.put(StructuredPostal.FORMATTED_ADDRESS, "1 Main St, Springfield");
        postal.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, postal);
        ArrayList<TransferClient.Record> records = TransferClient.getInstance().readRecords(DataCategories.contactsCategory);
        assertEquals(1, records.size());
        JSONObject contact = new JSONObject(records.get(0).data);
        assertEquals("", contact.getString("firstName"));
        assertEquals("1 Main St, Springfield", contact.getJSONArray("addresses").getJSONObject(0).getString("street"));
    }
}
