package app.calling;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Walks two cursors sorted on their key columns and tells, step by step, whether the current key
 * is only in the left cursor, only in the right one, or in both; the cursors are left on the rows
 * of that step. Keys are compared as numbers when both are numeric (so 9 comes before 10, as an
 * SQL "ASC" on an integer column sorts them), otherwise as text.
 */
public class CursorJoiner implements Iterable<CursorJoiner.JoinResult>, Iterator<CursorJoiner.JoinResult> {
    public enum JoinResult {
        LEFT,
        RIGHT,
        BOTH
    }

    private final Cursor left;
    private final Cursor right;
    private final int[] leftColumns;
    private final int[] rightColumns;
    private final boolean descending;
    private JoinResult result;

    public CursorJoiner(Cursor left, String[] leftColumnNames, Cursor right, String[] rightColumnNames) {
        this(left, leftColumnNames, right, rightColumnNames, false);
    }

    /**
     * With descending set, both cursors are expected in descending key order (e.g. "date DESC").
     */
    CursorJoiner(Cursor left, String[] leftColumnNames, Cursor right, String[] rightColumnNames,
            boolean descending) {
        if (leftColumnNames.length != rightColumnNames.length) {
            throw new IllegalArgumentException("you must have the same number of columns on the left and right, "
                    + leftColumnNames.length + " != " + rightColumnNames.length);
        }
        this.left = left;
        this.right = right;
        this.leftColumns = columnIndexes(left, leftColumnNames);
        this.rightColumns = columnIndexes(right, rightColumnNames);
        this.descending = descending;
        reset();
    }

    private static int[] columnIndexes(Cursor cursor, String[] columnNames) {
        int[] columns = new int[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            columns[i] = cursor.getColumnIndexOrThrow(columnNames[i]);
        }
        return columns;
    }

    /**
     * Moves both cursors to their first rows so that the walk starts over.
     */
    public void reset() {
        left.moveToFirst();
        right.moveToFirst();
        result = null;
    }

    @Override
    public Iterator<JoinResult> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        if (result == null) {
            return !left.isAfterLast() || !right.isAfterLast();
        }
        switch (result) {
        case BOTH:
            return !left.isLast() || !right.isLast();
        case LEFT:
            return !left.isLast() || !right.isAfterLast();
        default:
            return !left.isAfterLast() || !right.isLast();
        }
    }

    @Override
    public JoinResult next() {
        if (!hasNext()) {
            throw new IllegalStateException("you must only call next() when hasNext() is true");
        }
        // The rows of the previous step are used up; advance past them.
        if (result != null) {
            if (result != JoinResult.RIGHT) {
                left.moveToNext();
            }
            if (result != JoinResult.LEFT) {
                right.moveToNext();
            }
        }
        boolean hasLeft = !left.isAfterLast();
        boolean hasRight = !right.isAfterLast();
        if (hasLeft && hasRight) {
            int cmp = compareKeys();
            result = cmp < 0 ? JoinResult.LEFT : (cmp > 0 ? JoinResult.RIGHT : JoinResult.BOTH);
        } else {
            result = hasLeft ? JoinResult.LEFT : JoinResult.RIGHT;
        }
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("not implemented");
    }

    private int compareKeys() {
        for (int i = 0; i < leftColumns.length; i++) {
            int cmp = compareValues(left.getString(leftColumns[i]), right.getString(rightColumns[i]));
            if (cmp != 0) {
                return descending ? -cmp : cmp;
            }
        }
        return 0;
    }

    // null sorts first, as SQLite does in ascending order
    private static int compareValues(String l, String r) {
        if (l == null || r == null) {
            return (l == null ? 0 : 1) - (r == null ? 0 : 1);
        }
        try {
            return Long.compare(Long.parseLong(l), Long.parseLong(r));
        } catch (NumberFormatException e) {
            return l.compareTo(r);
        }
    }
}
