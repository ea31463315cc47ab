package app.calling;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops every inserted character that is not printable ASCII ('!' to '~'), such as spaces and
 * full-width characters.
 */
public class AsciiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char ch = source.charAt(i);
            if (ch >= '!' && ch <= '~') {
                kept.append(ch);
            }
        }
        // null keeps the source as it is.
        return kept.length() == end - start ? null : kept.toString();
    }
}
