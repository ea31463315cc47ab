package m5;

import java.util.ArrayList;

/**
 * Option tags (RFC 3261 19.2), written comma separated as in Supported and Unsupported.
 */
public class TagList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final String tag : this) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(tag);
        }
        return sb.toString();
    }
}
