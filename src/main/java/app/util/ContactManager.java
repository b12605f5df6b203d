/*
 * Reads contacts from the Android contacts provider into Contact objects and writes Contact
 * objects back as new raw contacts. There are two read paths. loadContactIds fills contactIds with
 * raw contact row ids, which loadContact then reads one at a time. loadContacts gathers aggregate
 * contact ids, walks one Data query sorted by contact id, builds contacts in contactsById and
 * files each one in contactsIndex after every row. isDuplicate and removeContacts walk that same
 * six-level index. insertContact applies the batch built by addContactOps and then attaches a
 * photo, while the static parse methods turn labels produced on load back into provider type
 * codes.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvira.tellalix.App;

import app.model.Address;
import app.model.Contact;
import app.transfer.ConnectionManager;
import app.transfer.DataCategories;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ContactManager {
    /**
     * Patterns tried in array order when reading event dates, and the first that parses without a
     * ParseException wins, so an earlier pattern takes priority over a later one that would also
     * match. SimpleDateFormat.parse(String) only needs a leading part of the text to match, so a
     * string with extra trailing text can still be taken by the plain date pattern at index 0. The
     * instances belong to the manager and are reused by every load instead of being built per row.
     */
    public final SimpleDateFormat[] dateFormats = {
            new SimpleDateFormat("yyyy-MM-dd", Locale.US),
            new SimpleDateFormat("--MM-dd", Locale.US),
            new SimpleDateFormat("MM-dd-yyyy HH:mm:ss zzz", Locale.US),
            new SimpleDateFormat("dd-yyyy", Locale.US),
            new SimpleDateFormat("yy-MM-dd", Locale.US),
            new SimpleDateFormat("yyyy/MM/dd", Locale.US),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US),
            new SimpleDateFormat("yyyyMMdd", Locale.US),
            new SimpleDateFormat("yyyy-MM dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    };
    /**
     * Ids accepted by the loaders. loadContactIds stores raw contact row ids, while loadContacts
     * stores aggregate contact ids, one per raw contact, so the same id can appear more than once.
     * loadContacts trims the list to the caller's limit and skips any Data row whose contact id is
     * not in it.
     */
    public ArrayList<Long> contactIds = new ArrayList<>();
    /**
     * Contacts built by loadContacts, keyed by the decimal string of the contact id; an entry is
     * created on the first Data row for that id and filled in by later rows of the same contact.
     */
    public HashMap<String, Contact> contactsById = new HashMap<>();
    /**
     * Keyed by the part of each selected account entry before its first hyphen, each value listing
     * the contact ids found for it; replaced by a new empty map at the start of every load and
     * filled only on the account-filtered path of loadContacts.
     */
    public HashMap<String, ArrayList<Long>> contactIdsByAccount;
    /**
     * Duplicate-detection index keyed, level by level, by first name, last name, birthday
     * timestamp, company, middle name and title, with each empty value replaced by orPlaceholder's
     * marker; the innermost list holds contacts sharing all six keys. indexContact, isDuplicate
     * and removeContacts must walk the levels in exactly this order or lookups will miss.
     */
    public HashMap<String, HashMap<String, HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>>>> contactsIndex
            = new HashMap<>();
    /**
     * Given name to the ids that carry it, filled by both loaders only when the given name is
     * non-empty; each id is listed at most once per name.
     */
    public HashMap<String, ArrayList<Long>> idsByName = new HashMap<>();
    /**
     * Emptied at the start of loadContacts along with the other per-load collections.
     */
    public ArrayList<Long> loadedIds = new ArrayList<>();
    /**
     * Incremented once per indexContact call made by loadContacts, that is once per accepted Data
     * row rather than once per contact.
     */
    public int duplicateMapCount = 0;
    /**
     * Incremented by isDuplicate each time its lookup finds no matching contact.
     */
    public int duplicateCount = 0;
    /**
     * Running total of contacts actually taken out of the index by removeContacts.
     */
    public int removedCount = 0;
    /**
     * Running total of ids requested by removeContacts, so it exceeds removedCount whenever
     * requested ids are not in the index.
     */
    public int totalCount = 0;

    /**
     * Maps a label back to a postal type by comparing it, ignoring case, with the platform's
     * localized labels for work, home and other, in that order. Anything else gives TYPE_CUSTOM,
     * which is 0, and addContactOps then stores the label text itself. Because the comparison uses
     * the current locale's resources, a label produced under another language also falls through
     * to custom.
     */
    public static int parsePostalType(String label) {
        if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, ""))) == 0) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, ""))) == 0) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, ""))) == 0) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
        } else {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
        }
    }

    /**
     * Same approach as parsePostalType for email, checking work, home, mobile and other in that
     * order against the localized labels; an unmatched label gives TYPE_CUSTOM (0), so
     * addContactOps keeps its text as the custom label.
     */
    public static int parseEmailType(String label) {
        if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Email.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Email.TYPE_WORK, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Email.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Email.TYPE_HOME, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Email.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Email.TYPE_MOBILE, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Email.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Email.TYPE_OTHER, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
        } else {
            return ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
        }
    }

    /**
     * Scans protocol codes from 0 up to PROTOCOL_NETMEETING and returns the first whose localized
     * protocol label equals the given label, ignoring case. For example, a label equal to the
     * localized name of code 2 stops the loop at i = 2. When nothing matches it returns -1, the
     * platform's custom protocol code, and addContactOps then writes the label into
     * CUSTOM_PROTOCOL.
     */
    public static int parseImType(String label) {
        int i = 0;
        while (i <= ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING) {
            if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Im.getProtocolLabel(App.getContext().getResources(),
                    i, ""))) == 0) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }

    /**
     * Compares the label, ignoring case, with the localized labels of ten phone types in a fixed
     * order: mobile, work, home, main, work fax, home fax, pager, other fax, work mobile and
     * other; the first equal one wins. Anything else gives TYPE_CUSTOM (0). Standard types outside
     * this list, such as car or assistant, therefore come back as custom entries carrying their
     * localized label text.
     */
    public static int parsePhoneType(String label) {
        if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_HOME, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_MAIN, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_PAGER, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
        } else if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, ""))) == 0) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        } else {
            return ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
        }
    }

    @TargetApi(11)
    public static int parseRelationType(String label) {
        if (Build.VERSION.SDK_INT < 11) {
            return 0;
        }
        for (int i = 1; i <= ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE; i++) {
            if (label.compareToIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.Relation.getTypeLabel(App.getContext().getResources(),
                    i, ""))) == 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Inverse of websiteLabel: fixed English words for home page, blog, profile and FTP, and the
     * localized postal labels for home and work, because websiteLabel produces exactly those
     * strings. Matching ignores case. A null or unmatched label gives TYPE_OTHER rather than
     * custom, and addContactOps writes no label column for websites, so the type code alone
     * records what the label was.
     */
    public static int parseWebsiteType(String label) {
        if (label == null) {
            return Website.TYPE_OTHER;
        }
        if (label.equalsIgnoreCase("Home Page")) {
            return ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
        } else if (label.equalsIgnoreCase("Blog")) {
            return ContactsContract.CommonDataKinds.Website.TYPE_BLOG;
        } else if (label.equalsIgnoreCase("Profile")) {
            return ContactsContract.CommonDataKinds.Website.TYPE_PROFILE;
        } else if (label.equalsIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, "")))) {
            return Website.TYPE_HOME;
        } else if (label.equalsIgnoreCase(String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, "")))) {
            return Website.TYPE_WORK;
        } else if (label.equalsIgnoreCase("FTP")) {
            return Website.TYPE_FTP;
        } else {
            return Website.TYPE_OTHER;
        }
    }

    /**
     * Counts the rows in the raw contacts table.
     *
     * @param limited if limited, will return 2 at most
     * @return count
     */
    public static long countRawContacts(boolean limited) {
        Cursor cursor = null;
        long count = 0;
        try {
            // Queries every raw contact with all columns just to read the row count; any exception
            // is swallowed and leaves count at 0.
            cursor = App.getInstance().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // With limited set, a table of 5 rows reports 2 and a table of 1 row reports 1;
                // without it the full row count is returned.
                if (limited) {
                    if (cursor.getCount() > 2) {
                        count = 2;
                    } else {
                        count = cursor.getCount();
                    }
                } else {
                    count = cursor.getCount();
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs in finally so the cursor is released even when the query or the count throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Appends the raw contact insert followed by one Data insert per field of mContact. Every Data
     * insert back-references the raw contact insert's position in ops, so the provider fills in
     * the new raw contact id when the batch is applied. Operations already in ops are left in
     * place, which lets several contacts share one batch.
     */
    public static void addContactOps(ArrayList<ContentProviderOperation> ops, Contact mContact) {

        // Null account type and name create a device-local raw contact that belongs to no sync
        // account. insertContact reads the first batch result as this insert's result, so it must
        // stay first when ops starts empty.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Position of the raw contact insert just appended: if ops already held 7 operations this
        // is 7, and every later withValueBackReference points to it.
        int backRef = ops.size() - 1;
        if (backRef < 0) {
            backRef = 0;
        }

        // add organization

        if (mContact.getCompany() != null
                && mContact.getCompany().length() > 0) {
            // The organization row is written only when a company is present, and title and
            // department are written only inside this row, so they are stored only together with a
            // company.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                            backRef)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, mContact.getCompany())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, mContact.getTitle())
                    .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, mContact.getDepartment())
                    .build());
        }

        // The nickname is stored with type 0 (custom) and the nickname text repeated as its label.
        if (mContact.getNickname() != null && mContact.getNickname().length() > 0) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID,
                            backRef)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, mContact.getNickname())
                    .withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, 0)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.LABEL, mContact.getNickname())
                    .build());
        }

        // add name
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        backRef)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, mContact.getFirstName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, mContact.getLastName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, mContact.getMiddleName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, mContact.getPrefix())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, mContact.getSuffix())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, mContact.getPhoneticGivenName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, mContact.getPhoneticFamilyName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, mContact.getPhoneticMiddleName())
                .build());

        // add note
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        backRef)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, mContact.getNote())
                .build());
        // add birthday, preferring the stored epoch seconds over the formatted date
        String birthdayValue = mContact.getBirthdayTimestamp();
        // Prefers the stored epoch-seconds timestamp: a value such as "86400" becomes 86400000 ms
        // and is formatted as yyyy-MM-dd in the device's default time zone. An empty or missing
        // timestamp leaves birthdayFriendly null and moves on to the fallback below.
        String birthdayFriendly = null;
        if (birthdayValue != null && birthdayValue.length() > 0) {
            String numericValue = birthdayValue;
            try {
                // A non-numeric timestamp throws NumberFormatException, which the catch turns into
                // a null result so the formatted date is tried instead.
                long timeValue = Long.parseLong(numericValue);
                long timeMilli = timeValue * 1000;
                Date date = new Date(timeMilli);
                SimpleDateFormat birthdayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                birthdayFriendly = birthdayDateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                birthdayFriendly = null;
            }
        } else {
            birthdayFriendly = null;
        }
        // Fallback reformats birthdayDate from "MM-dd-yyyy HH:mm:ss zzz", the pattern both loaders
        // write, into yyyy-MM-dd. If parsing fails, the text is kept unchanged, and it stays null
        // if birthdayDate was null.
        if (birthdayFriendly == null) {
            birthdayFriendly = mContact.getBirthdayDate();
            SimpleDateFormat dateFormatIn = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss zzz", Locale.US);
            try {
                Date date = dateFormatIn.parse(birthdayFriendly);
                SimpleDateFormat dateFormadOut = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                birthdayFriendly = dateFormadOut.format(date);
            } catch (Exception ignored) {
            }
        }
        // The birthday event row is inserted for every contact, even when the date worked out
        // above is null.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, backRef)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY)
                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, birthdayFriendly)
                .build());
        // other events
        for (int i = 0; i < mContact.getEvents().size(); i++) {
            // Event values must be epoch seconds, as both loaders store them: empty values are
            // skipped, and a non-numeric value throws in parseLong and is dropped by the catch
            // below. A trimmed label of "anniversary" or "other", ignoring case, maps to the
            // standard type, any other label becomes custom, and a null label becomes other. The
            // loaders' default labels for types 1 and 2 therefore map back to the same types,
            // while their "unknown" default becomes a custom event labelled "unknown".
            HashMap<String, String> good = mContact.getEvents().get(i);
            String label = good.get(Contact.LABEL_KEY);
            String value = good.get(Contact.VALUE_KEY);
            if (value != null && value.length() > 0) {
                String numericValue = value;
                try {
                    long timeValue = Long.parseLong(numericValue);
                    long timeMilli = timeValue * 1000;
                    Date date = new Date(timeMilli);
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String friendlyDate = dateFormatter.format(date);
                    int typeInt;
                    if (label != null) {
                        if (label.trim().equalsIgnoreCase("anniversary")) {
                            typeInt = CommonDataKinds.Event.TYPE_ANNIVERSARY;
                        } else if (label.trim().equalsIgnoreCase("other")) {
                            typeInt = CommonDataKinds.Event.TYPE_OTHER;
                        } else {
                            typeInt = CommonDataKinds.Event.TYPE_CUSTOM;
                        }
                    } else {
                        typeInt = CommonDataKinds.Event.TYPE_OTHER;
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, backRef)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, typeInt)
                            .withValue(ContactsContract.CommonDataKinds.Event.LABEL, label)
                            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, friendlyDate)
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // add phone numbers
        for (int i = 0; i < mContact.getPhones().size(); i++) {
            // The phone type comes from parsePhoneType, and LABEL is written only when that type
            // is 0 (TYPE_CUSTOM); standard types rely on the provider's own label.
            HashMap<String, String> good = mContact.getPhones().get(i);
            String label = good.get(Contact.LABEL_KEY);
            int type = parsePhoneType(label);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            backRef)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, good.get(Contact.VALUE_KEY))
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, (type == 0 ? good.get(Contact.LABEL_KEY) : null))
                    .build());
        }
        // add emails
        for (int i = 0; i < mContact.getEmails().size(); i++) {
            // Same scheme as phones: the address goes into DATA, and the label is kept only when
            // parseEmailType returns custom (0).
            HashMap<String, String> good = mContact.getEmails().get(i);
            String label = good.get(Contact.LABEL_KEY);
            int type = parseEmailType(label);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                            backRef)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, good.get(Contact.VALUE_KEY))
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL, (type == 0 ? good.get(Contact.LABEL_KEY) : null))
                    .build());
        }
        // add relations
        for (int i = 0; i < mContact.getRelations().size(); i++) {
            // parseRelationType returns 0 for an unmatched label or below API 11; in that case the
            // label text is stored as a custom relation label.
            HashMap<String, String> good = mContact.getRelations().get(i);
            String label = good.get(Contact.LABEL_KEY);
            int type = parseRelationType(label);
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(CommonDataKinds.Relation.RAW_CONTACT_ID,
                            backRef)
                    .withValue(Data.MIMETYPE, CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Relation.DATA, good.get(Contact.VALUE_KEY))
                    .withValue(CommonDataKinds.Relation.TYPE, type)
                    .withValue(CommonDataKinds.Relation.LABEL, (type == 0 ? good.get(Contact.LABEL_KEY) : null))
                    .build());
        }

        // add IM
        for (int i = 0; i < mContact.getIms().size(); i++) {
            // A -1 from parseImType marks a custom protocol, and only then does the label go into
            // CUSTOM_PROTOCOL; a matched protocol is stored by its code alone.
            HashMap<String, String> good = mContact.getIms().get(i);
            String label = good.get(Contact.LABEL_KEY);
            int type = parseImType(label);
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(CommonDataKinds.Im.RAW_CONTACT_ID,
                            backRef)
                    .withValue(Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Im.DATA, good.get(Contact.VALUE_KEY))
                    .withValue(CommonDataKinds.Im.PROTOCOL, type)
                    .withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, (type == -1 ? good.get(Contact.LABEL_KEY) : null))
                    .build());
        }

        // add websites
        for (int i = 0; i < mContact.getWebsites().size(); i++) {
            // Only URL and type are written; parseWebsiteType turns the label into a type code,
            // with unmatched labels becoming TYPE_OTHER.
            HashMap<String, String> good = mContact.getWebsites().get(i);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
                            backRef)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, good.get(Contact.VALUE_KEY))
                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE, parseWebsiteType(good.get(Contact.LABEL_KEY)))
                    .build());
        }

        // address
        for (int i = 0; i < mContact.getAddresses().size(); i++) {
            // Address.type holds label text, and it is stored as LABEL only when parsePostalType
            // returns custom (0). The formatted-address column is not written, so an address that
            // a loader filled from FORMATTED_ADDRESS into street is written back as its street.
            Address address = mContact.getAddresses().get(i);
            int type = parsePostalType(address.type);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                            backRef)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, (type == 0 ? address.type : null))
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.street)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.city)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.state)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.zip)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.country)
                    .build());
        }
    }

    /**
     * Builds and applies one batch for contact. On success it sets the contact's id to the new raw
     * contact id and, when photoPath is non-empty, writes the photo. Returns false when applying
     * the batch or parsing the new id throws, and true otherwise.
     */
    public static boolean insertContact(Contact contact, String photoPath) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        addContactOps(ops, contact);

        try {
            ContentProviderResult[] cpr = App.getContext().getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, ops);
            // The first result belongs to the raw contact insert because addContactOps added it
            // first to this empty list; its URI ends in the new id, so a path ending in
            // raw_contacts/42 yields 42.
            Uri uri = cpr[0].uri;
            String uriPath = uri.getPath();
            // Only a raw-contact URI is parsed. For any other path the id and photo steps are
            // skipped and true is still returned.
            if (uriPath.contains("raw_contacts") || uriPath.contains("raw_contact")) {
                String contactId = uri.getLastPathSegment();
                long id = Long.parseLong(contactId);
                contact.setId(id);
                if(photoPath != null && photoPath.length() > 0 ){
                    setContactPhoto(id,photoPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the file has at least one byte; File.length returns 0 for a path that
     * does not exist, so a missing file and an empty file both give false.
     */
    public static boolean fileExists(String path) {
        try {
            File f = new File(path);
            if (f.length() > 0) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Copies the image file's bytes into the raw contact's display-photo entry, and if that fails
     * stores a scaled bitmap as a Photo data row instead. contactId must be a raw contact id, as
     * insertContact passes it.
     */
    public static void setContactPhoto(long contactId, String imagePath){
        File temp = null;
        try {
            temp = new File(imagePath);
        } catch (Exception ignored) {
        }

        // A zero length, which is also what a missing file reports, ends the method before the
        // provider is touched.
        long size = temp.length();
        if(temp == null || size == 0 ){
            return;
        }

        // Builds the raw_contacts/<id>/display_photo URI, which is opened for read-write so the
        // full image can be streamed into the provider.
        Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);
        Uri outUri = Uri.withAppendedPath(rawContactUri,
                ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
        try {
            AssetFileDescriptor fd = App.getInstance().getContentResolver().openAssetFileDescriptor(outUri, "rw");
            OutputStream dest = fd.createOutputStream();
            InputStream inputStream = new FileInputStream(imagePath);
            // Copies in 1024-byte chunks; read returns -1 at the end of the file, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(buffer)) > 0) {
                dest.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            dest.close();
            fd.close();
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to storing a scaled thumbnail in the data table
            try {
                // The fallback decodes the file, scales it with BitmapUtils.scaleBitmap using 512
                // by 512, encodes it to bytes and inserts it as a Photo data row tied to the same
                // raw contact.
                Bitmap photo = BitmapFactory.decodeFile(imagePath);
                Bitmap photoScaled = BitmapUtils.scaleBitmap(photo, 512, 512, true);
                byte[] photoByte = BitmapUtils.toByteArray(photoScaled);
                ContentValues values = new ContentValues();
                values.put(Data.RAW_CONTACT_ID, contactId);
                values.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                values.put(CommonDataKinds.Photo.PHOTO, photoByte);
                App.getContext().getContentResolver().insert(Data.CONTENT_URI, values);
            } catch (Exception erz) {
                erz.printStackTrace();
            }
        }
    }

    /**
     * Files contact in contactsIndex under its six keys, creating any missing levels on the way
     * down. It is appended to the leaf unless the leaf already holds a contact for which isSameAs
     * is true. A null contact is ignored.
     */
    public void indexContact(Contact contact) {
        if (contact == null) {
            return;
        }
        // Null and empty fields both map to the same placeholder key, so a contact with no first
        // name and one whose first name is "" share a branch.
        String id = orPlaceholder(contact.getFirstName());
        String id2 = orPlaceholder(contact.getLastName());
        String id3 = orPlaceholder(contact.getBirthdayTimestamp());//birthday
        String id4 = orPlaceholder(contact.getCompany());// company
        String id5 = orPlaceholder(contact.getMiddleName());
        String id6 = orPlaceholder(contact.getTitle());
        if (contactsIndex == null) {
            contactsIndex = new HashMap<>();
        }
        ArrayList<Contact> matches = null;
        // Each else branch handles the first level that is missing: it builds the rest of the
        // chain down to a new empty leaf and attaches it where the walk stopped. For example, with
        // a known first and last name but a new birthday, it creates company, middle name and
        // title levels under the new birthday key, and matches becomes that new empty list.
        if (contactsIndex.containsKey(id)) {
            HashMap<String, HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>>> next = contactsIndex.get(id);
            if (next.containsKey(id2)) {
                HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>> next2 = next.get(id2);
                if (next2.containsKey(id3)) {
                    HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>> next3 = next2.get(id3);
                    if (next3.containsKey(id4)) {
                        HashMap<String, HashMap<String, ArrayList<Contact>>> next4 = next3.get(id4);
                        if (next4.containsKey(id5)) {
                            HashMap<String, ArrayList<Contact>> next5 = next4.get(id5);
                            if (next5.containsKey(id6)) {
                                matches = next5.get(id6);
                            } else {
                                matches = new ArrayList<>();
                                next5.put(id6, matches);
                            }
                        } else {
                            matches = new ArrayList<>();
                            HashMap<String, ArrayList<Contact>> nextz = new HashMap<>();
                            nextz.put(id6, matches);
                            next4.put(id5, nextz);
                        }
                    } else {
                        matches = new ArrayList<>();

                        HashMap<String, ArrayList<Contact>> nexty = new HashMap<>();
                        nexty.put(id6, matches);
                        HashMap<String, HashMap<String, ArrayList<Contact>>> nextx = new HashMap<>();
                        nextx.put(id5, nexty);

                        next3.put(id4, nextx);
                    }
                } else {
                    matches = new ArrayList<>();
                    HashMap<String, ArrayList<Contact>> nextd = new HashMap<>();
                    nextd.put(id6, matches);
                    HashMap<String, HashMap<String, ArrayList<Contact>>> nexte = new HashMap<>();
                    nexte.put(id5, nextd);
                    HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>> nextf = new HashMap<>();
                    nextf.put(id4, nexte);
                    next2.put(id3, nextf);
                }
            } else {
                matches = new ArrayList<>();
                HashMap<String, ArrayList<Contact>> dude = new HashMap<>();
                dude.put(id6, matches);
                HashMap<String, HashMap<String, ArrayList<Contact>>> cures = new HashMap<>();
                cures.put(id5, dude);
                HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>> was = new HashMap<>();
                was.put(id4, cures);
                HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>> wasz = new HashMap<>();
                wasz.put(id3, was);
                next.put(id2, wasz);
            }
        } else {
            matches = new ArrayList<>();
            HashMap<String, ArrayList<Contact>> dude = new HashMap<>();
            dude.put(id6, matches);
            HashMap<String, HashMap<String, ArrayList<Contact>>> cures = new HashMap<>();
            cures.put(id5, dude);
            HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>> was = new HashMap<>();
            was.put(id4, cures);
            HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>> wasz = new HashMap<>();
            wasz.put(id3, was);
            HashMap<String, HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>>> wasz2 = new HashMap<>();
            wasz2.put(id2, wasz);
            contactsIndex.put(id, wasz2);
        }
        // The whole leaf is scanned; if any entry isSameAs the new contact it is not added again,
        // and a freshly created leaf always receives it.
        int matchSize = matches.size();
        boolean dupe = false;
        for (int i = 0; i < matchSize; i++) {
            Contact contact2 = matches.get(i);
            if (contact2 != null && contact2.isSameAs(contact)) {
                dupe = true;
            }
        }
        if (!dupe) {
            matches.add(contact);
        }
    }

    /**
     * Removes, from every leaf, contacts whose id as a decimal string appears in toRemove; an
     * empty list returns before the counters change. Emptied leaves and branches stay in the
     * index. removedCount grows by the contacts actually removed and totalCount by the number of
     * ids requested.
     */
    public void removeContacts(ArrayList<String> toRemove) {
        if(toRemove.size() == 0){
            return;
        }
        int itemsRemoved = 0;
        if (contactsIndex != null) {
            for (String key : contactsIndex.keySet()) {
                if (contactsIndex.containsKey(key)) {
                    HashMap<String, HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>>> nextx = contactsIndex.get(key);
                    for (String key2 : nextx.keySet()) {
                        if (nextx.containsKey(key2)) {
                            HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>> next = nextx.get(key2);
                            for (String key3 : next.keySet()) {
                                if (next.containsKey(key3)) {
                                    HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>> next2 = next.get(key3);
                                    for (String key4 : next2.keySet()) {
                                        if (next2.containsKey(key4)) {
                                            HashMap<String, HashMap<String, ArrayList<Contact>>> next3 = next2.get(key4);
                                            for (String key5 : next3.keySet()) {
                                                if (next3.containsKey(key5)) {
                                                    HashMap<String, ArrayList<Contact>> next4 = next3.get(key5);
                                                    for (String key6 : next4.keySet()) {
                                                        if (next4.containsKey(key6)) {
                                                            ArrayList<Contact> previous = next4.get(key6);
                                                            for (int i = 0; i < previous.size(); i++) {
                                                                Contact contact = previous.get(i);
                                                                // The comparison is on String.valueOf(getId()), so
                                                                // requested ids must use the same plain decimal
                                                                // form. After a removal, i-- makes the loop revisit
                                                                // the position the next element shifted into: with
                                                                // leaf [A, B] and both removed, A goes at i = 0, i
                                                                // drops to -1 and returns to 0, and B is then
                                                                // removed from position 0.
                                                                if (toRemove.contains(String.valueOf(contact.getId()))) {
                                                                    previous.remove(contact);
                                                                    itemsRemoved++;
                                                                    i--;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        removedCount += itemsRemoved;
        totalCount += toRemove.size();
    }

    /**
     * Size of the last loaded id list, including any repeated ids that loadContacts adds.
     */
    public int getContactCount() {
        return contactIds.size();
    }

    /**
     * Builds one Contact from the entity rows of raw contact sourceId, one row per Data entry,
     * choosing a branch by MIME type. Phones, emails, websites, relations and IMs with the same
     * value and label are kept once. blacklist holds ids as strings, and a blacklisted raw contact
     * comes back with only its id set; with no rows at all the Contact is returned empty. Given
     * names are also recorded in idsByName.
     */
    public Contact loadContact(Long sourceId, ArrayList<String> blacklist) {
        Contact contact = new Contact();
        Uri rawContactsUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, sourceId);
        Uri entityUri = Uri.withAppendedPath(rawContactsUri,
                ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY);
        // Projection order matters: 0 is the source id, 1 the data id, 2 the MIME type and 3 to 12
        // are DATA1 to DATA10. Every getString and getInt index below relies on this order.
        Cursor cur = App.getInstance().getContentResolver().query(entityUri,
                new String[]{
                        ContactsContract.RawContacts.SOURCE_ID,
                        ContactsContract.RawContacts.Entity.DATA_ID,
                        ContactsContract.RawContacts.Entity.MIMETYPE,
                        ContactsContract.RawContacts.Entity.DATA1,
                        ContactsContract.RawContacts.Entity.DATA2,
                        ContactsContract.RawContacts.Entity.DATA3,
                        ContactsContract.RawContacts.Entity.DATA4,
                        ContactsContract.RawContacts.Entity.DATA5,
                        ContactsContract.RawContacts.Entity.DATA6,
                        ContactsContract.RawContacts.Entity.DATA7,
                        ContactsContract.RawContacts.Entity.DATA8,
                        ContactsContract.RawContacts.Entity.DATA9,
                        ContactsContract.RawContacts.Entity.DATA10
                },
                null, null, null);
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                cur.getString(0);
                // The entity view returns one row with a null DATA_ID for a raw contact that has
                // no data rows, and that row is skipped.
                if (cur.isNull(1)) {
                    continue;
                }
                String mim = cur.getString(2);
                String data1 = cur.getString(3);
                String data2 = cur.getString(4);
                String data3 = cur.getString(5);
                String data4 = cur.getString(6);
                String data5 = cur.getString(7);
                String data6 = cur.getString(8);
                String data7 = cur.getString(9);
                String data8 = cur.getString(10);
                String data9 = cur.getString(11);
                String data10 = cur.getString(12);
                contact.setId(sourceId);
                contact.setIdString(String.valueOf(sourceId));
                // The blacklist test runs after the id is set and is repeated on every row, so a
                // blacklisted contact keeps its id but gains no data.
                if (blacklist != null && blacklist.contains(String.valueOf(contact.getId()))) {
                    continue;
                }
                String value = "";
                mim = mim == null ? "" : mim;
                // Name columns: DATA2 given, DATA3 family, DATA4 prefix, DATA5 middle, DATA6
                // suffix, and DATA7 to DATA9 phonetic given, middle and family.
                if (mim.equals("vnd.android.cursor.item/name")) {
                    String fName = data2 == null ? "" : data2;
                    contact.setFirstName(fName);
                    if (!TextUtils.isEmpty(fName)) {
                        ArrayList<Long> names = idsByName.get(fName);
                        if (names == null) {
                            names = new ArrayList<>();
                            idsByName.put(fName, names);
                        }
                        if (!names.contains(sourceId)) {
                            names.add(sourceId);
                        }
                    }
                    contact.setMiddleName(data5 == null ? "" : data5);
                    contact.setLastName(data3 == null ? "" : data3);
                    contact.setPrefix(data4 == null ? "" : data4);
                    contact.setSuffix(data6 == null ? "" : data6);
                    contact.setPhoneticGivenName(data7 == null ? "" : data7);
                    contact.setPhoneticMiddleName(data8 == null ? "" : data8);
                    contact.setPhoneticFamilyName(data9 == null ? "" : data9);
                    continue;
                } else if (mim.equals("vnd.android.cursor.item/nickname")) {
                    // Nickname text comes from DATA1.
                    contact.setNickname(data1 == null ? "" : data1);
                    continue;
                } else if (mim.equals("vnd.android.cursor.item/organization")) {
                    // Organization columns: DATA1 company, DATA4 title and DATA5 department.
                    contact.setCompany(data1 == null ? "" : data1);
                    contact.setTitle(data4 == null ? "" : data4);
                    contact.setDepartment(data5 == null ? "" : data5);
                    continue;
                } else if (mim.equals("vnd.android.cursor.item/contact_event")) {
                    // parsed dates are shifted by five hours and kept as epoch seconds
                    int buildDateType = cur.getInt(4);
                    // For events, index 4 (DATA2) holds the type and DATA1 the start date; a null
                    // date becomes "" and skips parsing.
                    String dateStr = data1 == null ? "" : data1;
                    // For a birthday, the parsed date is moved forward five hours and kept as
                    // epoch seconds, and birthdayDate is rewritten in "MM-dd-yyyy HH:mm:ss zzz"
                    // for addContactOps' fallback. If parsing gives 1000000 ms, adding 18000000 ms
                    // gives 19000000 ms and the timestamp "19000". A date parsed as local midnight
                    // becomes 05:00 the same day, so formatting it back to yyyy-MM-dd in the same
                    // zone gives the same day. Unparsable text stays as the date, with an empty
                    // timestamp.
                    if (buildDateType == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                        if (dateStr.length() > 0) {
                            try {
                                Date date = null;
                                boolean parsed = false;
                                for (SimpleDateFormat format : dateFormats) {
                                    try {
                                        date = format.parse(dateStr);
                                        parsed = true;
                                    } catch (ParseException ignored) {
                                        continue;
                                    }
                                    break;
                                }
                                if (date != null && parsed) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    cal.add(Calendar.HOUR_OF_DAY, 5);
                                    date = cal.getTime();
                                    value = date.getTime() / 1000 + "";
                                    dateStr = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss zzz", Locale.US).format(date);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        contact.setBirthdayDate(dateStr);
                        contact.setBirthdayTimestamp(value);
                        continue;
                    }
                    // Other events get the same five-hour shift but keep only epoch seconds. An
                    // unparsable date leaves the value empty, and addContactOps skips an event
                    // with an empty value.
                    if (dateStr.length() > 0) {
                        try {
                            Date date = null;
                            boolean parsed = false;
                            for (SimpleDateFormat format : dateFormats) {
                                try {
                                    date = format.parse(dateStr);
                                    parsed = true;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                break;
                            }
                            if (date != null && parsed) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                cal.add(Calendar.HOUR_OF_DAY, 5);
                                value = cal.getTime().getTime() / 1000 + "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // DATA3 is the event's custom label. When it is null the label defaults by
                    // type: 1 gives "anniversary", 2 gives "other" and anything else gives
                    // "unknown", which addContactOps maps back to anniversary, other and custom.
                    String currentDate = data3;
                    if (currentDate == null) {
                        if (buildDateType == 1) {
                            currentDate = "anniversary";
                        } else if (buildDateType == 2) {
                            currentDate = "other";
                        } else {
                            currentDate = "unknown";
                        }
                    }
                    HashMap<String, String> miniMap = new HashMap<>();
                    miniMap.put(Contact.LABEL_KEY, currentDate);
                    miniMap.put(Contact.VALUE_KEY, value);
                    contact.getEvents().add(miniMap);
                    continue;
                } else if (mim.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                    contact.setNote(data1 == null ? "" : data1);
                    continue;
                } else if (mim.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                    // The website type in DATA2 becomes display text through websiteLabel and the
                    // URL comes from DATA1. HashMap equality compares entries, so an identical URL
                    // and label pair is added only once.
                    String website = websiteLabel(cur.getInt(4));
                    website = website == null ? "" : website;
                    String url = data1 == null ? "" : data1;
                    HashMap<String, String> hm = new HashMap<>(1);
                    hm.put(Contact.VALUE_KEY, url);
                    hm.put(Contact.LABEL_KEY, website);
                    if(!contact.getWebsites().contains(hm)){
                        contact.getWebsites().add(hm);
                    }
                    continue;
                } else if (mim.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                    // Postal columns: the label is DATA3 if present, otherwise the localized type
                    // label; street is DATA4, city DATA7, region DATA8, postcode DATA9 and country
                    // DATA10. When all five of these are empty, the formatted address in DATA1 is
                    // put into street.
                    int postalType = cur.getInt(4);
                    String typeName = String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                            postalType, ""));
                    String label = data3 != null ? data3 : typeName == null ? "" : typeName;
                    String street = data4 == null ? "" : data4;
                    String city = data7 == null ? "" : data7;
                    String state = data8 == null ? "" : data8;
                    String zip = data9 == null ? "" : data9;
                    String country = data10 == null ? "" : data10;
                    if (street.length() == 0 && city.length() == 0 && state.length() == 0 && zip.length() == 0 && country.length() == 0) {
                        String formatted = data1;
                        if (formatted != null) {
                            street = formatted;
                        }
                        if (street == null) {
                            street = "";
                        }
                    }
                    Address addressStruct = new Address(label, street, city, state, zip, country, "");
                    contact.getAddresses().add(addressStruct);
                    continue;
                } else if (mim.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    // DATA1 is the number, DATA2 the type and DATA3 the custom label. A missing
                    // label falls back to the localized type name, which parsePhoneType later maps
                    // back to the type code.
                    ArrayList<HashMap<String, String>> phones = contact.getPhones();
                    int type = cur.getInt(4);
                    String typeName = String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                            type, ""));
                    String label = data3 == null ? typeName : data3;
                    HashMap<String, String> item = new HashMap<>(1);
                    item.put(Contact.VALUE_KEY, data1);
                    item.put(Contact.LABEL_KEY, label);
                    if(!phones.contains(item)){
                        phones.add(item);
                    }
                    continue;
                } else if (mim.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    ArrayList<HashMap<String, String>> emails = contact.getEmails();
                    int type = cur.getInt(4);
                    String typeName = String.valueOf(ContactsContract.CommonDataKinds.Email.getTypeLabel(App.getContext().getResources(),
                            type, ""));
                    String label = data3 == null ? typeName : data3;
                    HashMap<String,String> item = new HashMap<>(1);
                    item.put(Contact.VALUE_KEY, data1);
                    item.put(Contact.LABEL_KEY, label);
                    if(!emails.contains(item)){
                        emails.add(item);
                    }
                    continue;
                } else if (mim.equals(CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                    // DATA1 is the related name and DATA3 the custom label. Without one, the label
                    // is the localized relation type name from DATA2, or "OTHER" below API 11.
                    ArrayList<HashMap<String, String>> relations = contact.getRelations();
                    int type = cur.getInt(4);
                    String label = data3;
                    if (label == null) {
                        if (Build.VERSION.SDK_INT >= 11) {
                            label = String.valueOf(ContactsContract.CommonDataKinds.Relation.getTypeLabel(App.getContext().getResources(),
                                    type, ""));
                        } else {
                            label = "OTHER";
                        }
                    }
                    HashMap<String, String> item = new HashMap<>(1);
                    item.put(Contact.VALUE_KEY, data1);
                    item.put(Contact.LABEL_KEY, label);
                    if(!relations.contains(item)) {
                        relations.add(item);
                    }
                    continue;
                } else if (mim.equals(CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                    // The protocol is read from DATA5 (index 7), and a non-null custom protocol in
                    // DATA6 replaces the localized protocol name; this matches parseImType
                    // returning -1 for such labels on insert.
                    ArrayList<HashMap<String, String>> ims = contact.getIms();
                    int protocol = cur.getInt(7);
                    String web = String.valueOf(ContactsContract.CommonDataKinds.Im.getProtocolLabel(App.getContext().getResources(),
                            protocol, ""));
                    if (data6 != null) {
                        web = data6;
                    }
                    HashMap<String, String> item = new HashMap<>(1);
                    item.put(Contact.VALUE_KEY, data1);
                    item.put(Contact.LABEL_KEY, web);
                    if(!ims.contains(item)){
                        ims.add(item);
                    }
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
        return contact;
    }

    /**
     * Maps null or "" to one fixed marker so that index keys are never null or empty and both
     * cases fall into the same branch.
     */
    public final String orPlaceholder(String str) {
        if (TextUtils.isEmpty(str)) {
            return "__EMPTY_VALUE__";
        }
        return str;
    }

    /**
     * Returns -1 for an index at or past the end of the list; a negative index is passed to
     * ArrayList.get, which throws IndexOutOfBoundsException.
     */
    public Long getContactId(int contactIndex) {

        if (contactIndex >= contactIds.size()) {
            return -1l;
        }
        return contactIds.get(contactIndex);
    }

    /**
     * Resets ids, contacts and names, then collects raw contact row ids (the _id column of
     * RawContacts) in provider order. A contactLimit of 0 means no limit, and a limit of 3 stops
     * after three ids. These ids are what loadContact expects. Unlike loadContacts, it leaves
     * contactsIndex and loadedIds untouched. An exception is printed and keeps whatever ids were
     * already added.
     */
    public void loadContactIds(int contactLimit) {
        contactIds.clear();
        contactsById.clear();
        idsByName.clear();
        contactIdsByAccount = new HashMap<>();
        ContentResolver resolver;
        Cursor cur = null;

        try {
            resolver = App.getInstance().getContentResolver();
            cur = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                int count = 0;

                // moveToNext is evaluated before the limit test, so the loop also ends cleanly
                // when the cursor runs out before the limit is reached.
                while (cur.moveToNext() && (count < contactLimit||contactLimit==0)){
                    long rowId = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    contactIds.add(rowId);
                    count++;
                }
            }
            if (cur != null) cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a website type into display text: fixed English words for home page, blog, profile and
     * FTP, localized postal labels for home and work, and the localized postal "other" label for
     * every remaining code, custom included. parseWebsiteType reverses this, and the "other" text,
     * which it does not list, still ends as TYPE_OTHER.
     */
    public String websiteLabel(int type) {
        if (type == Website.TYPE_HOMEPAGE) {
            return "Home Page";
        } else if (type == Website.TYPE_BLOG) {
            return "Blog";
        } else if (type == Website.TYPE_PROFILE) {
            return "Profile";
        } else if (type == Website.TYPE_HOME) {
            return String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                    StructuredPostal.TYPE_HOME, ""));
        } else if (type == Website.TYPE_WORK) {
            return String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                    StructuredPostal.TYPE_WORK, ""));
        } else if (type == Website.TYPE_FTP) {
            return "FTP";
        } else {
            return String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                    StructuredPostal.TYPE_OTHER, ""));
        }
    }

    /**
     * Opens the photo stream of the aggregate contact with this contact's id, which is the kind of
     * id loadContacts sets, and decodes it. Returns null when the contact has no photo or an
     * IOException occurs.
     */
    public Bitmap loadContactPhoto(Contact contact) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(App.getContext().getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contact.getId())));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Works in three phases: collect contact ids, either from every raw contact or only from the
     * selected accounts; trim them to the limit; then read every Data row of eleven MIME types,
     * sorted by contact id, building and indexing contacts as it goes. It clears ids,
     * contactsById, idsByName and loadedIds first. contactsIndex is cleared only on the retry
     * path, so entries from an earlier load remain unless reset is called.
     */
    public void loadContacts(int contactLimitParam, boolean includeAllParam, ArrayList<String> blacklist) {
        contactIds.clear();
        contactsById.clear();
        idsByName.clear();
        loadedIds.clear();
        contactIdsByAccount = new HashMap<>();
        ContentResolver resolver;
        Cursor cur = null;

        if (includeAllParam == false) {
            // A null selection falls back to reading every raw contact, the same as includeAll.
            ArrayList<String> accountPairs = App.getInstance().accountFilter.getSelectedAccounts();

            try {
                if (accountPairs == null) {
                    resolver = App.getInstance().getContentResolver();
                    cur = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
                    if (cur != null && cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            // Reads each raw contact's CONTACT_ID and skips ids of 0 or less.
                            // Several raw contacts of one person add the same aggregate id more
                            // than once.
                            Long rowId = cur.getLong(cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                            if (rowId > 0) {
                                contactIds.add(rowId);
                            }

                        }
                    }
                    if (cur != null) cur.close();
                } else {
                    for (int i = 0; i < accountPairs.size(); i++) {
                        String pair = accountPairs.get(i);
                        // Only the text before the first hyphen is used: for "Local-x" that is
                        // "Local", which selects raw contacts with a null account name. Any other
                        // value is compared with ACCOUNT_NAME through a bound argument.
                        String[] pairz = pair.split("-");
                        String accountType = pairz[0];
                        if (accountType.equals("Local")) {

                            resolver = App.getInstance().getContentResolver();
                            cur = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                                    new String[]{ContactsContract.RawContacts.CONTACT_ID},
                                    ContactsContract.RawContacts.ACCOUNT_NAME + " IS NULL",
                                    null, null);
                        } else {


                            resolver = App.getInstance().getContentResolver();
                            cur = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                                    new String[]{ContactsContract.RawContacts.CONTACT_ID},
                                    ContactsContract.RawContacts.ACCOUNT_NAME + "= ?",
                                    new String[]{accountType}, null);
                        }

                        if (cur != null && cur.getCount() > 0) {

                            ArrayList<Long> contactIdPack = new ArrayList<>();
                            while (cur.moveToNext()) {
                                Long rowId = cur.getLong(cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                                if (rowId > 0) {
                                    contactIds.add(rowId);
                                    contactIdPack.add(rowId);
                                }
                                // The same list object is put under the account key on every row,
                                // so after the loop the entry holds all of that account's ids.
                                contactIdsByAccount.put(accountType, contactIdPack);
                            }
                        }
                        if (cur != null) cur.close();
                    }
                }
            } catch (Exception e) {
                // Any failure is printed, shown as a short toast and logged through
                // permissionStore with its message; ids collected before the failure are kept.
                e.printStackTrace();
                Toast.makeText(App.getContext(), "Exception through",
                        Toast.LENGTH_SHORT).show();
                App.getInstance().permissionStore.log("Load Contact with Account => " + e.getMessage().toString());
            }

        } else {

            try {
                resolver = App.getInstance().getContentResolver();
                cur = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
                if (cur != null && cur.getCount() > 0) {


                    while (cur.moveToNext()) {
                        long rowId = cur.getLong(cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                        if (rowId > 0) {
                            contactIds.add(rowId);
                        }
                    }
                }
                if (cur != null) cur.close();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();

            }

        }

        // Trims from the end, so with 5 ids and a limit of 2 the first two in query order remain,
        // while 0 or a negative limit keeps all. Because ids can repeat, the limit counts raw
        // contacts, and both kept entries can belong to one person.
        if (contactLimitParam > 0) {
            while (contactIds.size() > contactLimitParam) {
                contactIds.remove(contactIds.size() - 1);
            }
        }

        // Rows are sorted by contact id so that one contact's rows arrive together. The eleven
        // MIME types in the selection match the eleven branches below.
        String sortByName = ContactsContract.Data.CONTACT_ID + " ASC";
        Cursor cursor = App.getInstance().getContentResolver().query(Data.CONTENT_URI, null,
                Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? OR " +
                        Data.MIMETYPE + " = ? ",
                new String[]{
                        CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Relation.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Im.CONTENT_ITEM_TYPE
                },
                sortByName);

        // The stopwatch is restarted before and paused after each indexContact call, and its
        // elapsed value is reported once the walk ends.
        Stopwatch sw = Stopwatch.create();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String idContactString = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        Long idContact = Long.parseLong(idContactString);
                        // contactIds is a list, so this test scans it for every row.
                        if (!contactIds.contains(idContact)) {
                            continue;
                        }
                        Contact contact = contactsById.get(idContactString);

                        // The first row for an id creates the contact with empty email, phone,
                        // website and address lists and caches it in contactsById, where later
                        // rows of the same id find it.
                        if (contact == null) {
                            contact = new Contact();
                            contact.setId(Long.valueOf(idContactString));
                            contact.setIdString(String.valueOf(idContactString));

                            contact.setEmails(new ArrayList<>());
                            contact.setPhones(new ArrayList<>());
                            contact.setWebsites(new ArrayList<>());
                            contact.setAddresses(new ArrayList<>());

                            contactsById.put(idContactString, contact);
                        }

                        // The blacklist is checked after the contact has been created, so
                        // blacklisted contacts are still present in contactsById, but without
                        // data, and are never indexed.
                        if (blacklist != null && blacklist.contains(String.valueOf(contact.getId()))) {
                            continue;
                        }

                        String mimetype = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
                        mimetype = mimetype == null ? "" : mimetype;
                        // Each branch copies that kind's columns, turning null text into "" for
                        // scalar fields, in the same way as loadContact's entity branches.
                        if (mimetype.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                            cursor.getString(cursor.getColumnIndex("display_name"));
                            String given = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                            given = given == null ? "" : given;
                            contact.setFirstName(given);
                            if (!TextUtils.isEmpty(given)) {
                                ArrayList<Long> names = idsByName.get(given);
                                if (names == null) {
                                    names = new ArrayList<>();
                                    idsByName.put(given, names);
                                }
                                if (!names.contains(idContact)) {
                                    names.add(idContact);
                                }
                            }

                            String mid = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
                            contact.setMiddleName(mid == null ? "" : mid);
                            String fam = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
                            contact.setLastName(fam == null ? "" : fam);
                            String pref = cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
                            contact.setPrefix(pref == null ? "" : pref);
                            String suffixTemp = cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));
                            contact.setSuffix(suffixTemp == null ? "" : suffixTemp);
                            String phoneticGiven = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME));
                            contact.setPhoneticGivenName(phoneticGiven == null ? "" : phoneticGiven);
                            String phoneticMid = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME));
                            contact.setPhoneticMiddleName(phoneticMid == null ? "" : phoneticMid);
                            String phoneticFam = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME));
                            contact.setPhoneticFamilyName(phoneticFam == null ? "" : phoneticFam);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                            String temp = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Nickname.NAME));
                            temp = temp == null ? "" : temp;
                            contact.setNickname(temp);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            // Company, title and department are each read from the Organization
                            // columns with null turned into "".
                            String temp = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
                            String org = temp = temp == null ? "" : temp;

                            contact.setCompany(org);
                            temp = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
                            String title = temp = temp == null ? "" : temp;
                            contact.setTitle(title);
                            temp = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
                            String department = temp = temp == null ? "" : temp;
                            contact.setDepartment(department);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                            // parsed dates are shifted by five hours and kept as epoch seconds
                            int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
                            // Events follow loadContact's rule: parsed dates are moved forward
                            // five hours and stored as epoch seconds, and for birthdays the date
                            // text is rewritten in "MM-dd-yyyy HH:mm:ss zzz".
                            String value = "";

                            // A birthday fills the contact's birthday fields instead of adding an
                            // entry to the events list, so a later birthday row for the same
                            // contact overwrites an earlier one.
                            if (type == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                String temp = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
                                String dateStr = temp = temp == null ? "" : temp;
                                if (dateStr.length() > 0) {
                                    try {
                                        Date date = null;
                                        boolean parsed = false;
                                        for (SimpleDateFormat format : dateFormats) {
                                            try {
                                                date = format.parse(dateStr);
                                                parsed = true;
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                continue;
                                            }
                                            break;
                                        }
                                        if (date != null && parsed) {
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(date);
                                            cal.add(Calendar.HOUR_OF_DAY, 5);
                                            date = cal.getTime();
                                            value = date.getTime() / 1000 + "";
                                            dateStr = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss zzz", Locale.US).format(date);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                contact.setBirthdayDate(dateStr);
                                contact.setBirthdayTimestamp(value);

                            } else {
                                String temp = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
                                String dateStr = temp = temp == null ? "" : temp;
                                // An unparsable or empty date leaves value as "", and
                                // addContactOps skips an event with an empty value.
                                if (dateStr.length() > 0) {
                                    try {
                                        Date date = null;
                                        boolean parsed = false;
                                        for (SimpleDateFormat format : dateFormats) {
                                            try {
                                                date = format.parse(dateStr);
                                                parsed = true;
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                continue;
                                            }
                                            break;
                                        }
                                        if (date != null && parsed) {
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(date);
                                            cal.add(Calendar.HOUR_OF_DAY, 5);
                                            value = cal.getTime().getTime() / 1000 + "";
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                // A null label defaults by type: 1 gives "anniversary", 2 gives
                                // "other" and anything else gives "unknown".
                                String currentDate = cursor.getString(cursor.getColumnIndex(Event.LABEL));
                                if (currentDate == null) {
                                    if (type == 1) {
                                        currentDate = "anniversary";
                                    } else if (type == 2) {
                                        currentDate = "other";
                                    } else {
                                        currentDate = "unknown";
                                    }
                                }
                                HashMap<String, String> miniMap = new HashMap<>();
                                miniMap.put(Contact.LABEL_KEY, currentDate);
                                miniMap.put(Contact.VALUE_KEY, value);
                                contact.getEvents().add(miniMap);
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                            String temp = cursor.getString(cursor.getColumnIndex(Note.NOTE));
                            String noteFile = temp = temp == null ? "" : temp;
                            contact.setNote(noteFile);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                            // The type goes through websiteLabel, and a null URL becomes "". The
                            // pair is added only if an equal map is not already in the list.
                            int type = cursor.getInt(cursor.getColumnIndex(Website.TYPE));
                            String website = websiteLabel(type);
                            website = website == null ? "" : website;
                            String temp = cursor.getString(cursor.getColumnIndex(Website.URL));
                            String url = temp = temp == null ? "" : temp;


                            HashMap<String, String> hm = new HashMap<>(1);
                            hm.put(Contact.VALUE_KEY, url);
                            hm.put(Contact.LABEL_KEY, website);
                            if (!contact.getWebsites().contains(hm)) {
                                contact.getWebsites().add(hm);
                            }
                        } else if (mimetype.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                            // The custom label is used when present, otherwise the localized type
                            // name. When street, city, region, postcode and country are all empty,
                            // the formatted address goes into street.
                            String label = cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));
                            int type = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
                            String typeName = String.valueOf(
                                    ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(App.getContext().getResources(),
                                            type, ""));
                            if (label == null) {
                                label = typeName;
                            }
                            label = label == null ? "" : label;
                            String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                            street = street == null ? "" : street;
                            String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                            city = city == null ? "" : city;
                            String region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                            region = region == null ? "" : region;
                            String postCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                            postCode = postCode == null ? "" : postCode;
                            String country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
                            country = country == null ? "" : country;
                            if (street.length() == 0 && city.length() == 0 && region.length() == 0 && postCode.length() == 0 && country.length() == 0) {
                                String temp21 = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                                street = temp21 = temp21 == null ? "" : temp21;
                            }
                            Address addressObject = new Address(label, street, city, region, postCode, country, "");
                            contact.getAddresses().add(addressObject);
                        } else if (mimetype.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            ArrayList<HashMap<String, String>> phones = contact.getPhones();

                            // The custom LABEL is used when present, otherwise the localized type
                            // name; the number itself may be null and is stored as it is.
                            String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                            String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));


                            int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                            String typeName = String.valueOf(
                                    ContactsContract.CommonDataKinds.Phone.getTypeLabel(App.getContext().getResources(),
                                            type, ""));


                            if (label == null) {
                                label = typeName;
                            }


                            HashMap<String, String> phone = new HashMap<>(1);
                            phone.put(Contact.VALUE_KEY, phoneNumber);
                            phone.put(Contact.LABEL_KEY, label);
                            if (!phones.contains(phone)) {
                                phones.add(phone);
                            }
                        } else if (mimetype.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            ArrayList<HashMap<String, String>> emails = contact.getEmails();
                            // Same scheme as phones: the custom label or the localized type name,
                            // with identical address and label pairs kept once.
                            String emailLabel = cursor.getString(cursor.getColumnIndex(Email.LABEL));

                            String emailAddress = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
                            int type = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
                            String typeName = String.valueOf(
                                    ContactsContract.CommonDataKinds.Email.getTypeLabel(App.getContext().getResources(),
                                            type, ""));
                            if (emailLabel == null) {
                                emailLabel = typeName;
                            }
                            HashMap<String, String> emailHash = new HashMap<>(1);
                            emailHash.put(Contact.VALUE_KEY, emailAddress);
                            emailHash.put(Contact.LABEL_KEY, emailLabel);
                            if (!emails.contains(emailHash)) {
                                emails.add(emailHash);
                            }

                        } else if (mimetype.equals(CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                            ArrayList<HashMap<String, String>> relations = contact.getRelations();

                            // The relation's custom label or its localized type name; below API 11
                            // the fixed text "OTHER" is used instead.
                            String relationLabel = cursor.getString(cursor.getColumnIndex(Relation.LABEL));

                            String relationName = cursor.getString(cursor.getColumnIndex(Relation.NAME));

                            int type = cursor.getInt(cursor.getColumnIndex(Relation.TYPE));
                            if (relationLabel == null) {
                                if (Build.VERSION.SDK_INT >= 11) {
                                    relationLabel = String.valueOf(ContactsContract.CommonDataKinds.Relation.getTypeLabel(App.getContext().getResources(),
                                            type, ""));
                                } else {
                                    relationLabel = "OTHER";
                                }
                            }

                            HashMap<String, String> relationHash = new HashMap<>(1);
                            relationHash.put(Contact.VALUE_KEY, relationName);
                            relationHash.put(Contact.LABEL_KEY, relationLabel);
                            if (!relations.contains(relationHash)) {
                                relations.add(relationHash);
                            }
                        } else if (mimetype.equals(CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                            ArrayList<HashMap<String, String>> ims = contact.getIms();

                            // The custom protocol text is used when present, otherwise the
                            // localized name of the protocol code.
                            String imLabel = cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL));

                            String imData = cursor.getString(cursor.getColumnIndex(Im.DATA));
                            int type = cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL));
                            String typeName = String.valueOf(ContactsContract.CommonDataKinds.Im.getProtocolLabel(App.getContext().getResources(),
                                    type, ""));
                            if (imLabel == null) {
                                imLabel = typeName;
                            }
                            HashMap<String, String> imHash = new HashMap<>(1);
                            imHash.put(Contact.VALUE_KEY, imData);
                            imHash.put(Contact.LABEL_KEY, imLabel);
                            if (!ims.contains(imHash)) {
                                ims.add(imHash);
                            }
                        }

                        // Indexing runs after every accepted row, with whatever fields the contact
                        // has so far. A call made before the name row arrives can file the contact
                        // under placeholder keys, and later calls file it under its fuller keys,
                        // so one contact can sit in several leaves.
                        sw.restart();
                        indexContact(contact);
                        sw.pause();
                        // Counts the indexing call and hands the contact to logDuplicate with
                        // isIndex set.
                        duplicateMapCount++;
                        logDuplicate("duplicate_map " + duplicateMapCount, contact, true);
                    }
                }
            } catch (IllegalStateException exception) {
                // the cursor went stale: drop the index and load again
                exception.printStackTrace();
                // A stale cursor clears the index and reruns the whole load with the same
                // arguments. The nested call clears ids and contacts itself and closes its own
                // cursors, and this cursor is closed once it returns.
                if (contactsIndex != null) {
                    contactsIndex.clear();
                }
                this.loadContacts(contactLimitParam, includeAllParam, blacklist);
                exception.printStackTrace();
            } catch (Throwable throwable) {
                // Any other Throwable ends the walk, keeping the contacts built up to that row.
                throwable.printStackTrace();

            }
        }
        long interval = sw.getElapsed();
        // Reports the elapsed indexing time to ConnectionManager under the contacts category, even
        // when no rows were read.
        ConnectionManager.getInstance().recordStats(DataCategories.contactsCategory, 6, interval);

        if (cursor != null) {
            cursor.close();
        }


    }

    /**
     * Sets the app's contact load state to ST_NONE and empties ids, contacts, the account map, the
     * index and the name map; the counters and loadedIds are kept.
     */
    public void reset() {
        App.getInstance().contactLoadState = LoadState.ST_NONE;
        contactIds.clear();
        contactsById.clear();
        if (contactIdsByAccount != null) {
            contactIdsByAccount.clear();
        }
        if (contactsIndex != null) {
            contactsIndex.clear();
        }
        idsByName.clear();
    }

    /**
     * Keeps the first two ids in their original order, for example [5, 9, 3] becomes [5, 9]; a
     * list shorter than two is kept as it is.
     */
    public void retainFirstTwoIds() {
        ArrayList<Long> temp = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            if (contactIds.size() > 0) {
                temp.add(contactIds.get(0));
                contactIds.remove(0);
            }
        }
        contactIds.clear();
        contactIds.addAll(temp);
    }

    /**
     * Follows the same six keys as indexContact but creates nothing and never adds the contact. It
     * returns true only when the leaf holds an entry for which isSameAs is true; any missing level
     * gives false. Every miss is passed to logDuplicate and counted in duplicateCount.
     */
    public boolean isDuplicate(Contact contact) {
        String id = orPlaceholder(contact.getFirstName());
        String id2 = orPlaceholder(contact.getLastName());
        String id3 = orPlaceholder(contact.getBirthdayTimestamp());
        String id4 = orPlaceholder(contact.getCompany());
        String id5 = orPlaceholder(contact.getMiddleName());
        String id6 = orPlaceholder(contact.getTitle());

        boolean dupe = false;
        if (contactsIndex.containsKey(id)) {
            HashMap<String, HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>>> next = contactsIndex.get(id);
            if (next != null && next.containsKey(id2)) {
                HashMap<String, HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>>> next2 = next.get(id2);
                if (next2 != null && next2.containsKey(id3)) {
                    HashMap<String, HashMap<String, HashMap<String, ArrayList<Contact>>>> next3 = next2.get(id3);
                    if (next3 != null && next3.containsKey(id4)) {
                        HashMap<String, HashMap<String, ArrayList<Contact>>> next4 = next3.get(id4);
                        if (next4 != null && next4.containsKey(id5)) {
                            HashMap<String, ArrayList<Contact>> next5 = next4.get(id5);
                            if (next5 != null && next5.containsKey(id6)) {
                                ArrayList<Contact> matches = next5.get(id6);
                                if (matches != null) {
                                    int matchSize = matches.size();
                                    for (int i = 0; i < matchSize; i++) {
                                        Contact contact2 = matches.get(i);
                                        if (contact2 != null && contact2.isSameAs(contact)) {
                                            dupe = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The counter and the log call run only when no matching contact was found.
        if (!dupe) {
            logDuplicate("duplicate_found", contact, false);
            duplicateCount++;
        }
        return dupe;
    }

    public final void logDuplicate(String event, Contact contact, boolean isIndex) {
    }
}
