package app.calling;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Reads the contact ids of a cursor (its "contact_id" column, else "_id"), each once, in cursor
 * order, and closes it. Rows of a status cursor (one with the CallLogProvider.CALL_STATUS column)
 * count only when their status is set.
 */
public final class CursorIdReader {
    private CursorIdReader() {
    }

    public static ArrayList<Long> read(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<Long>();
        if (cursor == null) {
            return ids;
        }
        int idCol = cursor.getColumnIndex("contact_id");
        if (idCol < 0) {
            idCol = cursor.getColumnIndex("_id");
        }
        int statusCol = cursor.getColumnIndex(CallLogProvider.CALL_STATUS);
        while (idCol >= 0 && cursor.moveToNext()) {
            if (statusCol >= 0 && cursor.isNull(statusCol)) {
                continue;
            }
            long id = cursor.getLong(idCol);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        cursor.close();
        return ids;
    }
}
