/*
 * Holds one call-history record and turns lists of records into the form parameter for the upload.
 * createFormParam puts each entry's toJson object into a "data" array under one top-level object.
 * It returns a one-entry map whose "json" key holds the compact JSON text, the key
 * AddHistoryRequester posts.
 */
package com.garrebex.voip.android.smartpbx.server;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log2.Logger;

public class CallHistoryEntry {

    private int category;
    private long id;
    private String phoneNumber;
    private String dateTime;
    private int duration;

    public CallHistoryEntry() {
        // -1 marks each numeric field as unset; the strings start as null.
        this(-1, -1, null, null, -1);
    }

    public CallHistoryEntry(int category, long id, String phoneNumber, String dateTime,
            int duration) {
        this.category = category;
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.dateTime = dateTime;
        this.duration = duration;
    }

    public static HashMap<String, String> createFormParam(List<CallHistoryEntry> callHistoryEntries)
            throws WpbException {
        try {
            JSONObject json = new JSONObject();
            JSONArray data = new JSONArray();
            // The array keeps the list order. An empty list yields {"data":[]}, and a null list
            // throws NullPointerException from the loop.
            for (CallHistoryEntry entry : callHistoryEntries) {
                JSONObject entryObject = entry.toJson();
                data.put(entryObject);
            }
            json.put("data", data);
            // toString(4) pretty-prints for the log only; the value stored below is the compact
            // form.
            Logger.debug("AddHistoryParam", "createFormParam:" + json.toString(4));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("json", json.toString());
            return params;
        } catch (JSONException e) {
            throw new WpbException(
                    WpbException.ErrorCode.EC9075,
                    e);
        }
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops a key whose value is null, so a null phoneNumber or dateTime is left out
        // of the object rather than sent as null.
        return new JSONObject()
                .put("category", category)
                .put("id", id)
                .put("phoneNumber", phoneNumber)
                .put("dateTime", dateTime)
                .put("duration", duration);
    }

    @Override
    public String toString() {
        // Builds the same fields as toJson, but turns a JSONException into an
        // IllegalStateException so toString needs no throws clause.
        try {
            return new JSONObject()
                    .put("category", category)
                    .put("id", id)
                    .put("phoneNumber", phoneNumber)
                    .put("dateTime", dateTime)
                    .put("duration", duration)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException("JSONObject created failed.");
        }
    }

}
