package app.calling;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the whole field would still be a host name or address: ASCII letters,
 * digits, '.', '-' and ':' (IPv6).
 */
public class HostInputFilter implements InputFilter {
    private String pattern = "^[a-zA-Z0-9.:\\-]*$";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence src = source.subSequence(start, end);
        String value = dest.subSequence(0, dstart).toString()
                + src + dest.subSequence(dend, dest.length()).toString();
        if (value.matches(pattern)) {
            return src;
        }
        return "";
    }
}
