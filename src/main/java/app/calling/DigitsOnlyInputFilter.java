package app.calling;

import android.text.InputFilter;
import android.text.Spanned;

public class DigitsOnlyInputFilter implements InputFilter {
    private String pattern = "^[0-9]*$";

    // Rejects an edit when the resulting text would contain anything but digits.
    @Override // android.text.InputFilter
    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
        CharSequence result = src.subSequence(start, end);
        // Builds the full text as it would be after the edit. For example, inserting "a" at 1 into
        // "12" gives "1a2", which is rejected.
        String parsed = dst.subSequence(0, dstart).toString() + ((Object) result) + dst.subSequence(dend, dst.length()).toString();
        if (parsed.matches(this.pattern)) {
            return result;
        }
        // Empty drops the whole inserted text, so the field keeps its previous contents.
        return "";
    }
}
