/*
 * Lets the user pick one ringtone or music track from the media store and returns it to the
 * caller, looping each tapped track as a preview. onCreate checks storage permissions, queries
 * either the internal or the external audio table depending on the "media_place" extra, and hands
 * the rows to a list adapter. Tapping a row records selectedPosition, enables OK and restarts the
 * shared MediaPlayer on that row's URI; the adapter then redraws to highlight it. OK returns the
 * selected item's URI and title, Cancel returns RESULT_CANCELED, and the player is stopped on
 * pause and released on destroy.
 */
package com.altaria.android.ims.call.setting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge.LayoutIds;
import com.altaria.android.ims.call.CallbackBridge.ViewIds;

import app.calling.InflatingListAdapter;

import app.carrier.ActivityKeys;

import app.log2.ActivityUtils;
import app.log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    private static final String TAG = "MediaListActivity";

    private MediaPlayer player;

    private MediaAdapter adapter;

    /**
     * Map from position to item, filled by bindView as rows are drawn. onClick and onItemClick
     * read the chosen item from here, not from the adapter's list.
     */
    private final Map<Integer, MediaItem> items = new HashMap<Integer, MediaItem>();

    /**
     * Stays -1 until a row is tapped. OK stays disabled until then, so onClick reads a tapped
     * position.
     */
    private int selectedPosition = -1;

    /**
     * One audio row. id, title, mimeType and uri come from the cursor; unavailable greys the row
     * in bindView, and hideTitle drops the title from the result.
     */
    private class MediaItem {
        private long id = -1;
        private String title = "";
        private String mimeType = "";
        private Uri uri = null;
        private boolean unavailable = false;
        private boolean hideTitle = false;
    }

    private class MediaAdapter extends InflatingListAdapter {

        public MediaAdapter(Context context, int resource, List<?> objects) {
            super(context, resource, objects);
        }

        /**
         * Fills one row: title and MIME type as text, an enabled state from unavailable, and a
         * cyan highlight on the row matching selectedPosition with transparent on the others.
         * Because onItemClick calls notifyDataSetChanged, the highlight follows each new tap.
         */
        @Override
        public void bindView(int position, View view, Context context, Object item) {
            TextView titleView = (TextView) view.findViewById(ViewIds.titleViewId());
            TextView subtitleView = (TextView) view.findViewById(ViewIds.subtitleViewId());

            // The first binding of a position stores the adapter's item in items; later bindings
            // reuse the stored one.
            MediaItem mediaItem = items.get(position);
            if (mediaItem == null) {
                mediaItem = (MediaItem) item;
                items.put(position, mediaItem);
            }

            titleView.setText(mediaItem.title);
            subtitleView.setText(mediaItem.mimeType);

            if (mediaItem.unavailable) {
                view.setEnabled(false);
                view.findViewById(ViewIds.highlightViewId()).setBackgroundColor(Color.LTGRAY);
            } else {
                view.setEnabled(true);
                view.findViewById(ViewIds.highlightViewId()).setBackgroundColor(Color.TRANSPARENT);
            }

            if (position == selectedPosition) {
                view.findViewById(ViewIds.highlightViewId()).setBackgroundColor(Color.CYAN);
            } else {
                view.findViewById(ViewIds.highlightViewId()).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Both queries keep only rows flagged as ringtone or music and sort by the media store's
     * default order; they differ only in the volume queried. A null cursor is handled by the
     * caller.
     */
    private Cursor queryExternalAudio() {
        return getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[] {Media._ID, Media.TITLE, Media.MIME_TYPE, Media.IS_RINGTONE, Media.IS_MUSIC},
                Media.IS_RINGTONE + "=1 OR " + Media.IS_MUSIC + "=1", null,
                Media.DEFAULT_SORT_ORDER);
    }

    private Cursor queryInternalAudio() {
        return getContentResolver().query(Media.INTERNAL_CONTENT_URI,
                new String[] {Media._ID, Media.TITLE, Media.MIME_TYPE, Media.IS_RINGTONE, Media.IS_MUSIC},
                Media.IS_RINGTONE + "=1 OR " + Media.IS_MUSIC + "=1", null,
                Media.DEFAULT_SORT_ORDER);
    }

    /**
     * Routes the preview as a ringtone on the ring stream. MediaPlayer takes audio attributes only
     * before prepare, which is why onItemClick calls this before prepare.
     */
    private void applyAudioAttributes() {
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_RING)
                .build());
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == ViewIds.okButtonId()) {

            // The tapped row has been bound by this point, since only onItemClick enables OK.
            final MediaItem mediaItem = items.get(selectedPosition);
            Uri uri = mediaItem.uri;
            String title = mediaItem.title;
            // With hideTitle set, the extra is stored as null, so the caller gets the URI but no
            // title.
            if (mediaItem.hideTitle) {
                title = null;
            }
            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra("media_title", title);
            setResult(RESULT_OK, intent);
            finish();

        } else if (v.getId() == ViewIds.cancelButtonId()) {

            setResult(RESULT_CANCELED);
            finish();

        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without storage access the media queries cannot run, so the activity closes before any
        // layout or player is created. onDestroy copes with the resulting null player.
        if (!ActivityUtils.hasAllPermissions(this, ActivityKeys.STORAGE_PERMISSIONS)) {
            Logger.warn(TAG, "onCreate storage permission is not granted: finish.");
            finish();
            return;
        }

        setContentView(LayoutIds.mediaListLayoutId());

        findViewById(ViewIds.okButtonId()).setOnClickListener(this);
        // OK starts disabled, and the first row tap enables it.
        findViewById(ViewIds.okButtonId()).setEnabled(false);
        findViewById(ViewIds.cancelButtonId()).setOnClickListener(this);

        player = new MediaPlayer();

        final List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        // 0 (the default) lists the internal volume and 1 the external one. Any other value leaves
        // the list empty.
        int place = getIntent().getIntExtra("media_place", 0);

        Cursor cursor = null;
        if (place == 0) {
            cursor = queryInternalAudio();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem item = new MediaItem();
                    item.id = cursor.getLong(cursor.getColumnIndex(Media._ID));
                    item.title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                    item.mimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
                    // The row URI is the volume's content URI with the id appended; for example,
                    // id 42 gives the internal audio URI followed by "/42".
                    item.uri = Uri.withAppendedPath(Media.INTERNAL_CONTENT_URI, String.valueOf(item.id));
                    mediaItems.add(item);
                } while (cursor.moveToNext());
            }
            // The cursor can be closed here because every row has already been copied into a
            // MediaItem.
            if (cursor != null) {
                cursor.close();
            }
        } else if (place == 1) {
            cursor = queryExternalAudio();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem item = new MediaItem();
                    item.id = cursor.getLong(cursor.getColumnIndex(Media._ID));
                    item.title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                    item.mimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
                    item.uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(item.id));
                    mediaItems.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        adapter = new MediaAdapter(this, LayoutIds.mediaItemLayoutId(), mediaItems);

        final ListView listView = (ListView) findViewById(ViewIds.listViewId());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(true);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // player is null when onCreate finished early for missing permissions.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }

        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;

        findViewById(ViewIds.okButtonId()).setEnabled(true);

        MediaItem mediaItem = items.get(position);

        // A playing preview is stopped and reset so a new data source can be set. Any exception is
        // only logged, and the selection and the enabled OK button remain.
        try {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
            player.setDataSource(getApplicationContext(), mediaItem.uri);
            player.setLooping(true);
            applyAudioAttributes();
            player.prepare();
            player.start();
        } catch (Exception e) {
            Logger.error(TAG, "Media play failed.", e);
        }

        // Redraws the rows so bindView moves the highlight to the new selection.
        adapter.notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {

        // Stop and reset leave the player ready for a fresh data source on the next tap.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }

        super.onPause();
    }
}
