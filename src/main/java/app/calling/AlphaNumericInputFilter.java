/*
 * Accepts an edit only when the whole resulting text matches pattern, which allows only ASCII
 * letters and digits; a rejected edit returns an empty string, so the field keeps its previous
 * text.
 */
package app.calling;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphaNumericInputFilter implements InputFilter {
    /**
     * The plus sign needs at least one character, so deleting the last character is refused.
     */
    private String pattern = "^[a-zA-Z0-9]+$";

    public AlphaNumericInputFilter() {
    }

    public AlphaNumericInputFilter(int len) {
        if (len > 0) {
            // With len 4, "ab12" passes, "ab123" is refused, and clearing the field is allowed.
            pattern = "[a-zA-Z0-9]{0," + len + "}";
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence src = source.subSequence(start, end);
        String value = dest.subSequence(0, dstart).toString()
                + src + dest.subSequence(dend, dest.length()).toString();
        if (value.matches(pattern)) {
            return src;
        } else {
            return "";
        }
    }
}
