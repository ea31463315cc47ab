package com.altaria.android.ims.core.admin;

import com.garrebex.voip.android.smartpbx.R;

/**
 * Edits the authentication settings: the digest switches of the "framework" enabler and the
 * credentials kept by "beagle". Loading and storing work as in ImsCorePrefActivity.
 */
public class ImsAuthPrefActivity extends ImsCorePrefActivity
{
	private static final Object[][] ROWS = {
		{ "pref_enable_auth", "framework", 131073, 'b' },
		{ "pref_check_stale", "framework", 131075, 'b' },
		{ "pref_no_blank_auth", "framework", 131076, 'b' },
		{ "pref_auth_reg_only", "framework", 131077, 'b' },
		{ "pref_pauth_inv_only", "framework", 131078, 'b' },
		{ "pref_shared_credential", "framework", 131079, 'b' },
		{ "pref_accept_any_realm", "framework", 131080, 'b' },
		{ "pref_digest_passwd", "beagle", 1245186, 'p' },
		{ "pref_milenage_k", "beagle", 1245187, 'p' },
		{ "pref_milenage_op", "beagle", 1245188, 'p' },
	};

	@Override
	protected Object[][] getRows()
	{
		return ROWS;
	}

	@Override
	protected int getPreferencesXml()
	{
		return R.xml.ims_auth_prefs;
	}

	@Override
	protected String getLogTag()
	{
		return "ImsAuthPrefActivity";
	}
}
