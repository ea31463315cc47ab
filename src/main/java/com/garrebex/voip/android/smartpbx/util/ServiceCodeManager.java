/*
 * Holds a service code saved in default SharedPreferences under "service_code". The code maps to a
 * string-array resource named "ac_" plus the code's CipherUtils encryption. prepare must run
 * first, because every method that touches resources or preferences uses the context it sets. The
 * array must have seven encrypted entries, read by index: 0 label, 1 title, 2 code list, 3
 * description, 4 subtitle, 5 alternative codes, 6 footer. The check methods return 0 when the data
 * is valid, -1 when none is found and -2 when it is invalid. Getters fall back to itemValues
 * whenever no array is resolved.
 */
package com.garrebex.voip.android.smartpbx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log2.Logger;

public class ServiceCodeManager
{
	private static final ServiceCodeManager instance = new ServiceCodeManager();

	private Context context;
	/**
	 * Zero when no array is resolved; checkCurrentServiceCode also zeroes it after a failed check.
	 */
	private int resId;
	private String serviceCode;
	
	private boolean isTelNumber(String val) {
		// Accepts only digits, parentheses, plus and minus; an empty value matches.
		Pattern p = Pattern.compile("^[0-9()+-]*$");
		Matcher m = p.matcher(val);
		boolean st = m.matches();
		Logger.verbose("ServiceCodeManager", "isTelNumber: val=" + val + " status=" + st);
		return st;
	}
	
	private boolean isAsciiCharacters(String val) {
		Pattern p = Pattern.compile("^\\p{ASCII}*$");
		Matcher m = p.matcher(val);
		boolean st = m.matches();
		Logger.verbose("ServiceCodeManager", "isAsciiCharacters: val=" + val + " status=" + st);
		return st;
	}
	
	private boolean isServiceCodeFormat(String val) {
		// Up to eight letters or digits: "AB12" passes, while "AB-12" and nine characters fail.
		Pattern p = Pattern.compile("^[a-zA-Z0-9]{0,8}$");
		Matcher m = p.matcher(val);
		boolean st = m.matches();
		Logger.verbose("ServiceCodeManager", "isServiceCodeFormat: val=" + val + " status=" + st);
		return st;
	}
	
	private void savePrefServiceCode(String serviceCode) {
		Logger.verbose("ServiceCodeManager", "savePrefServiceCode: " + serviceCode);
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor speditor = prefs.edit();
		speditor.putString("service_code", serviceCode);
		// commit writes synchronously, so loadServiceCode right after it sees the new value.
		speditor.commit();
	}

	private String loadPrefServiceCode() { 
		SharedPreferences prefs = getPrefs();
		String serviceCode = prefs.getString("service_code", "");
		Logger.verbose("ServiceCodeManager", "loadPrefServiceCode: " + serviceCode);
		return serviceCode;
	}

	private void loadServiceCode() {
		serviceCode = loadPrefServiceCode();
		resId = getServiceCodeResId(serviceCode);
		Logger.verbose("ServiceCodeManager", "loadServiceCode: mServiceCode=" +
				serviceCode + " mResId=" + resId);
	}

	/**
	 * Per-index fallbacks used when no array resolves or an entry decrypts to empty.
	 */
	private String[] itemValues = { "", "", "", "", "", "", "" };
	
	private String getItem(int offs) {
		String result;
		// Reads the array undecrypted and decrypts only the requested entry. offs must be below
		// the array length, which checkCurrentServiceCode requires to be seven.
		String[] items = getStringArray2(resId, false);
		if (items == null) {
			result = itemValues[offs];
		} else {
			result = CipherUtils.decrypt(items[offs]);
			if (TextUtils.isEmpty(result)) {
				result = itemValues[offs];
			}
		}
		Logger.verbose("ServiceCodeManager", "getItem: offs=" + offs + " item=" + result);
		return result;
	}
	
	private ServiceCodeManager() {
		Logger.verbose("ServiceCodeManager", "create");
	}
	
	private Resources getResources() {
		return context.getResources();
	}
	
	private Locale getLocale(Configuration config) {
		return config.getLocales().get(0);
	}
	
	private int getServiceCodeResId(String serviceCode) {
		String name = "ac_" + CipherUtils.encrypt(serviceCode);
		return getResources().getIdentifier(
				name, "array", context.getPackageName());
	}

