package com.altaria.android.ims.call.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Uris of the group tables in app_data.db (see CallLogContract for the authority).
 */
public final class ProviderContract {
    private ProviderContract() {
    }

    /** The contact_groups table: the button color of each contact group (group_id, color). */
    public static final class ButtonColor implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(CallLogContract.BASE_URI + "/contact_groups");
    }
}
