/*
 * Keeps a list of favourites backed by a cursor from CallLogProvider, and caches one FavoriteItem
 * per row id with a photo that loads in the background. A single ContentObserver watches the call
 * log and favourites URIs, plus one more URI when the required permissions are held. It marks the
 * cache dirty and reloads only while the model is active. Binding creates each item the first time
 * its id appears and queues a photo request. One PhotoLoadTask at a time drains that queue, posts
 * decoded bitmaps and a final adapter refresh to the main thread, and stops once release has been
 * called.
 */
package com.altaria.android.ims.call.client;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ResourceCursorAdapter;

import androidx.core.content.ContextCompat;

import app.call.view.CallIntents;
import app.calling.CallLogProvider;
import app.calling.UriNumberParser;
import app.carrier.ActivityKeys;
import app.call.resolve.CallServiceResolver;
import app.log2.BackgroundExecutor;
import app.log2.Logger;

import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.CallbackBridge.DrawableIds;
import com.altaria.android.ims.call.CallbackBridge.StringIds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * お気に入りモデルクラス
 */
public class FavoritesBase implements CallIntents {

	private Context context;
	/**
	 * active gates reloads. dirty means cached items no longer match the provider. released tells
	 * a running PhotoLoadTask to stop.
	 */
	private boolean active = false;
	private boolean dirty = false;
	private boolean released = false;

	/**
	 * アイテム情報 キー=itemID
	 */
	private final HashMap<Long, FavoriteItem> itemsById = new HashMap<>();

	/**
	 * 読み込み待ちの画像要求
	 */
	private final ArrayList<PhotoRequest> pendingPhotos = new ArrayList<>();

	/**
	 * Shared placeholder given to every new item. recycleBitmaps skips it, and only release
	 * recycles it.
	 */
	private Bitmap defaultPhoto;

	private CursorAdapter cursorAdapter;

	private CallLogProvider callLogQuery;

	/**
	 * Main-looper handler that PhotoLoadTask posts to, so the item cache and the adapter are
	 * changed only on the main thread.
	 */
	private Handler mainHandler = null;

