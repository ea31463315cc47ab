package app.sip.header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sip.SipMessage;

/**
 * The values of one header field given by header id (see {@link SipMessage#headerName(int)}).
 */
public class HeaderValues {

    private final int id;

    private final List<String> values;

    public HeaderValues(final int id, final Object value) {
        this.id = id;
        this.values = Collections.singletonList(String.valueOf(value));
    }

    public HeaderValues(final int id, final List<String> values) {
        this.id = id;
        this.values = new ArrayList<String>(values);
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return SipMessage.headerName(this.id);
    }

    public List<String> getValues() {
        return this.values;
    }

    /** Adds the values to a message under the header's name. */
    public void addTo(final SipMessage message) {
        for (final String v : this.values) {
            message.addHeader(this.getName(), v);
        }
    }

    @Override
    public String toString() {
        return this.getName() + ": " + this.values;
    }
}
