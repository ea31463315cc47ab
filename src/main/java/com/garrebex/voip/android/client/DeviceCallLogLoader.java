/*
 * Builds the call list by querying two call-log providers and copying their rows into one
 * MatrixCursor with shared columns, tagging each row with data_base_type. queryCursor picks the
 * sources from sourceMask and the call mode, and mergeCursors copies rows until maxRows is reached
 * and then closes the source cursors. For rows of type 0 the inner adapter builds each item once
 * per _id, caches it in itemCache, resolves the name from contacts and queues a photo load. A
 * single background PhotoLoadTask drains that queue and writes photos into cached items. reset and
 * the clearing flag stop binding and photo writes while the cache is emptied.
 */
package com.garrebex.voip.android.client;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.log2.BackgroundExecutor;
import app.log2.Logger;

import app.carrier.ActivityKeys;

import app.calling.ActivityHelper;
import app.calling.CallLogProvider;
import app.calling.CursorDateMerger;
import android.telephony.PhoneNumberUtils;
import app.calling.ServiceLookup;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.client.CallLogAdapter;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.settings.SettingsStore;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Merges rows from CallLogContract.Calls.CONTENT_URI (data_base_type 1) and from the system CallLog.Calls
 * (data_base_type 0) into one cursor, capped at maxRows.
 */
public class DeviceCallLogLoader extends CallLogAdapter {

	// Bit 1: the device's own call log, bit 2: the system call log
	protected int sourceMask = 3;
	/**
	 * Items for data_base_type 0 rows, keyed by their _id; every access is synchronized on the map
	 * itself, because the photo task writes into cached items from a background thread.
	 */
	private final HashMap<Long, DeviceLogItem> itemCache = new HashMap<Long, DeviceLogItem>();

	// The list containing the photo requests which are not processed yet 
	private final ArrayList<PhotoRequest> pendingPhotoLoads = new ArrayList<PhotoRequest>();
	/**
	 * True only while reset empties the cache; bindView and the photo task check it so that no
	 * item is built and no photo is stored during the wipe.
	 */
	private boolean clearing = false;
	
	/**
	 * Row cap for the merged cursor, read once at construction.
	 */
	private int maxRows;

	public DeviceCallLogLoader(Context context, int mode, int searchMode) {
		super(context, mode, searchMode);
		
		// The observer on the system call log is registered only when call-log permissions are
		// already granted at construction.
		if(hasCallLogPermission()) {
			registerCallLogObserver();
		}
		
		// Integer.parseInt throws NumberFormatException if the decrypted setting is not a plain
		// integer, which makes construction fail.
		maxRows = Integer.parseInt(
				SettingsStore.decryptFieldValue(context.getString(CallbackBridge.StringIds.maxRowsSetting())));
	}

	/**
	 * True for rows copied from the system CallLog (data_base_type 0); rows from CallLogContract
	 * carry 1.
	 */
	public static boolean isDeviceLog(Cursor cursor) {
		long baseType = cursor.getLong(cursor.getColumnIndex("data_base_type"));
		return baseType == 0;
	}
	
	@Override
	public boolean hasContactsPermission(Context context) {
		String[] permissions = ActivityKeys.contactsPermissions;
		boolean hasContactsPermission = false;
		// A grant is a result of 0, the value of PackageManager.PERMISSION_GRANTED, and both of
		// the first two listed permissions must be granted.
		if (ContextCompat.checkSelfPermission(context, permissions[0]) == 0
				&& ContextCompat.checkSelfPermission(context, permissions[1]) == 0) {
			hasContactsPermission = true;
		}
		Logger.debug("CommonCallLogBase", "hasPermissionReadContacts: granted=[" + hasContactsPermission + "]");
		return hasContactsPermission;
	}
	
	private boolean hasCallLogPermission() {
        Context context = this.context;
        String[] permissions = ActivityKeys.callLogPermissions;
        boolean hasCallLogPermission = false;
        if (ContextCompat.checkSelfPermission(context, permissions[0]) == 0
        		&& ContextCompat.checkSelfPermission(this.context, permissions[1]) == 0) {
            hasCallLogPermission = true;
        }
        Logger.debug("CommonCallLogBase", "hasPermissionReadCallLog: granted=[" + hasCallLogPermission + "]");
        return hasCallLogPermission;
	}

