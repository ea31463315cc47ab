/*
 * Loads a Cursor in the background, keeps the latest one, and runs the load again when that cursor
 * reports a content change. A single CursorObserver moves from the old cursor to the new one on
 * each delivery and sends changes to onContentChanged. The old cursor is closed only after the new
 * one is delivered, and onReset or a cancelled load closes any cursor left over. Subclasses supply
 * the query through AsyncTaskLoader's loadInBackground.
 */
package app.calling;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import app.log2.CursorUtils;
import app.log2.Logger;

public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor cursor = null;
    private boolean debug = true;
    /**
     * Created with a null Handler, so change callbacks are not posted through a Handler. One
     * instance serves whichever cursor is current.
     */
    private CursorObserver observer = new CursorObserver(null);

    protected class CursorObserver extends ContentObserver {
        public CursorObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            if (SimpleCursorLoader.this.debug) {
                Logger.debug("SimpleCursorLoader", "onChange: " + selfChange);
            }
            SimpleCursorLoader.this.onContentChanged();
        }
    }

    @Override // androidx.loader.content.Loader
    public void deliverResult(Cursor newCursor) {
        if (this.debug) {
            Logger.debug("SimpleCursorLoader", "deliverResult: " + newCursor);
        }
        Cursor oldCursor = this.cursor;
        unregisterObserver(this.cursor);
        // After a reset, the new cursor is neither stored nor observed.
        if (isReset()) {
            return;
        }
        this.cursor = newCursor;
        if (isStarted()) {
            registerObserver(this.cursor);
            super.deliverResult(newCursor);
        }
        // Closing the old cursor last lets consumers switch to the new one first. The identity
        // check keeps a redelivery of the same cursor from onStartLoading from closing it.
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            CursorUtils.closeQuietly(oldCursor);
        }
    }

    @Override // androidx.loader.content.AsyncTaskLoader
    public void onCanceled(@Nullable Cursor data) {
        if (this.debug) {
            Logger.debug("SimpleCursorLoader", "onCanceled: " + data);
        }
        if (data != null) {
            // A cancelled load's cursor never reaches deliverResult, so it is closed here.
            CursorUtils.closeQuietly(data);
        }
    }

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    private void registerObserver(Cursor cursor) {
        if (this.debug) {
            Logger.debug("SimpleCursorLoader", "registerObserver: " + (cursor != null ? true : false));
        }
        if (cursor != null) {
            cursor.registerContentObserver(this.observer);
        }
    }

    private void unregisterObserver(Cursor cursor) {
        if (this.debug) {
            Logger.debug("SimpleCursorLoader", "unregisterObserver: " + (cursor != null ? true : false));
        }
        if (cursor != null) {
            cursor.unregisterContentObserver(this.observer);
        }
    }

    @Override // androidx.loader.content.Loader
    protected void onReset() {
        if (this.debug) {
            Logger.debug("SimpleCursorLoader", "onReset");
        }
        // Cancels any pending load before closing and dropping the cursor.
        onStopLoading();
        unregisterObserver(this.cursor);
        if (this.cursor != null && !this.cursor.isClosed()) {
            CursorUtils.closeQuietly(this.cursor);
        }
        this.cursor = null;
    }

    @Override // androidx.loader.content.Loader
    protected void onStartLoading() {
        if (this.debug) {
            Logger.debug("SimpleCursorLoader", "onStartLoading");
        }
        if (this.cursor != null) {
            deliverResult(this.cursor);
        }
        // A cached cursor is redelivered at once, but a fresh load still runs if a change arrived
        // while stopped or if nothing was cached yet.
        if (takeContentChanged() || this.cursor == null) {
            forceLoad();
        }
    }

    @Override // androidx.loader.content.Loader
    protected void onStopLoading() {
        if (this.debug) {
            Logger.debug("SimpleCursorLoader", "onStopLoading");
        }
        cancelLoad();
    }
}
