/*
 * Defines the authority, content URIs and MIME type strings through which CallLogStore reaches the
 * WModeContract call-log table, built from an authority prefix shared with other constants.
 */
package com.garrebex.voip.android.smartpbx.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import constants.ActionConstants;

public final class WModeContract {
    public static final String authority = ActionConstants.AUTHORITY_PREFIX + "wmode_data";
    public static final Uri baseUri = Uri.parse("content://" + authority);

    public static final class CallLogs implements BaseColumns {
        public static final String contentTypeDir = "vnd.android.cursor.dir/vnd." +  authority + "/wcall_logs";
        public static final String contentTypeItem = "vnd.android.cursor.item/vnd." +  authority + "/wcall_logs";
        /**
         * Both the list and the item URIs used by CallLogStore start from this path; filterUri
         * adds a "filter" segment to it.
         */
        public static final Uri callLogsUri = Uri.parse(baseUri + "/wcall_logs");
        public static final Uri filterUri = Uri.parse(callLogsUri + "/filter");
    }
}
