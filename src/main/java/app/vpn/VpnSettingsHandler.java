/*
 * Wraps ContentResolver calls on the VPN settings URI to add, test, list and delete rows keyed by
 * (type, value). Every method catches exceptions, logs them, and returns false, 0 or null instead
 * of throwing. addIfAbsent and deleteIfPresent first call containsValue and then write. These are
 * two separate provider calls, so the check and the write are not one atomic step.
 */
package app.vpn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.log2.Logger;

public class VpnSettingsHandler implements VpnSettingsContract
{
	private final Context context;

	public VpnSettingsHandler(Context context)
	{
		this.context = context;
	}

	public boolean addValue(int type, String value)
	{
		Logger.debug("VpnSettingsHandler", "addValue. type=[" + type + "], value=[" + value + "]");

		try
		{
			ContentValues cv = new ContentValues();
			cv.put("type", type);
			cv.put("value", value);

			Uri result = context.getContentResolver().insert(VpnSettingsContract.CONTENT_URI, cv);
			Logger.debug("VpnSettingsHandler", "addValue. uri=[" + result + "]");
			// The resolver returns null when the insert produced no row, which maps to false.
			return result != null;
		}
		catch(Exception e)
		{
			Logger.warnException("VpnSettingsHandler", "failed to add value", e);
			return false;
		}
	}

	public int clearAll()
	{
		Logger.debug("VpnSettingsHandler", "clearAll");

		try
		{
			// A null selection with null arguments targets every row under the URI. The count is
			// whatever the provider reports.
			int result = context.getContentResolver().delete(VpnSettingsContract.CONTENT_URI, null, null);
			Logger.debug("VpnSettingsHandler", "clearAll. count=[" + result + "]");
			return result;
		}
		catch(Exception e)
		{
			Logger.warnException("VpnSettingsHandler", "failed to clear value", e);
			return 0;
		}
	}

	public boolean containsValue(int type, String value)
	{
		Logger.debug("VpnSettingsHandler", "containsValue. type=[" + type + "], value=[" + value + "]");
		// A null value is reported as absent without querying the provider.
		if(value == null) return false;

		Cursor cursor = null;
		try
		{
			ContentResolver r = context.getContentResolver();
			Uri uri = VpnSettingsContract.CONTENT_URI;

			// The type is passed as text in the selection arguments, so type 2 becomes "2".
			cursor = r.query(uri, null, "type = ? AND value = ?", new String[]{Integer.toString(type), value}, null);
			if(cursor == null) {
				Logger.debug("VpnSettingsHandler", "No database found. uri=[" + uri + "]");
				return false;
			}
			return cursor.getCount() > 0;
		}
		catch(Exception e)
		{
			Logger.warnException("VpnSettingsHandler", "failed to get values", e);
			return false;
		}
		finally
		{
			// The finally block closes the cursor on every exit path, including the early returns.
			if(cursor != null) cursor.close();
		}
	}

	public boolean deleteValue(int type, String value)
	{
		Logger.debug("VpnSettingsHandler", "deleteValue. type=[" + TypeLabels.typeName(type) + "], value=[" + value + "]");

		try
		{
			int result = context.getContentResolver().delete(VpnSettingsContract.CONTENT_URI, "type = ? AND value = ?", new String[]{Integer.toString(type), value});
			Logger.debug("VpnSettingsHandler", "deleteValue. count=[" + result + "]");
			// True when at least one matching row was removed.
			return result != 0;
		}
		catch(Exception e)
		{
			Logger.warnException("VpnSettingsHandler", "failed to delete value", e);
			return false;
		}
	}

	/**
	 * Returns null both when no row matches and on any error, so callers must check for null
	 * rather than for an empty list.
	 */
	public List<String> getValues(int type)
	{
		Cursor cursor = null;
		try
		{
			ContentResolver r = context.getContentResolver();
			Uri uri = VpnSettingsContract.CONTENT_URI;

			cursor = r.query(uri, null, "type = ?", new String[]{Integer.toString(type)}, null);
			if(cursor == null) {
				Logger.debug("VpnSettingsHandler", "No database found. uri=[" + uri + "]");
				return null;
			}
			if(cursor.getCount() == 0) {
				Logger.debug("VpnSettingsHandler", "No data found. uri=[" + uri + "]");
				return null;
			}

			// If the provider has no "value" column this is -1. getString then throws, and the
			// catch turns that into null.
			int index = cursor.getColumnIndex("value");
			Logger.debug("VpnSettingsHandler", "uri=[" + uri + "]");

			List<String> result = new ArrayList<>(cursor.getCount());
			if(cursor.moveToFirst())
			{
				do
				{
					result.add(cursor.getString(index));
				}
				while(cursor.moveToNext());
			}
			return result;
		}
		catch(Exception e)
		{
			Logger.warnException("VpnSettingsHandler", "failed to get values", e);
			return null;
		}
		finally
		{
			if(cursor != null) cursor.close();
		}
	}

	public boolean deleteIfPresent(int type, String item)
	{
		// Because containsValue returns false for a null item, the delete is skipped for null. A
		// missing row gives false either way.
		if(containsValue(type, item) == false) return false;
		return deleteValue(type, item);	
	}

	public boolean addIfAbsent(int type, String item)
	{
		// Returns false both when the row already exists and when the insert fails, so false alone
		// does not tell these cases apart.
		if(containsValue(type, item))
		{
			Logger.info("VpnSettingsHandler", "skip adding VPN mode list. type=[" + VpnSettingsContract.TypeLabels.typeName(type) + "], value=[" + item + "]");
			return false;
		}

		Logger.notice("VpnSettingsHandler", "add VPN mode list. type=[" + VpnSettingsContract.TypeLabels.typeName(type) + "], value=[" + item + "]");
		return addValue(type, item);
	}
}
