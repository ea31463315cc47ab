/*
 * Holds one call record as a mutable bean. The short constructor starts the record of a call in
 * progress, and the full one rebuilds a stored row (CallLogQuery.cursorToCallInfo). rowId -1 marks
 * a record with no row yet: CallInfoProvider.save inserts such a record and updates any other, and
 * the insert writes the new id back. Duration is kept in milliseconds, growing 1000 per tick while
 * connected, and a negative value marks a push record that still waits for its call. Several
 * accessor pairs read or write the same field under two names.
 */
package com.altaria.android.ims.call.provider;

/**
 * One call record: a row of call_logs (or wcall_logs), and the record of the call in progress that
 * becomes that row when the call ends. The duration is held in milliseconds; the tables store
 * whole seconds.
 */
public class CallInfo {
    /**
     * -1 means no row yet; save() inserts while this is negative.
     */
    private long rowId = -1;
    private int type;
    private String number;
    private long date;
    private long duration;
    private boolean isNew;
    private String name;
    private String numberLabel;
    private int numberType;
    /**
     * -1 until a phone is set for a new record.
     */
    private long phoneId = -1;
    private int callDivision;
    /**
     * These four strings start empty rather than null, unlike number, name and numberLabel, which
     * stay null until set.
     */
    private String displayCompanyName = "";
    private String callId = "";
    private String incomingCallType = "";
    private String callIdentifier = "";
    /** -1 until the incoming responder is looked up (IncomeResponderResolver), 0 once resolved. */
    private int responderResolved = -1;
    private String responder = "";
    private int badNetworkDetectionTime;

    /**
     * A new record of the given call type (1 incoming, 2 outgoing, 3 missed, 5 device call),
     * dated now.
     */
    public CallInfo(int type) {
        this.type = type;
        // Wall-clock milliseconds at the moment the record is created.
        this.date = System.currentTimeMillis();
        // Only a missed call (type 3) starts as new, so only missed calls count as unseen.
        this.isNew = (type == 3);
    }

    public CallInfo(long rowId, int type, String number, long date, long duration, boolean isNew,
            String name, String numberLabel, int numberType, long phoneId, int callDivision,
            String displayCompanyName, String callId, String incomingCallType, String callIdentifier,
            int responderResolved, String responder, int badNetworkDetectionTime) {
        this.rowId = rowId;
        this.type = type;
        this.number = number;
        this.date = date;
        // Expected in milliseconds; cursorToCallInfo passes the stored seconds times 1000, so 42 s
        // arrives as 42000.
        this.duration = duration;
        this.isNew = isNew;
        this.name = name;
        this.numberLabel = numberLabel;
        this.numberType = numberType;
        this.phoneId = phoneId;
        this.callDivision = callDivision;
        this.displayCompanyName = displayCompanyName;
        this.callId = callId;
        this.incomingCallType = incomingCallType;
        this.callIdentifier = callIdentifier;
        this.responderResolved = responderResolved;
        this.responder = responder;
        this.badNetworkDetectionTime = badNetworkDetectionTime;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getId() {
        return rowId;
    }

    public int getType() {
        return type;
    }

    /**
     * Same field as getType.
     */
    public int getCallType() {
        return type;
    }

    public boolean isOutgoing() {
        // Only type 2 counts as outgoing; incoming, missed and device calls all return false.
        return type == 2;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Adds one second; called once a second while the call is connected.
     */
    public void incrementDuration() {
        // Sixty-five ticks give 65000 ms, which the tables store as 65 s.
        duration += 1000;
    }

    /**
     * A record stored ahead of its call, from a push (duration -1 s), still waits for the call.
     */
    public boolean isPending() {
        // Only a negative duration counts, so a record at exactly 0 is not pending.
        return duration < 0;
    }

    public void clearPending() {
        // Non-negative durations are left alone, so calling this after ticks have started does not
        // reset the time.
        if (duration < 0) {
            duration = 0;
        }
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getDisplayName and setDisplayName share the name field with getName and setName.
     */
    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public String getNumberLabel() {
        return numberLabel;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public long getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(long phoneId) {
        this.phoneId = phoneId;
    }

    public int getCallDivision() {
        return callDivision;
    }

    public void setCallDivision(int callDivision) {
        this.callDivision = callDivision;
    }

    public String getDisplayCompanyName() {
        return displayCompanyName;
    }

    public void setDisplayCompanyName(String displayCompanyName) {
        this.displayCompanyName = displayCompanyName;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getIncomingCallType() {
        return incomingCallType;
    }

    public void setIncomingCallType(String incomingCallType) {
        this.incomingCallType = incomingCallType;
    }

    public String getCallIdentifier() {
        return callIdentifier;
    }

    public void setCallIdentifier(String callIdentifier) {
        this.callIdentifier = callIdentifier;
    }

    public int getResponderResolved() {
        return responderResolved;
    }

    public void setResponderResolved(int responderResolved) {
        this.responderResolved = responderResolved;
    }

    /**
     * Alias of the responderResolved accessors.
     */
    public int getResolved() {
        return responderResolved;
    }

    public void setResolved(int resolved) {
        this.responderResolved = resolved;
    }

    public String getResponder() {
        return responder;
    }

    public void setResponder(String responder) {
        this.responder = responder;
    }

    public int getBadNetworkDetectionTime() {
        return badNetworkDetectionTime;
    }

    public void setBadNetworkDetectionTime(int badNetworkDetectionTime) {
        this.badNetworkDetectionTime = badNetworkDetectionTime;
    }

    @Override
    public String toString() {
        // Lists only the identifying fields; labels, phone, company, responder and network timing
        // are left out.
        return "id=" + rowId + ", type=" + type + ", number=" + number + ", date=" + date
                + ", duration=" + duration + ", new=" + isNew + ", name=" + name
                + ", callId=" + callId + ", callIdentifier=" + callIdentifier
                + ", responderResolved=" + responderResolved;
    }
}