	private SharedPreferences getPrefs() { 
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
			
	public static ServiceCodeManager getInstance() {
		return instance;
	}
	
	private String[] getStringArray2(int id, boolean decrypt) {
		String[] result;
		// getIdentifier returns 0 for an unknown name, so zero or negative ids yield null without
		// a lookup.
		if (id > 0) {
			try {
				result = getResources().getStringArray(id);
				if (decrypt) {
					for (int i = 0; i < result.length; ++i) {
						// Decrypts in place, in the array returned by getStringArray.
						result[i] = CipherUtils.decrypt(result[i]);
					}
				}
			}
			catch(Resources.NotFoundException e) {
				result = null;
				Logger.verbose("ServiceCodeManager", "getStringArray: NotFoundException");
			}
		} else {
			result = null;
		}
		return result;
	}

	private void logItems(String[] items) {
		Logger.verbose("ServiceCodeManager", "items --------");
		for (String item : items) {
			Logger.verbose("ServiceCodeManager", item);
		}
		Logger.verbose("ServiceCodeManager", "--------------");
	}
	
	private int validateItems(String[] items) {
		int result;
		// Entries 2, 3 and 5 must be ASCII when non-empty, and entry 5 must also be non-empty. For
		// example, an empty entry 2 passes, but an empty entry 5 gives -2. The loop keeps going
		// after a failure, but the result only ever moves to -2.
		if (items == null || items.length != 7) {
			result = -2;
		} else {
			int[] checkoffs = new int[] { 2, 3, 5 };
			result = 0;
			String s;
			for (int index : checkoffs) {
				s = items[index];
				if (TextUtils.isEmpty(s)) {
					if (5 == index) {
						result = -2;
					}
				} else if (!isAsciiCharacters(s)) {
					result = -2;
				} 
			}
			s = items[1];
			//s == null許容
			if (s != null && !isTelNumber(s)) {
				result = -2;
			}
		}
		return result;
	}
	
	private int checkItems(int resId) {
		// The locale only feeds the log line in checkItemsForLocale.
		Locale locale = getLocale(getResources().getConfiguration());
		Logger.verbose("ServiceCodeManager", "checkItems: resId=" + resId);
		return checkItemsForLocale(locale, resId);
	}
	
	
	private int checkItemsForLocale(Locale locale, int resId) {
		int result;

		Logger.verbose("ServiceCodeManager", "checkItems: locale="+ locale + " resId="+resId);
		String[] items = getStringArray2(resId, true);
		if (items == null) {
			result = -1;
		} else {
			logItems(items);
			result = validateItems(items);
		}

		Logger.verbose("ServiceCodeManager", "checkItems: result=" + result);
		return result;
	}
	
	private boolean containsServiceCode(String serviceCode) {
		// Only confirms the resource name exists; the array content is checked separately by
		// checkItems.
		boolean result = (getServiceCodeResId(serviceCode) > 0);
		Logger.verbose("ServiceCodeManager", "containsServiceCode: serviceCode=" +
				serviceCode + " contains=" + result);
		return result;
	}
	
	public void prepare(Context context) {
		Logger.verbose("ServiceCodeManager", "prepare");
		this.context = context.getApplicationContext();
		loadServiceCode();
	}
	
	public void saveServiceCode(String serviceCode) {
		Logger.verbose("ServiceCodeManager", "saveServiceCode:" + serviceCode);
		// Unknown codes are silently ignored. Unlike checkServiceCode, the format is not checked
		// here.
		if (containsServiceCode(serviceCode)) {
			savePrefServiceCode(serviceCode);
			loadServiceCode();
		}
	}
	
	public void clearInvalidServiceCode() {
		// checkCurrentServiceCode also zeroes resId on failure, so the getters fall back even
		// before the preference is cleared.
		if (hasServiceCode() && (checkCurrentServiceCode() != 0)) {
			clearServiceCode();
		}
	}
	
	// return value:
	// -2: データ不正
	// -1: 該当データなし
	//  0: 正常
	public int checkCurrentServiceCode() {
		Logger.verbose("ServiceCodeManager", "checkCurrentServiceCode: mServiceCode=" +
				serviceCode + " mResId=" + resId);
		int result;
		if (hasServiceCode()) {
			if (containsServiceCode(serviceCode)) {
				result = checkItems(resId);
			} else {
				result = -1;
			}
		} else {
			// Having no stored code counts as valid.
			result = 0;
		}
		if (result != 0) {
			// Any failure drops the resolved array, so getters return the fallbacks until prepare,
			// saveServiceCode or clearServiceCode reload it.
			resId = 0;
		}

		Logger.verbose("ServiceCodeManager", "checkCurrentServiceCode: result=" + result);
		return result;
	}
	
	public int checkServiceCode(String serviceCode) {
		Logger.verbose("ServiceCodeManager", "checkServiceCode: " + serviceCode);
		int result;
		// Checks a candidate without storing it or touching resId.
		if (isServiceCodeFormat(serviceCode) &&
				containsServiceCode(serviceCode)) {
			result = checkItems(getServiceCodeResId(serviceCode));
		} else {
			result = -1;
		}
		Logger.verbose("ServiceCodeManager", "checkServiceCode: result=" + result);
		return result;
	}
	
	public void clearServiceCode() {
		Logger.verbose("ServiceCodeManager", "clearServiceCode");
		savePrefServiceCode("");
		loadServiceCode();
	}
	
	public String getTitle() {
		return getItem(1);
	}
	
	public String getSubtitle() {
		return getItem(4);
	}
	
	public String getFooter() {
		return getItem(6);
	}
	
	public String[] getCodeList() {
		String s = getItem(2);
		if (!TextUtils.isEmpty(s)) {
			// Empty pieces are kept except trailing ones: "a;;b" gives [a, "", b], and "a;b;"
			// gives [a, b].
			return s.split(";");
		} else {
			return null;
		}
	}
	
	public String getFirstCode() {
		String s = getItem(2);
		if (!TextUtils.isEmpty(s)) {
			String[] sa = s.split(";");
			if (sa != null) {
				// Skips leading empty pieces: ";x;y" returns "x".
				for (String ss : sa) {
					if (!TextUtils.isEmpty(ss)) {
						return ss;
					}
				}
			}
		}
		return null;
	}
	
	public String getFirstAlternativeCode() {
		String s = getItem(5);
		if (!TextUtils.isEmpty(s)) {
			String[] sa = s.split(";");
			if (sa != null) {
				for (String ss : sa) {
					if (!TextUtils.isEmpty(ss)) {
						return ss;
					}
				}
			}
		}
		return null;
	}
	
	public String getDescription() {
		return getItem(3);
	}
	
	public String getLabel() {
		return getItem(0);
	}
	
	public String getCurrentServiceCode() {
		// Null until prepare has loaded the preference.
		return serviceCode;
	}

	public boolean hasServiceCode() {
		boolean result = !TextUtils.isEmpty(serviceCode);
		Logger.verbose("ServiceCodeManager", "hasServiceCode: mServiceCode=" +
				serviceCode + " has=" + result);
		return result;
	}
}
