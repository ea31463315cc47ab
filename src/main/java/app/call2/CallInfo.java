/*
 * Serializable snapshot of a call: the app handling it, mode, state, the other party's number and
 * name, contact and photo ids, duration and an active flag. Setters fill it, a few getters read it
 * back, and toString prints every field except the active flag.
 */
package app.call2;

import java.io.Serializable;

public class CallInfo implements Serializable {

    /**
     * Sentinels -1, null and false mean a field was never set, which lets a reader tell an unset
     * id apart from a real one.
     */
    private int mode = -1;
    private String appName = null;
    private String state = null;
    private String number = null;
    private String name = null;
    private long contactId = -1;
    private long photoId = -1;
    private long duration = -1;
    private boolean active = false;

    public String getAppName() {
        return appName;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isActive() { return active; }

    /**
     * True for a null name as well as an empty one, so a single call covers both unset cases.
     */
    public boolean isNameEmpty() {
        return name == null || name.isEmpty();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setActive(boolean active){ this.active = active; }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppName=[" + appName + "],");
        sb.append("Mode=[" + mode + "],");
        sb.append("State=[" + state + "],");
        sb.append("Number=[" + number + "],");
        sb.append("Name=[" + name + "],");
        sb.append("ContactId=[" + contactId + "],");
        sb.append("PhotoId=[" + photoId + "],");
        sb.append("Duration=[" + duration + "],");
        return sb.toString();
    }
}
