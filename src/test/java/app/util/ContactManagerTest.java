package app.util;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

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
     * A contact known only by its family name is sent without a given name, an address held
     * only as formatted text is sent as its street, and a work website arrives as a work website.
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
        ContentValues website = new ContentValues();
        website.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        website.put(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        website.put(Website.URL, "https://acme.example");
        website.put(Website.TYPE, Website.TYPE_WORK);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, website);
        ArrayList<TransferClient.Record> records = TransferClient.getInstance().readRecords(DataCategories.contactsCategory);
        assertEquals(1, records.size());
        JSONObject contact = new JSONObject(records.get(0).data);
        assertEquals("", contact.getString("firstName"));
        assertEquals("1 Main St, Springfield", contact.getJSONArray("addresses").getJSONObject(0).getString("street"));
        String label = contact.getJSONArray("websites").getJSONObject(0).getString("label");
        assertEquals(Website.TYPE_WORK, ContactManager.parseWebsiteType(label));
    }
}