	/**
	 * コールログの変更を検知するオブザーバ
	 */
	private ContentObserver contentObserver =
		new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean z) {
				// The change is always recorded. While inactive, the reload waits for the next
				// refresh, which then clears the stale cache.
				dirty = true;
				if (active) {
					reloadCursor();
				}
			}
		};

	private ItemBindListener bindListener = null;
	private boolean observingSecondary = false;

	public FavoritesBase(Context context, int layoutId) {
		this.context = context;

		cursorAdapter = createCursorAdapter(context, layoutId);

		callLogQuery = new CallLogProvider(context);

		defaultPhoto = android.graphics.BitmapFactory.decodeResource
					(context.getResources(), DrawableIds.defaultPhoto());

		// 通話ログの変更を監視
		this.context.getContentResolver().registerContentObserver(CallLogContract.Calls.CONTENT_URI, true, contentObserver);
		// and the favourites themselves (added on a contact's screen, removed from the list)
		this.context.getContentResolver().registerContentObserver(CallLogContract.FavoritesContract.CONTENT_URI, true, contentObserver);

		// 権限がある場合は追加のURIも監視
		if (hasRequiredPermissions(context)) {
			observingSecondary = true;
			context.getContentResolver().registerContentObserver(CallLogProvider.OBSERVE_URI, true, contentObserver);
		}

		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * アイテムのビットマップを解放して情報をクリア
	 */
	private void recycleBitmaps() {
		// Recycles each loaded photo except the shared placeholder and any already recycled one,
		// then empties the cache so the next bind rebuilds items from the cursor.
		for (FavoriteItem item : itemsById.values()) {
			if ((item.photo != null) && (item.photo != defaultPhoto) && !item.photo.isRecycled()) {
				item.photo.recycle();
			}
		}
		itemsById.clear();
	}

	private void reloadCursor() {
		// The cache is kept when nothing changed, so reloading without a provider change keeps the
		// photos that were already loaded.
		if (this.dirty) {
			this.dirty = false;
			recycleBitmaps();
		}
		// The overridden changeCursor also refreshes the column indexes for the new cursor.
		this.cursorAdapter.changeCursor(this.callLogQuery.query());
	}

	private boolean hasRequiredPermissions(Context context) {
		String[] permissions = ActivityKeys.REQUIRED_PERMISSIONS;
		// Requires the first three entries of REQUIRED_PERMISSIONS to all be granted; 0 is
		// PackageManager.PERMISSION_GRANTED.
		return ((ContextCompat.checkSelfPermission(context, permissions[0]) == 0) &&
						(ContextCompat.checkSelfPermission(context, permissions[1]) == 0) &&
						(ContextCompat.checkSelfPermission(context, permissions[2]) == 0));
	}

	/**
	 * カーソルアダプターを生成
	 */
	protected FavoritesCursorAdapter createCursorAdapter(Context context, int layoutId) {
		return new FavoritesCursorAdapter(context, layoutId);
	}

	/**
	 *解放(おもにビットマップ)
	 */
	protected void release() {
		// The flag is set first, so a running PhotoLoadTask clears its queue at its next check.
		this.released = true;
		recycleBitmaps();
		this.cursorAdapter.changeCursor(null);
		if (!this.defaultPhoto.isRecycled()) {
			this.defaultPhoto.recycle();
		}
		this.context.getContentResolver().unregisterContentObserver(this.contentObserver);
		if (this.observingSecondary) {
			this.context.getContentResolver().unregisterContentObserver(this.contentObserver);
		}
	}

	/**
	 * Returns null for ids not yet bound, and for any id after the cache has been cleared.
	 */
	public FavoriteItem getItem(long itemId) {
		return itemsById.get(itemId);
	}

	protected CallServiceResolver getCallManager() {
		return (CallServiceResolver)SpitzApplication.getGlobal(2);
	}

	public CursorAdapter getCursorAdapter() {
		return cursorAdapter;
	}

	/**
	 * Only sets the flag. Call refresh to load or drop the cursor accordingly.
	 */
	public void setActive(boolean paramBoolean) {
		this.active = paramBoolean;
	}

	public void setBindListener(ItemBindListener paramItemBindListener) {
		this.bindListener = paramItemBindListener;
	}

	public void refresh() {
		if (this.active) {
			reloadCursor();
			return;
		}
		// When inactive, the cursor is dropped and the list invalidated, so nothing is shown.
		// Cached items stay until the next dirty reload or release.
		this.cursorAdapter.changeCursor(null);
		this.cursorAdapter.notifyDataSetInvalidated();
	}

	////////////////////////////////////////////////////////////

	/**
	 * お気に入り情報格納用内部クラス
	 */
	public class FavoriteItem {

		/**
		 * 代理ID
		 */
		public long itemId;

		/**
		 * 画像
		 */
		public Bitmap photo;

		/**
		 * 画像ID
		 */
		public long photoId;

		/**
		 * 画像表示状態
		 */
		public int photoVisibility;

		/**
		 * 表示状態
		 */
		public int favoriteVisibility;

		/**
		 * 表示名
		 */
		public String displayName;

		/**
		 * 電話番号
		 */
		public String number;

		/**
		 * ラベル
		 */
		public String label;

		/**
		 * 画像有無
		 */
		public boolean hasPhoto;

		/**
		 * 種別コード
		 */
		public int typeCode;
	}

	/**
	 * 画像要求
	 */
	private class PhotoRequest {

		/**
		 * 代理ID
		 */
		long itemId;

		/**
		 * 画像ID
		 */
		long photoId;
	}

	/**
	 * コールバック イベントリスナ
	 */
	public interface ItemBindListener {

		public void onItemBound(View paramView, FavoriteItem paramFavoriteItem);
	}

	/**
	 * カーソルアダプター
	 */
	protected class FavoritesCursorAdapter extends ResourceCursorAdapter {
		/**
		 * Column indexes, set in changeCursor. They are valid only after a non-null cursor has
		 * been assigned.
		 */
		int idColumn;
		int nameColumn;
		int numberColumn;
		int labelColumn;
		int labelTypeColumn;
		int photoIdColumn;
		int typeColumn;

		public FavoritesCursorAdapter(Context context, int layoutId) {
			// Starts with no cursor and with auto-requery off. Updates arrive through the
			// ContentObserver and reloadCursor instead.
			super(context, layoutId, null, false);
		}

		/**
		 * 画像表示状態を設定
		 */
		private void setPhotoState(FavoriteItem item, Cursor cursor) {
			long photoId = cursor.getLong(photoIdColumn);
			// A photo id of -1 marks no photo. The view becomes INVISIBLE, which keeps its space
			// in the row.
			if (photoId != -1L) {
				item.hasPhoto = true;
				item.photoVisibility = View.VISIBLE;
			} else {
				item.hasPhoto = false;
				item.photoVisibility = View.INVISIBLE;
			}
			item.photoId = photoId;
		}

		private void updateVisibility(FavoriteItem item, Cursor cursor, Context context) {
			CallServiceResolver callManager = getCallManager();
			// Reads item.number, so bindNumber must run before this, as populateItem does.
			if (callManager.shouldSkipCall(context, item.number)) {
				item.favoriteVisibility = View.VISIBLE;
			} else {
				item.favoriteVisibility = View.GONE;
			}
		}

		private void bindDisplayName(FavoriteItem item, Cursor cursor) {
			String displayName = cursor.getString(nameColumn);
			if ((displayName == null) || (displayName.length() == 0)) {
				displayName = context.getString(StringIds.unknownName());
			}
			item.displayName = displayName;
		}

		private void bindNumber(FavoriteItem item, Cursor cursor) {
			String number = cursor.getString(numberColumn);
			if ((number != null) && (number.length() != 0)) {
				// Dashes are stripped before normalizing. For example, "03-1234-5678" is passed on
				// as "0312345678". A null or empty number becomes "".
				number = UriNumberParser.normalizeNumber(number.replace("-", ""));
			} else {
				number = "";
			}
			item.number = number;
		}

		private void bindLabel(FavoriteItem item, Cursor cursor) {
			String label;
			int labelTypeCode = cursor.getInt(labelTypeColumn);
			// A non-zero label type selects the provider's type label. Type 0 uses the label
			// stored in the row.
			if (labelTypeCode != 0) {
				label = callLogQuery.getTypeLabel(labelTypeCode);
			} else {
				label = cursor.getString(labelColumn);
			}
			item.label = label;
		}

		/**
		 * 写真の読み込み
		 */
		private void queuePhotoLoad(long itemId, long labelTypeCode) {
			Logger.debug("FavoritesBase", "startPhotoLoad: photoId=[" + labelTypeCode + "]");
			// A zero value queues nothing.
			if (labelTypeCode == 0L) {
				return;
			}
			PhotoRequest photoRequest = new PhotoRequest();
			photoRequest.itemId = itemId;
			photoRequest.photoId = labelTypeCode;
			// Only adding to an empty queue starts a PhotoLoadTask. The task removes a request
			// only after loading it, so the queue stays non-empty while the task runs, and later
			// requests just append to it instead of starting a second task.
			synchronized (pendingPhotos) {
				if (pendingPhotos.size() == 0) {
					pendingPhotos.add(photoRequest);
					BackgroundExecutor.runInBackground(new PhotoLoadTask());
				} else {
					pendingPhotos.add(photoRequest);
				}
			}
		}

		/**
		 * 新規アイテムを生成
     	 */
		protected FavoriteItem newItem() {
			return new FavoriteItem();
		}

		/**
		 * アイテムに設定する内容を作成
		 */
		protected void populateItem(FavoriteItem item, Context context, Cursor cursor, long itemId) {
			item.itemId = itemId;
			// The placeholder stays until a PhotoLoadTask replaces it on the main thread.
			item.photo = defaultPhoto;
			item.typeCode = cursor.getInt(typeColumn);
			setPhotoState(item, cursor);
			bindDisplayName(item, cursor);
			bindNumber(item, cursor);
			bindLabel(item, cursor);
			updateVisibility(item, cursor, context);
		}

		/**
		 * Cursorの内容をViewに反映する
		 * IDのアイテムがなければ新規作成
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// An item is built once per id and reused on later binds, so a recycled row showing a
			// known id triggers no new photo load. A dirty reload clears the cache and restarts
			// this.
			long itemId = cursor.getLong(idColumn);
			FavoriteItem item = itemsById.get(itemId);

			if (item == null) {
				item = newItem();
				populateItem(item, context, cursor, itemId);
				itemsById.put(itemId, item);
				queuePhotoLoad(itemId, item.typeCode);
			}
			if (bindListener != null) {
				bindListener.onItemBound(view, item);
			}
		}

		// 列インデックスを更新
		@Override
		public void changeCursor(Cursor cursor) {
			// For a null cursor, the old indexes are left as they were.
			super.changeCursor(cursor);
			if (cursor != null) {
				idColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_ID);
				photoIdColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_PHOTO_ID);
				typeColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_TYPE);
				nameColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_NAME);
				numberColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_NUMBER);
				labelTypeColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_LABEL_TYPE);
				labelColumn = cursor.getColumnIndex(CallLogProvider.COLUMN_LABEL);
			}
		}
	}

	/**
	 * 内部クラス
	 * BackgroundExecutor.runInBackground()
	 * から呼ばれる.
	 */
	private class PhotoLoadTask implements BackgroundExecutor.Task {

		private PhotoLoadTask() {}

		/**
		 * Idに基づいて画像を取得
		 */
		private byte[] loadPhotoBytes(long photoId) {
			Logger.debug("FavoritesBase", "getPhotoData: photoId=[" + photoId + "]");
			byte[] bytes = null;
			// Queries a single column, so the blob is read from index 0. A query exception or an
			// empty result yields null.
			Uri uri = ContentUris.withAppendedId(CallLogProvider.DATA_URI, photoId);
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().
									query(uri, new String[]{CallLogProvider.COLUMN_PHOTO_DATA}, null, null, null);
			} catch (Exception e) {
				Logger.warn("FavoritesBase",
							"getPhotoDataQuery:Exception = " + e);
				return null;
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					try {
						bytes = cursor.getBlob(0);
					} catch (Exception e) {
						Logger.error("FavoritesBase",
									"Photo load failed.", e);
					}
				}
				cursor.close();
			}
			return bytes;
		}

		@Override
		public void run() {
			// The queue lock is held only while the queue is read or changed; requests are still
			// loaded in order, one at a time.
			while (true) {
				final PhotoRequest userItem;
				synchronized (pendingPhotos) {
					// Peeks at the head under the lock and loads it outside the lock. The head is
					// removed only after the load, which keeps the single-task rule from
					// queuePhotoLoad.
					if (released) {
						pendingPhotos.clear();
						postNotify(false);
						return;
					}
					userItem = pendingPhotos.get(0);
				}
				try {
					byte[] photo = loadPhotoBytes(userItem.photoId);
					// A null result from loadPhotoBytes makes photo.length throw. The catch below
					// logs it, and the request is still removed afterwards.
					final Bitmap decodeByteArray =
								BitmapFactory.decodeByteArray(photo, 0, photo.length);
					Logger.debug("FavoritesBase",  "PhotoLoadTask: id=[" +
								userItem.itemId + "] Photo=[" + decodeByteArray + "]");
					if (decodeByteArray != null) {
						// The bitmap is applied on the main thread. If the item was dropped by a
						// cache clear in the meantime, the bitmap is recycled instead.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								FavoriteItem item = itemsById.get(userItem.itemId);
								if (item != null) {
									item.photo = decodeByteArray;
									itemsById.put(userItem.itemId, item);
								} else {
									decodeByteArray.recycle();
								}
							}
						});
					}
				} catch (Exception e) {
					Logger.error("FavoritesBase", "Photo load failed.", e);
				}
				synchronized (pendingPhotos) {
					pendingPhotos.remove(0);
					if (pendingPhotos.size() == 0) {
						break;
					}
				}
			}
			// One adapter refresh once the queue has drained, so the rows rebind and show the
			// loaded photos.
			postNotify(true);
		}

		private void notifyChanged(Boolean bool) {
			// A false value, as posted when stopping after release, does nothing.
			if (cursorAdapter != null && bool) {
				cursorAdapter.notifyDataSetChanged();
			}
		}

		private void postNotify(boolean notify) {
			// Adapter notifications must run on the main thread, so they are posted through
			// mainHandler.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyChanged(notify);
				}
			});
		}
	}
}
