package app.carrier;

import android.Manifest;

/**
 * The runtime permissions the screens and services ask for, grouped by what needs them.
 * Implementing the interface gives the names without qualification.
 */
public interface ActivityKeys {

    String[] MICROPHONE_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    String[] microphonePermissions = MICROPHONE_PERMISSIONS;

    String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    String[] CONTACTS_PERMISSION_LIST = CONTACTS_PERMISSIONS;
    String[] contactsPermissions = CONTACTS_PERMISSIONS;

    String[] callLogPermissions = {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};

    String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] storagePermissions = STORAGE_PERMISSIONS;

    /** What a call needs: the microphone and the phone state. */
    String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    /** The call log screens: the device call log and the contacts to name its entries. */
    String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};

    /** Asked for when the main screen opens. */
    String[] MAIN = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.POST_NOTIFICATIONS};

    /** Location, needed to read the Wi-Fi network name for the VPN settings. */
    String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    String LOCATION_PERMISSION = FINE_LOCATION_PERMISSION;
    String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    String[] BASE_LOCATION_PERMISSIONS = LOCATION_PERMISSIONS;
    String BACKGROUND_LOCATION_PERMISSION = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    String[] BACKGROUND_LOCATION_PERMISSIONS = {BACKGROUND_LOCATION_PERMISSION};
}
