package salesforce;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garrebex.voip.android.smartpbx.server.WpbException;

import app.log2.Logger;

/**
 * One call log entry as uploaded to the Salesforce call history REST resource. Unlike
 * CallHistoryEntry, the id is the Salesforce record id of the caller, and subject, name and type
 * are sent as well.
 */
public class CallHistoryRecord {

    private int category;
    private String id;
    private String phoneNumber;
    private String dateTime;
    private int duration;
    private String subject;
    private String name;
    private int type;

    /**
     * Builds the request body: {"from": user, "data": [record, ...]}.
     *
     * @param records call log entries to upload
     * @param from Salesforce user name of the uploader
     * @return request body
     */
    public static JSONObject buildJson(List<CallHistoryRecord> records, String from) throws WpbException {
        try {
            JSONArray data = new JSONArray();
            for (CallHistoryRecord record : records) {
                data.put(record.toJson());
            }
            JSONObject json = new JSONObject()
                    .put("from", from)
                    .put("data", data);
            Logger.debug("CallHistoryRecord", "buildJson:" + json.toString(4));
            return json;
        } catch (JSONException e) {
            throw new WpbException(WpbException.ErrorCode.EC9075, e);
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("category", category)
                .put("id", id)
                .put("phoneNumber", phoneNumber)
                .put("dateTime", dateTime)
                .put("duration", duration)
                .put("subject", subject)
                .put("name", name)
                .put("type", type);
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
