package codec;

import android.util.Base64;

public class Base64Util {

    /**
     * Base64 text of the data on one line, as ASCII bytes.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
