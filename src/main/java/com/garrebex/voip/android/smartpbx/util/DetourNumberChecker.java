/*
 * Classifies dialled numbers by prefix lists read once from the inherited configuration map.
 * needsDetour returns true for numbers of three or more characters starting with "1", unless
 * excluded. It also returns true for "0" numbers matching a 0AB0 prefix, for "00" numbers not
 * excluded, and for numbers matching a 0A0 prefix. isPhoneExtension, isFreeNavi and
 * isDetourExcluded reuse the same lists. The instance is a lazily created singleton built on the
 * application context, and the two cursor helpers always close the cursor they are given.
 */
package com.garrebex.voip.android.smartpbx.util;

import android.content.Context;
import android.database.Cursor;

import com.altaria.android.ims.call.ComApplication;

import app.calling.HoldState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class DetourNumberChecker extends HoldState
{
	private static DetourNumberChecker instance;

	private ArrayList<String> freeNaviPrefixes;
	private ArrayList<String> excludeDetour1XYPrefixes;
	private ArrayList<String> excludeDetour1XYSmartPbxNumbers;
	private ArrayList<String> detour0AB0Prefixes;
	private ArrayList<String> excludeDetour00XYPrefixes;
	private ArrayList<String> detour0A0Prefixes;
	private ArrayList<String> phoneExtensionPatterns;

	private DetourNumberChecker(Context context)
	{
		super(context);
		HashMap<String, Object> hashMap = getConfigMap();
		freeNaviPrefixes = (ArrayList<String>) hashMap.get("freenavi");
		excludeDetour1XYPrefixes = (ArrayList<String>) hashMap.get("exclude_detour_1XY");
		excludeDetour1XYSmartPbxNumbers = (ArrayList<String>) hashMap.get("exclude_detour_1XY_smartPBX");
		detour0AB0Prefixes = (ArrayList<String>) hashMap.get("detour_0AB0");
		excludeDetour00XYPrefixes = (ArrayList<String>) hashMap.get("exclude_detour_00XY");
		detour0A0Prefixes = (ArrayList<String>) hashMap.get("detour_0A0");
		phoneExtensionPatterns = (ArrayList<String>) hashMap.get("phone_extension");
	}

	public static DetourNumberChecker getInstance(Context context)
	{
		if (instance == null) {
			// The application context keeps the singleton from holding an activity.
			instance = new DetourNumberChecker(context.getApplicationContext());
		}
		return instance;
	}

	public boolean needsDetour(String number)
	{
		if (number == null) return false;

		// 1XY
		if (number.startsWith("1") && number.length() >= 3) {
			// スマートPBXの番号
			if (ComApplication.isCallActive()) {
				// Exact SmartPBX numbers are exempt only while ComApplication reports an active
				// call.
				for (int i = 0; i < excludeDetour1XYSmartPbxNumbers.size(); i++) {
					if (number.equals(excludeDetour1XYSmartPbxNumbers.get(i))) {
						return false;
					}
				}
			}
			// 迂回対象外
			for (int i = 0; i < excludeDetour1XYPrefixes.size(); i++) {
				if (number.startsWith(excludeDetour1XYPrefixes.get(i))) {
					return false;
				}
			}
			// Any other number of three or more characters starting with "1" is detoured.
			return true;
		}

		// 0発信の迂回
		if (number.startsWith("0") && number.length() >= 3) {
			// 0AB0
			for (int i = 0; i < detour0AB0Prefixes.size(); i++) {
				if (number.startsWith(detour0AB0Prefixes.get(i))) {
					return true;
				}
			}
			// 00XY: 迂回対象外を除いて迂回
			if (number.startsWith("00") && number.length() >= 4) {
				for (int i = 0; i < excludeDetour00XYPrefixes.size(); i++) {
					if (number.startsWith(excludeDetour00XYPrefixes.get(i))) {
						return false;
					}
				}
				return true;
			}
			// 0A0
			for (int i = 0; i < detour0A0Prefixes.size(); i++) {
				if (number.startsWith(detour0A0Prefixes.get(i))) {
					return true;
				}
			}
		}

		// Reached by null-free numbers shorter than three characters, numbers starting with other
		// digits, and "0" numbers matching no list.
		return false;
	}

	public boolean isPhoneExtension(String number)
	{
		if (number == null) return false;

		// 1XY の迂回対象外は内線扱い
		if (number.startsWith("1") && number.length() >= 3) {
			for (int i = 0; i < excludeDetour1XYPrefixes.size(); i++) {
				if (number.startsWith(excludeDetour1XYPrefixes.get(i))) {
					return true;
				}
			}
		}
		// 内線
		for (int i = 0; i < phoneExtensionPatterns.size(); i++) {
			// Pattern.matches compiles each pattern on every call and must match the whole number,
			// not just a prefix.
			if (Pattern.matches(phoneExtensionPatterns.get(i), number)) {
				return true;
			}
		}

		return false;
	}

	public boolean isFreeNavi(String number)
	{
		if (number == null) return false;
		// Prefix match only; the first matching prefix wins.
		for (int i = 0; i < freeNaviPrefixes.size(); i++) {
			if (number.startsWith(freeNaviPrefixes.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A 1XY number that stays on the PBX: an exact SmartPBX number while a call is active, or an
	 * excluded 1XY prefix.
	 */
	public boolean isDetourExcluded(String number)
	{
		// For any number starting with "1" of three or more characters, this returns the opposite
		// of needsDetour, because it checks the same two exemption rules.
		if (number == null || !number.startsWith("1") || number.length() < 3) return false;
		if (ComApplication.isCallActive() && excludeDetour1XYSmartPbxNumbers.contains(number)) {
			return true;
		}
		for (int i = 0; i < excludeDetour1XYPrefixes.size(); i++) {
			if (number.startsWith(excludeDetour1XYPrefixes.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the cursor has a row; the cursor is closed either way.
	 */
	public boolean isCursorValid(Cursor cursor)
	{
		if (cursor == null) return false;
		try {
			// An empty result set makes moveToFirst return false.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * The ids in the first column of every row, each once and in cursor order; the cursor is
	 * closed afterwards.
	 */
	public ArrayList<Long> readCursorIds(Cursor cursor)
	{
		ArrayList<Long> ids = new ArrayList<Long>();
		if (cursor == null) return ids;
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				// The long is boxed for the list lookup, so duplicates are compared by value. Ids
				// 5, 3, 5 give [5, 3], and the linear contains makes the loop quadratic in the row
				// count.
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		} finally {
			cursor.close();
		}
		return ids;
	}
}
