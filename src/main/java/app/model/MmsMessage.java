package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One MMS with the columns of its content://mms row and its parts. mediaData is the media part's
 * bytes as Base64 text; body, mimeType and partId describe the part that carries them.
 */
public class MmsMessage {
    public String id = "", address = "", mediaData = "", read = "", date = "", subject = "", messageBox = "",
            subjectCharset = "", contentType = "", expiry = "", messageClass = "", messageType = "", version = "",
            priority = "", transactionId = "", responseStatus = "", body = "", mimeType = "", partId = "";
    public ArrayList<MmsPart> parts = new ArrayList<>();

    public MmsMessage() {
    }

    public MmsMessage(String id, String address, String mediaData, String read, String date, String subject,
                      String messageBox, String subjectCharset, String contentType, String expiry, String messageClass,
                      String messageType, String version, String priority, String transactionId,
                      String responseStatus, String body, String mimeType) {
        this.id = id;
        this.address = address;
        this.mediaData = mediaData;
        this.read = read;
        this.date = date;
        this.subject = subject;
        this.messageBox = messageBox;
        this.subjectCharset = subjectCharset;
        this.contentType = contentType;
        this.expiry = expiry;
        this.messageClass = messageClass;
        this.messageType = messageType;
        this.version = version;
        this.priority = priority;
        this.transactionId = transactionId;
        this.responseStatus = responseStatus;
        this.body = body;
        this.mimeType = mimeType;
    }

    /** One row of content://mms/part. */
    public class MmsPart {
        public String seq = "", contentType = "", name = "", charset = "", fileName = "", contentId = "",
                contentLocation = "", cttStart = "", cttType = "", data = "", text = "";

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("seq", seq).put("ct", contentType).put("name", name).put("chset", charset)
                    .put("fn", fileName).put("cid", contentId).put("cl", contentLocation).put("ctt_s", cttStart)
                    .put("ctt_t", cttType).put("_data", data).put("text", text);
        }
    }

    public String toJson() {
        try {
            JSONArray partArray = new JSONArray();
            for (MmsPart part : parts) {
                partArray.put(part.toJson());
            }
            return new JSONObject().put("id", id).put("address", address).put("mediaData", mediaData)
                    .put("read", read).put("date", date).put("sub", subject).put("msg_box", messageBox)
                    .put("sub_cs", subjectCharset).put("ct_t", contentType).put("exp", expiry)
                    .put("m_cls", messageClass).put("m_type", messageType).put("v", version).put("pri", priority)
                    .put("tr_id", transactionId).put("resp_st", responseStatus).put("body", body)
                    .put("mimeType", mimeType).put("partId", partId).put("parts", partArray).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /** Reads what toJson wrote; true when the message carries media data. */
    public boolean fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            id = json.optString("id");
            address = json.optString("address");
            mediaData = json.optString("mediaData");
            read = json.optString("read");
            date = json.optString("date");
            subject = json.optString("sub");
            messageBox = json.optString("msg_box");
            subjectCharset = json.optString("sub_cs");
            contentType = json.optString("ct_t");
            expiry = json.optString("exp");
            messageClass = json.optString("m_cls");
            messageType = json.optString("m_type");
            version = json.optString("v");
            priority = json.optString("pri");
            transactionId = json.optString("tr_id");
            responseStatus = json.optString("resp_st");
            body = json.optString("body");
            mimeType = json.optString("mimeType");
            partId = json.optString("partId");
            parts.clear();
            JSONArray partArray = json.optJSONArray("parts");
            for (int i = 0; partArray != null && i < partArray.length(); i++) {
                JSONObject p = partArray.getJSONObject(i);
                MmsPart part = new MmsPart();
                part.seq = p.optString("seq");
                part.contentType = p.optString("ct");
                part.name = p.optString("name");
                part.charset = p.optString("chset");
                part.fileName = p.optString("fn");
                part.contentId = p.optString("cid");
                part.contentLocation = p.optString("cl");
                part.cttStart = p.optString("ctt_s");
                part.cttType = p.optString("ctt_t");
                part.data = p.optString("_data");
                part.text = p.optString("text");
                parts.add(part);
            }
            return mediaData.length() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