	public void registerCallLogObserver() {
		context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
	}

	protected void setSourceMask(int mask) {
		this.sourceMask = mask;
	}
	
	/**
	 * The slot order is the one addRow reads; slot 10 (presentation) is fixed at -1, so addRow
	 * writes presentation 0 for these rows.
	 */
	private int[] deviceColumnIndexes(Cursor c) {
		int[] y = new int [] { c.getColumnIndex("_id"), c.getColumnIndex("type"), 
				c.getColumnIndex("number"), c.getColumnIndex("name"), 
				c.getColumnIndex("numbertype"), c.getColumnIndex("numberlabel"), 
				c.getColumnIndex("date"), c.getColumnIndex("duration"), 
				c.getColumnIndex("new"), c.getColumnIndex("phone_id"), 
				-1 };

		return y;
	}
	
	/**
	 * Same slot order as deviceColumnIndexes, but slot 9 is -1; since this source is copied with
	 * type 0, addRow stores phone_id as -1 without reading it.
	 */
	private int[] contactColumnIndexes(Cursor c) {
		int[] y = new int [] { c.getColumnIndex("_id"), c.getColumnIndex("type"), 
				c.getColumnIndex("number"), c.getColumnIndex("name"), 
				c.getColumnIndex("numbertype"), c.getColumnIndex("numberlabel"), 
				c.getColumnIndex("date"), c.getColumnIndex("duration"), 
				c.getColumnIndex("new"), -1, c.getColumnIndex("presentation") };

		return y;
	}

	/**
	 * Reads the row at the cursor's current position through the slot array and appends it in the
	 * merged column order, with dataBaseType as the last column. phone_id is read only for type 1,
	 * and presentation only when slot 10 holds a real index, otherwise 0.
	 */
	private void addRow(MatrixCursor to, Cursor from, int[] columnIndexes, int dataBaseType) {
		long id = from.getLong(columnIndexes[0]);
		int type = from.getInt(columnIndexes[1]);
		String number = from.getString(columnIndexes[2]);
		String name = from.getString(columnIndexes[3]);
		int numberType = from.getInt(columnIndexes[4]);
		String numberLabel = from.getString(columnIndexes[5]);
		long date = from.getLong(columnIndexes[6]);
		long duration = from.getLong(columnIndexes[7]);
		int is_new = from.getInt(columnIndexes[8]);
		long phoneId = 1 == dataBaseType ? from.getLong(columnIndexes[9]) : -1;
		int presentation = columnIndexes[10] > -1 ? from.getInt(columnIndexes[10]) : 0;
		
		Object[] z = new Object [] { id, type, number, date, 
				duration, is_new, name, numberLabel, numberType, 
				phoneId, presentation, dataBaseType };
		
		to.addRow(z);
	}
	
