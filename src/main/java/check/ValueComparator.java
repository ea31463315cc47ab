package check;

import java.net.InetAddress;
import java.util.Arrays;

import app.uri.CallTarget;

/**
 * Compares setting values to tell whether a change needs a restart.
 */
public final class ValueComparator {

    private ValueComparator() {
    }

    /**
     * @param emptyIsNull whether null and "" count as the same value.
     */
    public static boolean stringsEqual(final String a, final String b, final boolean emptyIsNull) {
        final String x = emptyIsNull && a != null && a.length() == 0 ? null : a;
        final String y = emptyIsNull && b != null && b.length() == 0 ? null : b;
        return x == null ? y == null : x.equals(y);
    }

    public static boolean bytesEqual(final byte[] a, final byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean addressesEqual(final InetAddress a, final InetAddress b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean targetsEqual(final CallTarget a, final CallTarget b) {
        return a == null ? b == null : a.equals(b);
    }
}
