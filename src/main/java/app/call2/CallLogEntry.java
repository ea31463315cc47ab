/*
 * Serializable record of one call log row: its id, an int type, the number, the date, the name and
 * a phone id. -1 and null mark fields not set; only name, number and phoneId can be read back, and
 * toString lists all six fields in brackets.
 */
package app.call2;

import java.io.Serializable;

public class CallLogEntry implements Serializable {
    
    private long id = -1;
    private int type = -1;
    private String number = null;
    /**
     * Kept as text, so this class does no date parsing or time zone conversion.
     */
    private String date = null;
    private String name = null;
    private long phoneId = -1;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getPhoneId() {
        return phoneId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoneId(long phoneId) {
        this.phoneId = phoneId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=[" + id + "],");
        sb.append("Type=[" + type + "],");
        sb.append("Number=[" + number + "],");
        sb.append("Date=[" + date + "],");
        sb.append("Name=[" + name + "],");
        sb.append("PhoneId=[" + phoneId + "],");
        return sb.toString();
    }
}
