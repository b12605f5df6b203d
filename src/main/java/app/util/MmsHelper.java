package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppUtils;
import app.model.MmsMessage;
import com.zenvira.tellalix.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class MmsHelper {
    /**
     * Row ids collected by loadMessageIds, in cursor order; loadMessage and size index into this
     * list.
     */
    public ArrayList<String> messageIds = new ArrayList<String>();

    public static String conversationUriPrefix = "content://sms/conversations/";
    public static HashMap<Set<String>, Long> threadIdCache = new HashMap<>();

    public static void clearThreadCache(){threadIdCache.clear();}

    /**
     * Adds one "recipient" query parameter per address to the thread-id URI and returns the _id of
     * the first row, or -1 when the query yields no cursor or no rows.
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients) {
        Uri.Builder uriBuilder =
                Uri.parse("content://mms-sms/threadID").buildUpon();
        for (String recipient : recipients) {
            uriBuilder.appendQueryParameter("recipient", recipient);
        }

        Uri uri = uriBuilder.build();
        AppLog.logInfo("","getOrCreateThreadId uri: "+uri);
        // The cursor is closed in the finally block even when the first row is returned early.
        Cursor cursor = App.getContext().getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
        if(cursor != null){
            AppLog.logInfo("","getOrCreateThreadId cursor cnt: "+cursor.getCount());
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                } else {
                    AppLog.logWarning("","getOrCreateThreadId returned no rows!");
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns the number of MMS rows, capped at 2 when limited is true (5 rows gives 2). While
     * isMmsEnabled is false it returns 0 without querying.
     */
    public static long countMms(boolean limited){
        if(isMmsEnabled()){
            Uri uri = Uri.parse("content://mms/");
            ContentResolver resolver = App.getContext().getContentResolver();
            Cursor cursor = null;
            long cnt = 0;
            try {
                cursor = resolver.query(uri, new String[] { "_id"}, null, null, null);

                if(cursor != null){
                    cnt += cursor.getCount();
                    cursor.close();
                }

                if(limited && cnt > 2)
                    return 2;
                return cnt;
            }catch(Exception e) {
                // On an exception, the count gathered so far is returned, 0 if the query itself
                // threw; the isClosed checks keep the cursor from being closed twice.
                if (!(cursor == null || cursor.isClosed()))
                    cursor.close();
                return cnt;
            }finally {
                if(!(cursor == null || cursor.isClosed()))
                    cursor.close();

            }
        }
        return 0;
    }

    /**
     * Returns the re-serialised JSON of every element in input order, but only elements whose
     * fromJson reports media data are written to the provider.
     */
    public static ArrayList<String> insertMessages(JSONArray messages) {
        ArrayList<String> jsonStrs = new ArrayList<>();
        Log.v("MMSCount", "json array count = " + messages.length());
        for(int i = 0; i < messages.length(); i++) {
            String jsonStr = JsonUtils.getStringAt(messages, i);
            MmsMessage msg = new MmsMessage();
            boolean hasMediaData = msg.fromJson(jsonStr);
            jsonStrs.add(msg.toJson());

            if(hasMediaData) {
                byte [] data = null;
                // An empty or missing mediaData string leaves data null, and that null is passed
                // on to insertMessage.
                if (!TextUtils.isEmpty(msg.mediaData))
                    data = StringToBytes.toBytes(msg.mediaData);

                insertMessage(msg, data);
            }
        }
        return jsonStrs;
    }

    /**
     * Returns false for a null message or when the message row cannot be inserted; otherwise true,
     * whatever happens to its parts.
     */
    public static boolean insertMessage(MmsMessage m,byte[] data){
        if(m == null)
            return false;

        Set<String> recipients = new HashSet<String>();
        // Only the single address of the message forms the recipient set used for the thread
        // lookup.
        recipients.add(m.address);

        long threadId = getOrCreateThreadId(App.getContext(), recipients);

        AppLog.logInfo(">>>>>>>", "Thread ID is " + threadId);

        ContentValues values = new ContentValues();

        // When no thread id is found, thread_id is left out of the row rather than stored as -1.
        if(threadId != -1)
            values.put("thread_id", threadId);
        values.put("date", m.date);
        values.put("read", m.read);
        values.put("sub", m.subject);
        values.put("msg_box", m.messageBox);
        values.put("sub_cs", m.subjectCharset);
        values.put("ct_t", m.contentType);
        values.put("exp", m.expiry);
        values.put("m_cls", m.messageClass);
        values.put("m_type", m.messageType);
        values.put("v", m.version);
        values.put("pri", m.priority);
        values.put("tr_id", m.transactionId);
        values.put("resp_st", m.responseStatus);

        Uri uri = App.getContext().getContentResolver().insert(Uri.parse("content://mms/"), values);

        if(uri == null)
            return false;

        // The new row's id is the last segment of the returned URI, and every part row below is
        // linked to it through "mid".
        String mid = uri.getLastPathSegment().trim();
        Uri partUri;

        for(int i=0;i<m.parts.size();i++){
            MmsMessage.MmsPart p = m.parts.get(i);

            values = new ContentValues();

            values.put("mid", mid);
            values.put("seq",p.seq);
            values.put("ct", p.contentType);
            values.put("cid", p.contentId);
            // An empty file name falls back to the part's content location.
            values.put("fn", p.fileName.length()>0?p.fileName:p.contentLocation);
            // Only text and SMIL parts store their _data, text and name values in the row itself;
            // any other part gets its content through the output stream below.
            if(p.contentType.equals("text/plain")||p.contentType.equals("application/smil")){
                if(p.data!=null && p.data.length()>0)
                    values.put("_data", p.data);
                if(p.text!=null && p.text.length()>0)
                    values.put("text", p.text);
                if(p.name!=null && p.name.length()>0)
                    values.put("name", p.name);
            }
            uri = Uri.parse("content://mms/"+mid+"/part");
            partUri = App.getContext().getContentResolver().insert(uri, values);

            if(partUri!=null){
                AppLog.logInfo(">>>>>>>", "Part uri is "+partUri.toString());
                OutputStream os = null;
                try {
                    os = App.getContext().getContentResolver().openOutputStream(partUri);
                    // The media blob belongs to the media part; text and SMIL carry their own.
                    if(os !=null && !p.contentType.equals("text/plain") && !p.contentType.equals("application/smil")) {
                        // The single data array passed in is written to each non-text, non-SMIL
                        // part; a null array makes write throw, which the catch below only logs.
                        os.write(data);
                        Log.v("MMSIssueSuccessful", "part uri = " + partUri.toString());
                    }
                }catch(Exception ex) {
                        Log.v("MMSIssueException", "part uri = " + partUri.toString());
                        Log.v("MMSIssueException", "Exception = " + ex.getMessage());

                    ex.printStackTrace();
                }finally{
                    // The stream is closed whether or not the write succeeded, and a failure to
                    // close is only logged.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        // Insert the text parts a second time
        for(int i=0;i<m.parts.size();i++){
            MmsMessage.MmsPart p = m.parts.get(i);
            // Only text/plain parts get this extra row; SMIL and media parts are skipped.
            if(!p.contentType.equals("text/plain"))
                continue;

            values = new ContentValues();

            values.put("mid", mid);
            values.put("seq",p.seq);
            values.put("ct", p.contentType);
            values.put("cid", p.contentId);
            values.put("fn", p.fileName.length()>0?p.fileName:p.contentLocation);

            uri = Uri.parse("content://mms/"+mid+"/part");
            partUri = App.getContext().getContentResolver().insert(uri, values);

            if(partUri!=null){
                AppLog.logWarning(">>>>>>>", "Part uri is "+partUri.toString());
                OutputStream os = null;
                try {
                    // A null stream or a failed write is caught below and only logged. This row's
                    // stream holds the part's text.
                    os = App.getContext().getContentResolver().openOutputStream(partUri);
                    os.write(p.text.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The result does not reflect whether any part insert or stream write succeeded.
        return true;
    }

    public int size(){
        return messageIds.size();
    }

    /**
     * Rebuilds the message at index in messageIds from its provider row, its address rows and its
     * part rows. Returns null for an out-of-range index, while MMS is disabled, or when no row has
     * that id.
     */
    public MmsMessage loadMessage(int index) {
        if(index<0 || index>=messageIds.size()||!isMmsEnabled())
            return null;

        String id = messageIds.get(index);

        Uri uri = Uri.parse("content://mms/");
        ContentResolver resolver = App.getContext().getContentResolver();

        Cursor cursor = resolver.query(uri, null, "_id = " + id, null, null);

        if(cursor.moveToFirst()){
            // getColumnIndexOrThrow throws if the provider lacks any of these columns, and every
            // value is read as a string.
            String rd = cursor.getString(cursor.getColumnIndexOrThrow("read"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String sub = cursor.getString(cursor.getColumnIndexOrThrow("sub"));
            String msg_box = cursor.getString(cursor.getColumnIndexOrThrow("msg_box"));
            String sub_cs = cursor.getString(cursor.getColumnIndexOrThrow("sub_cs"));
            String ct_t = cursor.getString(cursor.getColumnIndexOrThrow("ct_t"));
            String exp = cursor.getString(cursor.getColumnIndexOrThrow("exp"));
            String m_cls = cursor.getString(cursor.getColumnIndexOrThrow("m_cls"));
            String m_type = cursor.getString(cursor.getColumnIndexOrThrow("m_type"));
            String v = cursor.getString(cursor.getColumnIndexOrThrow("v"));
            String pri = cursor.getString(cursor.getColumnIndexOrThrow("pri"));
            String tr_id = cursor.getString(cursor.getColumnIndexOrThrow("tr_id"));
            String resp_st = cursor.getString(cursor.getColumnIndexOrThrow("resp_st"));

            cursor.close();

            // Get address
            String addr_s = new String("msg_id="+id);

            String address = null;
            uri = Uri.parse("content://mms/"+id+"/addr");
            cursor = App.getContext().getContentResolver().query(uri, null, addr_s, null, null);
            if(cursor.moveToFirst()){
                do{
                    String candidate = cursor.getString(cursor.getColumnIndex("address"));
                    // Takes the first non-null address that is not the "insert-address-token"
                    // placeholder; if none qualifies, the message is built with a null address.
                    if(candidate!=null  && !candidate.equalsIgnoreCase("insert-address-token")) {
                        address = candidate;
                        break;
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();

            // The empty strings fill constructor slots whose values come from the part scan below.
            MmsMessage msg = new MmsMessage(id,address,"",rd,date,sub,msg_box,sub_cs,ct_t,exp,m_cls,m_type,v,pri,tr_id,resp_st,"","");

            // Get parts
            String messageBody = "";
            String mimeType = "";
            String partId = "";

            ArrayList<MmsMessage.MmsPart> parts = new ArrayList<MmsMessage.MmsPart>();
            cursor = resolver.query(Uri.parse("content://mms/part"),null,"mid="+id,null,null);

            if(cursor.moveToFirst()){
                do{
                    // MmsPart is an inner class, so each part is created through the message
                    // instance it belongs to.
                    MmsMessage.MmsPart p = msg.new MmsPart();

                    String pid = cursor.getString(cursor.getColumnIndex("_id"));
                    String seq = cursor.getString(cursor.getColumnIndex("seq"));
                    String ct = cursor.getString(cursor.getColumnIndex("ct"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String chset = cursor.getString(cursor.getColumnIndex("chset"));
                    String cd = cursor.getString(cursor.getColumnIndex("cd"));
                    String fn = cursor.getString(cursor.getColumnIndex("fn"));
                    String cid = cursor.getString(cursor.getColumnIndex("cid"));
                    String cl = cursor.getString(cursor.getColumnIndex("cl"));
                    String ctt_s = cursor.getString(cursor.getColumnIndex("ctt_s"));
                    String ctt_t = cursor.getString(cursor.getColumnIndex("ctt_t"));
                    String _data = cursor.getString(cursor.getColumnIndex("_data"));
                    String text = cursor.getString(cursor.getColumnIndex("text"));

                    p.seq = seq;
                    p.contentType = ct;
                    p.name = name;
                    p.charset = chset;
                    p.fileName = fn;
                    p.contentId = cid;
                    p.contentLocation = cl;
                    p.cttStart = ctt_s;
                    p.cttType = ctt_t;
                    p.data = _data;
                    p.text = text;
                    parts.add(p);
                    // For text/plain the body comes from the part stream when _data is set,
                    // otherwise from the text column; with several text parts, the last one wins.
                    if("text/plain".equals(ct)) {
                        if(cursor.getString(cursor.getColumnIndex("_data"))!=null)
                            messageBody = readPartText(pid);
                        else
                            messageBody = cursor.getString(cursor.getColumnIndex("text"));
                    }
                    else if(!"application/smil".equals(ct)){
                        mimeType = ct;
                        partId = pid;
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();

            msg.body = messageBody;
            msg.mimeType = mimeType;
            msg.partId = partId;
            msg.parts = parts;

            return msg;
        }
        cursor.close();
        return null;
    }

    /**
     * Reads the whole stream of the media part chosen by loadMessage. Returns null when partId is
     * missing or empty, when mimeType is null, or when reading throws an IOException.
     */
    public byte[] readPartData(MmsMessage msg){
        if(msg.partId == null || msg.partId.length() == 0 || msg.mimeType == null )
            return null;

        Uri partUri = Uri.parse("content://mms/part/"+msg.partId);

        Log.v("MMS", partUri.toString());
        InputStream is = null;
        byte [] data = null;

        try {
            is = App.getContext().getContentResolver().openInputStream(partUri);

            data = AppUtils.readAllBytes(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }

    /**
     * Returns the part's stream decoded as UTF-8 with line breaks dropped, so "a\nb" becomes "ab".
     * A null stream gives an empty string, and an IOException returns whatever was read before it.
     */
    public final String readPartText(String partId) {
        Uri partUri = Uri.parse("content://mms/part/"+partId);

        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        InputStream is = null;

        try {
            is = App.getContext().getContentResolver().openInputStream(partUri);

            if(is != null){
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                reader = new BufferedReader(isr);
                String line = reader.readLine();
                while(line != null){
                    builder.append(line);
                    line = reader.readLine();
                }
            }
        } catch (IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }
        return builder.toString();
    }

    /**
     * Appends every MMS row id without clearing earlier ones, so repeated calls accumulate
     * duplicates. A limit above zero then trims from the end, so 5 ids with limit 3 keep the first
     * 3. Does nothing while MMS is disabled.
     */
    public void loadMessageIds(int limit) {
        if(!isMmsEnabled())
            return;

        Uri uri = Uri.parse("content://mms/");
        ContentResolver resolver = App.getContext().getContentResolver();
        Cursor cursor = resolver.query(uri, new String[] { "_id"}, null, null, null);

        if(cursor != null){
            while(cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                messageIds.add(id);
            }
            cursor.close();
        }
        if(limit > 0) {
            while(messageIds.size() > limit)
                messageIds.remove(messageIds.size() - 1);
        }
    }

    public static void deleteDraftConversation() {
        // Deletes the conversation with id -1, under the SMS conversations prefix, only when
        // AppUtils.isUnsupported returns true for that prefix.
        if(AppUtils.isUnsupported(conversationUriPrefix)) {
            Uri uri = Uri.parse(conversationUriPrefix + "-1");
            App.getContext().getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * Because this is constant, countMms returns 0, loadMessageIds adds nothing and loadMessage
     * returns null; insertMessages and insertMessage do not consult it.
     */
    public static boolean isMmsEnabled() {
        // MMS handling is disabled
        return false;
    }
}
