/*
 * Overrides only the three hooks of ImsCorePrefActivity, so the rows, the preference screen and
 * the log tag differ while the parent's loading and storing are reused unchanged.
 */
package com.altaria.android.ims.core.admin;

import com.garrebex.voip.android.smartpbx.R;

/**
 * Edits the home-gateway (NGN) settings of the "framework.core" enabler. Loading and storing work
 * as in ImsCorePrefActivity.
 */
public class ImsHgwPrefActivity extends ImsCorePrefActivity
{
	/**
	 * Each row holds a preference key, the enabler name, a numeric id and a type letter (b, s or
	 * i), and getRows hands the table to the parent as it stands.
	 */
	private static final Object[][] ROWS = {
		{ "pref_ngn_mode", "framework.core", 131077, 'b' },
		{ "pref_ngn_terminal_type", "framework.core", 65548, 's' },
		{ "pref_ngn_http_addr", "framework.core", 196617, 's' },
		{ "pref_ngn_http_port", "framework.core", 65547, 'i' },
		{ "pref_ngn_primary", "framework.core", 196619, 's' },
		{ "pref_ngn_secondary", "framework.core", 196620, 's' },
		{ "pref_ngn_hgw_telnum", "framework.core", 196625, 's' },
	};

	@Override
	protected Object[][] getRows()
	{
		return ROWS;
	}

	@Override
	protected int getPreferencesXml()
	{
		return R.xml.ims_hgw_prefs;
	}

	@Override
	protected String getLogTag()
	{
		return "ImsHgwPrefActivity";
	}
}
