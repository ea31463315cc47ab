package app.calling;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Interleaves two cursors that are both sorted by date, newest first ("date DESC"). Each step
 * names the side whose current row comes next, or BOTH when the two dates are equal; the cursors
 * are left on the rows of that step.
 */
public class CursorDateMerger implements Iterable<CursorDateMerger.MergeSide> {
    public enum MergeSide {
        LEFT,
        RIGHT,
        BOTH
    }

    private final CursorJoiner joiner;

    public CursorDateMerger(Cursor left, String[] leftColumnNames, Cursor right, String[] rightColumnNames) {
        joiner = new CursorJoiner(left, leftColumnNames, right, rightColumnNames, true);
    }

    /**
     * Moves both cursors back to their first rows so that the merge starts over.
     */
    public void prepare() {
        joiner.reset();
    }

    @Override
    public Iterator<MergeSide> iterator() {
        return new Iterator<MergeSide>() {
            @Override
            public boolean hasNext() {
                return joiner.hasNext();
            }

            @Override
            public MergeSide next() {
                return MergeSide.valueOf(joiner.next().name());
            }
        };
    }
}
