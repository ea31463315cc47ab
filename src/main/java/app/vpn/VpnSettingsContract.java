/*
 * Defines the provider authority and content URI for VPN settings rows, and turns their numeric
 * type codes into labels for log output.
 */
package app.vpn;

import android.net.Uri;
import android.provider.BaseColumns;

import constants.ActionConstants;

public interface VpnSettingsContract extends BaseColumns
{
	public static final String AUTHORITY = ActionConstants.AUTHORITY_PREFIX + "vpnSettings";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/vpnSettings");

	public final static class TypeLabels
	{
		public static String typeName(int type)
		{
			switch(type)
			{
			case -1:
				return "UNDEF";
			case 1:
				return "APN";
			case 2:
				return "SSID";
			// Any code other than -1, 1 or 2 gets this label.
			default:
				return "<UNKNOWN>";
			}
		}
	}
}
