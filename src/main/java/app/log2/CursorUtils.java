package app.log2;

import android.database.Cursor;

public class CursorUtils {

    /**
     * Closes the cursor unless it is null or already closed; a failure to close is only logged.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Logger.warn("CursorUtils", "failed to close cursor", e);
        }
    }
}
