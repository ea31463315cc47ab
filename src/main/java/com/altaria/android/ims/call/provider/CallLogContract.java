/*
 * Derives the content Uris and MIME types of the app_data tables from one authority string. Each
 * Uri is BASE_URI followed by a table path. Each MIME type joins the cursor dir or item prefix,
 * "vnd.", the authority and the table name. With an authority of "<prefix>app_data", the call_logs
 * dir type is "vnd.android.cursor.dir/vnd.<prefix>app_data/call_logs".
 */
package com.altaria.android.ims.call.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import constants.ActionConstants;

/**
 * Authority, Uris and MIME types of the tables in app_data.db served by AppDataProvider.
 */
public final class CallLogContract {
    /**
     * Every Uri and type below derives from this, so changing the prefix moves them all together.
     */
    public static final String AUTHORITY = ActionConstants.AUTHORITY_PREFIX + "app_data";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Holds constants only and is never instantiated.
     */
    private CallLogContract() {
    }

    /** The call_logs table; "call_logs/filter/<number>" lists the rows of one number. */
    public static final class Calls implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/call_logs");
        public static final Uri FILTER_URI = Uri.parse(CONTENT_URI + "/filter");
    }

    public static final class CallLogTypes {
        /**
         * The dir type is for results of several rows, and the item type is for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "/call_logs";
        public static final String ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "/call_logs";
    }

    /** The call_values table: one row per month unit ("M/yyyy") with call count, duration and charge. */
    public static final class MonthlySummary implements BaseColumns {
        /**
         * Same base and pattern as call_logs, ending in /call_values.
         */
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/call_values");
    }

    public static final class CallValuesTypes {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "/call_values";
        public static final String ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "/call_values";
    }

    public static final class FavoritesContract implements BaseColumns {
        /**
         * Unlike the other tables, this one keeps its Uri and both MIME types in a single class.
         */
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/favorites");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "/favorites";
        public static final String ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "/favorites";
    }

    /**
     * Holds only MIME types; the Uri of this table is ProviderContract.ButtonColor.CONTENT_URI.
     */
    public static final class ContactGroupsContract {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "/contact_groups";
        public static final String ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY + "/contact_groups";
    }
}