	/**
	 * Returns null when both sources are null; otherwise it copies rows into a new MatrixCursor
	 * and closes each non-null source cursor, so callers must not reuse them.
	 */
	private MatrixCursor mergeCursors(Cursor deviceCursor, Cursor contactCursor) {
		if(deviceCursor == null && contactCursor == null) {
			return null;
		}
		
		MatrixCursor result = new MatrixCursor(
				new String [] { "_id", "type", "number", "date", "duration", "new", 
						"name", "numberlabel", "numbertype",  
						"phone_id", "presentation", "data_base_type" });

		// With one source present, rows are copied in that cursor's own order; the system-log
		// source keeps baseType 0 and the CallLogContract source gets 1.
		if(deviceCursor == null || contactCursor == null) {
			int baseType = 0;
			int[] columnIndexes = null;
			Cursor from = null;
			
			if(deviceCursor == null) {
		        columnIndexes = contactColumnIndexes(contactCursor);
				from = contactCursor;
			} else {
				columnIndexes = deviceColumnIndexes(deviceCursor);
				from = deviceCursor;
				baseType = 1;
			}
			
			if(from.moveToFirst()) {
				do {
					// The cap is checked before each add, so at most maxRows rows are copied; with
					// maxRows 0 nothing is copied.
					if(result.getCount() == maxRows) {
						break;
					}
					
					addRow(result, from, columnIndexes, baseType);
				} while(from.moveToNext());
			}
			
			from.close();
		} else {
			 // The cursors are paired on their date columns; each side value the merger yields
			 // says which cursor's current row to copy: LEFT the CallLogContract cursor, RIGHT the
			 // system one.
			 CursorDateMerger merger = new CursorDateMerger(
			        deviceCursor, new String [] { "date" }, contactCursor, new String [] { "date" } );
			 merger.prepare();
			 
			 int[] deviceColumnIndexes = deviceColumnIndexes(deviceCursor);
			 int[] contactColumnIndexes = contactColumnIndexes(contactCursor);
			 
			 for (CursorDateMerger.MergeSide side : merger) {
				if(result.getCount() == maxRows) {
					break;
				}
				
				if(CursorDateMerger.MergeSide.LEFT == side) {
					addRow(result, deviceCursor, deviceColumnIndexes, 1);
				} else if(CursorDateMerger.MergeSide.RIGHT == side) {
					addRow(result, contactCursor, contactColumnIndexes, 0);
				} else if(CursorDateMerger.MergeSide.BOTH == side) {
					addRow(result, deviceCursor, deviceColumnIndexes, 1);

					if(result.getCount() == maxRows) {
						break;
					}
					
					addRow(result, contactCursor, contactColumnIndexes, 0);
				}
			}
			
			deviceCursor.close();
	        contactCursor.close();
		}
		
		Logger.info("CommonCallLogBase", "cursor count: " + result.getCount());
		
		return result;
	}
	
	@Override
    protected void reset() {
		super.reset();
        // clearing is set under the cache lock that the photo task also takes before storing a
        // photo, so a finished load is either stored before the wipe or, finding no item
        // afterwards, recycled.
        synchronized (itemCache) {
        		clearing = true;
        		for (DeviceLogItem item : itemCache.values()) {
                // Each cached item is detached and its photo released before the map is emptied.
                detachItem(item);
                releasePhoto(item.photo);
        		}

            itemCache.clear();
    			clearing = false;
        }
	}	
	
	public DeviceLogItem getCachedItem(long id) {
		synchronized (itemCache) {
			return itemCache.get(id);
		}
	}

	public void putCachedItem(long id, DeviceLogItem item) {
		synchronized (itemCache) {
            itemCache.put(id, item);
        }
	}

	@Override
	protected CursorBase newCursorAdapter(Context context, int inflags) {
		return new DeviceLogCursorAdapter(context, inflags);
	}

	@Override
	protected Cursor queryCursor() {
		// callMode 1 selects every call type except 2 (CallLog.Calls.OUTGOING_TYPE), and any other
		// mode selects only type 2; both queries sort newest first.
		String selection = callMode == 1 ? "type!=2" : "type=2";
		
		Cursor deviceCursor = (sourceMask & 1) > 0 ? context.getContentResolver()
				.query(CallLogContract.Calls.CONTENT_URI, null, selection, null, "date DESC") : null;
		
		// The system call log is queried only when bit 2 is set and permissions are granted at
		// query time; otherwise that source is null and mergeCursors copies the other one alone.
		Cursor contactCursor = (sourceMask & 2) > 0 
				&& hasCallLogPermission() ? context
				.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, "date DESC") : null;
		
