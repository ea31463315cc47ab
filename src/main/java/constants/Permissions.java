package constants;

import android.Manifest;

import app.carrier.ActivityKeys;

/**
 * Runtime permissions of the telecom service and the web screens.
 */
public class Permissions {

    public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    public static final String[] STORAGE_PERMISSIONS = ActivityKeys.STORAGE_PERMISSIONS;
}
