/*
 * Serializable holder for one call's id, name, number and start and end times, filled only through
 * setters; -1 and null mark fields never set.
 */
package app.call2;

import java.io.Serializable;

public class CallEvent implements Serializable {
    private long id = -1;
    private String name = null;
    private String number = null;
    private long startTime = -1;
    private long endTime = -1;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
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

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