		return mergeCursors(deviceCursor, contactCursor);
	}

	
	protected class DeviceLogCursorAdapter extends CursorBase {

		public DeviceLogCursorAdapter(Context context, int inflags) {
			super(context, inflags);
		}
		
		@Override
		protected Item newItem() {
			return new DeviceLogItem();
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Only system-log rows (type 0) go through the cache below; other rows are bound by
			// the base adapter on every call.
			if(!isDeviceLog(cursor)) {
				super.bindView(view, context, cursor);
				return;
			}
			
			// While reset is running, no item is built or bound.
			if(clearing) {
				return;
			}
			
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			DeviceLogItem item = getCachedItem(id);
			
			// An item is built once per _id, and later binds of the same row reuse it, including
			// any photo the background task stored. The photo load is queued after the item is
			// cached so that the task can find it.
			if(item == null) {
				item = (DeviceLogItem) newItem();
				fillItem(item, cursor, id);
				putCachedItem(id, item);

				startPhotoLoad(id, item.photoId);
			}
			
			if (bindListener != null) {
				bindListener.onItemBound(view, item);
			}
		}

	    @Override
		protected void fillItem(Item item, Cursor from, long id) {
	    		DeviceLogItem deviceItem = (DeviceLogItem) item;
	    		// fromDeviceLog is set first because the overridden bindTypeIcon, bindTime and
	    		// bindDuration all branch on it.
	    		deviceItem.fromDeviceLog = isDeviceLog(from);
	    	
		    	if(!deviceItem.fromDeviceLog) {
		    		super.fillItem(item, from, id);
	    			return;
	    		}
		    	
		    	Logger.debug("CommonCallLogBase", "setCacheParams: id=[" + id + "]");
	    	
		    	fillBaseFields(item, from, id);
		    	bindTypeIcon(item, from);
		    	
			// Defaults for a row with no contact match; the branches below overwrite them.
			item.photo = defaultPhoto;
	    	item.secondaryText = "";
	    	item.hasContact = false;
	    	item.photoId = 0;	    	
	    	
	    	String name = from.getString(from.getColumnIndex("name"));
	    	String number = from.getString(from.getColumnIndex("number"));
	    	int numberType = from.getInt(from.getColumnIndex("numbertype"));
	    	String numberLabel = from.getString(from.getColumnIndex("numberlabel"));
	    	int presentation = from.getInt(from.getColumnIndex("presentation"));
	    	int callType = from.getInt(from.getColumnIndex("type"));

	    	item.labelVisibility = View.GONE;
	    	item.lookedUp = false;
	    	item.callType = callType;

	    	// Presentation values 3, 2 and 4 are the CallLog.Calls unknown, restricted and
	    	// payphone values. Either that value or the matching number marker picks the
	    	// placeholder name, and no contact lookup is made.
	    	if ((presentation == 3) || ("-1".equals(number))) {
	    		item.name = DeviceCallLogLoader.this.context.getString(CallbackBridge.StringIds.unknownName());
	    	} else if ((presentation == 2) || ("-2".equals(number))) {
	    		item.name = DeviceCallLogLoader.this.context.getString(CallbackBridge.StringIds.restrictedName());
	    	} else if ((presentation == 4) || ("-3".equals(number))) {
	    		item.name = DeviceCallLogLoader.this.context.getString(CallbackBridge.StringIds.payphoneName());
	    	} else if (TextUtils.isEmpty(number)) {
	    		item.name = DeviceCallLogLoader.this.context.getString(CallbackBridge.StringIds.unknownName());
	    		Logger.info("CommonCallLogBase", "Unknown call log. name: " +
					name + " number: " + number + " presentation: " +
					presentation + " numberType: " + numberType +
					" numberLabel: " + numberLabel + " type:" +
					callType);
    		} else {
    			// lookedUp records that a contact query ran. A match replaces the row's name,
    			// number type and label with the contact's and sets photoId, which bindView then
    			// uses to queue a photo.
    			item.lookedUp = true;

				Cursor c = queryContact(ActivityHelper.phoneLookupUri(number));
				
				if(null != c && c.moveToFirst()) {
					ContactInfo info = toContactInfo(c);
					int photoIdColumn = c.getColumnIndex(CallLogProvider.PHOTO_ID);
					item.photoId = c.getInt(photoIdColumn);
					item.hasContact = true;
	    			item.contactId = info.contactId;
	    			
	    			name = info.displayName;
	    			numberType = info.numberType;
	    			numberLabel = info.numberLabel;
				}
				
				closeCursor(c);

				String tempName = name;
				
				// A blank name shows the normalized number alone with the label hidden; a real
				// name shows the normalized number as secondary text and makes the label visible.
				if((tempName == null) || (tempName.trim().length() <= 0)) {
	    	    		item.name = PhoneNumberUtils.normalizeNumber(number);
	    	    } else {
					item.name = tempName;
					item.secondaryText = PhoneNumberUtils.normalizeNumber(number);
					item.labelVisibility = View.VISIBLE;
	    	    }
	    	}
	    	
	    	if (item.labelVisibility == View.VISIBLE) {
	    		// Type 0 is the custom phone type, so its own label is shown, falling back to the
	    		// default label when that label is empty.
	    		if (numberType == 0) {
	    			item.typeLabel = numberLabel;
	    			 
	    			if(numberLabel == null || numberLabel.length() == 0) {
	    				item.typeLabel = DeviceCallLogLoader.this.context.getString(CallbackBridge.StringIds.defaultLabel());
	    			}
	    		} else {
	    			item.typeLabel =
	    				numberTypeLabels.labelFor(numberType);
	    		}
	    	} else {
	    		item.typeLabel =
	    			DeviceCallLogLoader.this.context.getString(CallbackBridge.StringIds.noNameLabel());
	    	}
	    	
	    	bindTime(item, from);
	    	bindDuration(item, from);
		}
		
	    @Override
		protected void bindTypeIcon(Item item, Cursor from) {
	    		DeviceLogItem deviceItem = (DeviceLogItem) item;
	    		
	    		if(!deviceItem.fromDeviceLog) {
	    			super.bindTypeIcon(item, from);
	    			return;
	    		}
	    		
			int callType = from.getInt(from.getColumnIndex("type"));

			switch(callType) {
			case CallLog.Calls.INCOMING_TYPE:
				item.iconDrawable = CallbackBridge.DrawableIds.incomingIcon();
				item.iconVisibility = View.GONE;
				item.iconColor = Color.WHITE;
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				item.iconDrawable = CallbackBridge.DrawableIds.outgoingIcon();
				item.iconVisibility = View.GONE;
				item.iconColor = Color.WHITE;
				break;
			case CallLog.Calls.MISSED_TYPE:
				item.iconDrawable = CallbackBridge.DrawableIds.missedIcon();
				item.iconVisibility = View.GONE;
				item.iconColor = Color.RED;
				break;
			default:
				item.iconDrawable = CallbackBridge.DrawableIds.incomingIcon();
				item.iconVisibility = View.GONE;
				item.iconColor = Color.WHITE;
				break;
			}
		}	    
	    
	    @Override
		protected void bindTime(Item item, Cursor from) {
	    		DeviceLogItem deviceItem = (DeviceLogItem) item;
	    		
		 	// The time uses the device's default zone and locale; if formatting fails, the text is
		 	// left empty and the bind still goes on.
		 	long timeMillis = from.getLong(from.getColumnIndex("date"));
		 	Format format = new SimpleDateFormat("HH:mm");
		 	
		 	try {
		 		item.timeText = format.format(timeMillis);
		    } catch(Exception e) {
		         item.timeText = "";
		     }
		 	
		 	item.dateKey = formatDateKey(timeMillis);
		 	item.dateDividerVisibility = View.GONE;
		 	
		 	// idByDate holds, per date key, the first row id met in cacheDates, negated for
		 	// system-log rows so that ids from the two sources don't collide. The sign is undone
		 	// here, and the divider shows only on that first row: system row _id 42 is stored as
		 	// -42, read back as 42 and matches item 42.
		 	Long id = idByDate.get(item.dateKey);
		 	
		 	if(item.dateKey != null && id != null) {
		 		if(deviceItem.fromDeviceLog) {
		 			id *= -1;
		 		}
		 		
		 		if(id == item.id) {
		 			item.dateDividerVisibility = View.VISIBLE;
		 		}
		 	}
		}
	    
	    @Override
		protected void bindDuration(Item item, Cursor from) {
	    		DeviceLogItem deviceItem = (DeviceLogItem) item;
	    		
		 	// Duration is stored in seconds. A stored -1 becomes -1000 and, for rows not from the
		 	// system log, shows the missing-duration text instead of a length.
		 	long milliseconds = from.getLong(from.getColumnIndex("duration")) * 1000;

		 	if(!deviceItem.fromDeviceLog && (-1000 == milliseconds)){
		 		item.durationText = DeviceCallLogLoader.this.context.getString(CallbackBridge.StringIds.missingDurationText());
		    } else {
		        item.durationText = ServiceLookup.lookupLabel(DeviceCallLogLoader.this.context, milliseconds);
		    }
		}	    
	    
	    @Override
		protected void cacheDates(Cursor from) {
			// Walks the whole cursor once from its first row and leaves it after the last row.
			if(from == null || !from.moveToFirst()) {
				return;
			}
			
			do {
				boolean deviceLog = isDeviceLog(from);
				String dateKey = formatDateKey(from.getLong(from.getColumnIndex("date")));
				
				// Only the first row met for each date key is recorded; later rows on the same day
				// leave the entry unchanged.
				if(dateKey != null && idByDate.get(dateKey) == null) {
					long id = (from.getLong(from.getColumnIndex("_id")));

					if(deviceLog) {
						id *= -1;
					}
					
					idByDate.put(dateKey, id);
				}				
			} while(from.moveToNext());
		}	    
	    
		protected void startPhotoLoad(long id, long photoId) {
			Logger.debug("CommonCallLogBase", "startPhotoLoadForDeviceLog: photoId=[" + photoId + "], id=[" + id + "]");
			
			// A photoId of 0 means there is no contact photo, so nothing is queued.
			if(photoId == 0){
				return;
			}

			synchronized (pendingPhotoLoads) {
				// A request with the same call id and photo id that is already waiting is not
				// queued twice.
				for (PhotoRequest iteratedPhotoRequest : pendingPhotoLoads) {
					if (iteratedPhotoRequest.callId == id && iteratedPhotoRequest.photoId == photoId) {
						return;
					}
				}

				PhotoRequest request = new PhotoRequest();
				request.callId = id;
				request.photoId = photoId;

				// A task is started only when the queue was empty. A non-empty queue means a
				// running task will reach the new request, because the task removes each request
				// only after loading it.
				if(pendingPhotoLoads.size() == 0) {
					pendingPhotoLoads.add(request);
					BackgroundExecutor.runInBackground(new PhotoLoadTask());
				} else {
					pendingPhotoLoads.add(request);
				}
			}
		}
	}
	
	/**
	 * Runs a fresh query and merge on each call, returning a new cursor.
	 */
	public Cursor getCursor() {
		return queryCursor();
	}
	
	protected class PhotoLoadTask extends LoadTask {

		@Override
		public void run() {
			// Takes the head under the lock but loads the photo outside it, so startPhotoLoad is
			// not blocked while a bitmap loads.
			while(pendingPhotoLoads.size() > 0) {
				PhotoRequest request = null;

				synchronized (pendingPhotoLoads) {
					// On stop or reset, the whole queue is dropped and the task reports failure.
					if(DeviceCallLogLoader.this.stopped || clearing) {
						// Abort!
						Logger.debug("CommonCallLogBase", "Photo load abort.");
						pendingPhotoLoads.clear();
						finish(false);
						return;
					}

					request = pendingPhotoLoads.get(0);
				}

				try {
					Bitmap photo = loadPhoto(request.callId, request.photoId);
					Logger.debug("CommonCallLogBase", "PhotoLoadTaskForDeviceLog: id=[" + request.callId + "] Photo=[" + photo + "]");

					if(photo != null) {
						synchronized (itemCache) {
							DeviceLogItem item = getCachedItem(request.callId);

							// If the row has left the cache or a reset is running, the bitmap is
							// recycled instead of stored.
							if(clearing || item == null) {
								photo.recycle();
							} else {
								item.photo = photo;
							}
						}
					}
				} catch (Exception e) {
					Logger.error("CommonCallLogBase", "Photo load failed.", e);
				}

				// Removal and the empty check share one lock with startPhotoLoad, so a request
				// added after the task exits finds an empty queue and starts a new task.
				synchronized (pendingPhotoLoads) {
					pendingPhotoLoads.remove(0);
					if(pendingPhotoLoads.isEmpty()) {
						break;
					}
				}
			}

			finish(true);
		}

	}

	public class DeviceLogItem extends Item {
		/**
		 * True for system call-log rows; set in fillItem before the bind methods read it.
		 */
		public boolean fromDeviceLog;
	}
}
