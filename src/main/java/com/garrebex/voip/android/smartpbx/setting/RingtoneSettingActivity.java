/*
 * Lets the user choose a ringtone for two separate selections, flagged "outside" and inside, each
 * from three sources: the system default, a file picked from internal storage, or a file picked
 * from external storage. Every choice is kept in the default SharedPreferences as a selected radio
 * key plus a title and URI string per source, so the static getSelectedRingtoneUri and
 * hasRingtoneChanged can read it from any Context. Clicking an internal or external row opens
 * MediaListActivity through one of four result launchers, and external rows must first pass a
 * storage-permission request guarded by mDoing; handleMediaResult then stores what was picked.
 * Clicking a default row toggles a looping preview on one MediaPlayer, which onPause stops and
 * onDestroy releases. A mount receiver registered in onPreferencesReady enables or disables the
 * external rows as storage comes and goes.
 */
package com.garrebex.voip.android.smartpbx.setting;

import com.altaria.android.ims.call.CallbackBridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.garrebex.voip.android.smartpbx.util.RadioButtonPreference2;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.ConfigProvider;
import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.setting.MediaListActivity;
import com.altaria.android.ims.call.util.RadioButtonPreference;

import app.log2.Logger;
import dialog.PermissionDialogFragment;

/**
 * Setting Activity of ringtone.
 */
public class RingtoneSettingActivity extends BasePreferenceActivity
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private static final String TAG = RingtoneSettingActivity.class.getSimpleName();

    /**
     * Default SharedPreferences, assigned in onCreate; every instance getter below reads it, so
     * none of them may run before onCreate.
     */
    private SharedPreferences preferences;
    /**
     * Single player used only for the default-ringtone preview; created in onCreate, reset between
     * uses and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Keeps both external-storage rows in step with storage mounting while the screen is open;
     * onPreferencesReady only sets their starting state.
     */
    private BroadcastReceiver mediaMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "onReceive: Action=[" + intent.getAction() + "]");
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                getPreferenceByKey("pref_ringtone_external").setEnabled(true);
                getPreferenceByKey("pref_outside_ringtone_external").setEnabled(true);
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                getPreferenceByKey("pref_ringtone_external").setEnabled(false);
                getPreferenceByKey("pref_outside_ringtone_external").setEnabled(false);
            } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
                getPreferenceByKey("pref_ringtone_external").setEnabled(false);
                getPreferenceByKey("pref_outside_ringtone_external").setEnabled(false);
            }
        }
    };

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. The number passed to handleMediaResult picks which keys
     * get written: 0 inside internal, 1 inside external, 2 outside internal, 3 outside external.
     */
    private ActivityResultLauncher<Intent> ringtoneInternalLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult data) {
                            handleMediaResult(0, data.getResultCode(), data.getData());
                        }
                    });

    /**
     * Same as above, but results are stored under the outside internal keys (slot 2).
     */
    private ActivityResultLauncher<Intent> outsideInternalLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult data) {
                            handleMediaResult(2, data.getResultCode(), data.getData());
                        }
                    });

    /**
     * Result slot 1, the inside external keys; launched from launchMediaList.
     */
    private ActivityResultLauncher<Intent> ringtoneExternalLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult data) {
                            handleMediaResult(1, data.getResultCode(), data.getData());
                        }
                    });

    /**
     * Result slot 3, the outside external keys; launched from launchMediaList.
     */
    private ActivityResultLauncher<Intent> outsideExternalLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult data) {
                            handleMediaResult(3, data.getResultCode(), data.getData());
                        }
                    });

    /**
     * getDefaultRingtone(Title).
     *
     * @return RingtoneTitle
     */
    private String getDefaultRingtoneTitle() {
        String title = "";

        // Resolves the default-ringtone alias URI; getRingtone returns null when the URI cannot be
        // resolved, and the shared unknown-title string is shown instead.
        Ringtone ringtone = RingtoneManager.getRingtone(this, getDefaultRingtoneUri());
        if (ringtone != null) {
            title = ringtone.getTitle(this);
        } else {
            title = getString(StringIds.getUnknownTitle());
        }

        return title;
    }

    /**
     * getDefaultRingtoneUri.
     *
     * @return RingtoneUri
     */
    private static Uri getDefaultRingtoneUri() {
        // Returns the settings alias for TYPE_RINGTONE, which follows whatever the system default
        // is at playback time rather than naming one fixed file.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * getExternalMediaTitle.
     *
     * @param outside Caller location flag
     * @return ExternalMediaTitle
     */
    private String getExternalMediaTitle(boolean outside) {
        String title = "";

        // Falls back to the unknown-title string when the key is absent, which also covers a
        // picker result that came back without a title, because storing a null string removes the
        // key.
        if (outside) {
            title = preferences.getString("outside_external_media_title",
                    getString(StringIds.getUnknownTitle()));
        } else {
            title = preferences.getString("external_media_title", getString(StringIds.getUnknownTitle()));
        }

        return title;
    }

    /**
     * getExternalMediaUri.
     *
     * @param preferences SharedPreferences
     * @param context Context
     * @param outside Caller location flag
     * @return ExternalMediaUri
     */
    private static Uri getExternalMediaUri(SharedPreferences preferences, Context context, boolean outside) {
        Uri uri = null;
        String stringUri = null;

        // Returns null when no URI was ever stored; otherwise the string saved by
        // handleMediaResult is parsed back into a Uri.
        if (outside) {
            stringUri = preferences.getString("outside_external_media_uri", null);
        } else {
            stringUri = preferences.getString("external_media_uri", null);
        }

        if (stringUri != null) {
            uri = Uri.parse(stringUri);
        }

        return uri;
    }

    /**
     * getInternalMediaTitle.
     *
     * @param outside Caller location flag
     * @return InternalMediaTitle
     */
    private String getInternalMediaTitle(boolean outside) {
        String title = "";

        if (outside) {
            title = preferences.getString("outside_internal_media_title",
                    getString(StringIds.getUnknownTitle()));
        } else {
            title = preferences.getString("internal_media_title", getString(StringIds.getUnknownTitle()));
        }
        return title;
    }

    /**
     * getInternalMediaUri.
     *
     * @param preferences SharedPreferences
     * @param context Context
     * @param outside Caller location flag
     * @return InternalMediaUri
     */
    private static Uri getInternalMediaUri(SharedPreferences preferences, Context context, boolean outside) {
        Uri uri = null;
        String stringUri = null;

        // Same lookup as the external variant, but under the internal URI keys; null means nothing
        // was picked yet.
        if (outside) {
            stringUri = preferences.getString("outside_internal_media_uri", null);
        } else {
            stringUri = preferences.getString("internal_media_uri", null);
        }

        if (stringUri != null) {
            uri = Uri.parse(stringUri);
        }

        return uri;
    }

    /**
     * getSelectedRingtoneKey.
     *
     * @param outside Caller location flag
     * @return SelectedRingtoneKey
     */
    private String getSelectedRingtoneKey(boolean outside) {
        String key;

        // With nothing saved, each side starts on its own default row, so the radio lookup in
        // onPreferencesReady always gets an existing key.
        if (outside) {
            key = preferences.getString("outside_select_ringtone", "pref_outside_ringtone_default");
        } else {
            key = preferences.getString("select_ringtone", "pref_ringtone_default");
        }
        return key;
    }

    /**
     * getSelectedRingtoneUri.
     *
     * @param context  Context
     * @param outside Caller location flag
     * @return SelectedRingtoneUri
     */
    public static Uri getSelectedRingtoneUri(Context context, boolean outside) {
        String key = null;
        Uri uri = null;

        // Reads the default preferences directly, so this works from any Context without the
        // activity running.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (outside) {
            // With nothing saved, the outside side falls back to the inside default key; the check
            // below accepts either default key, so both cases produce null.
            key = preferences.getString("outside_select_ringtone", "pref_ringtone_default");
        } else {
            key = preferences.getString("select_ringtone", "pref_ringtone_default");
        }

        // A null result means the caller should use the system default ringtone. An unrecognised
        // key also leaves null.
        if ("pref_ringtone_default".equals(key) || "pref_outside_ringtone_default".equals(key)) {
            // Nothing (Default)
        } else if ("pref_ringtone_internal".equals(key) || "pref_outside_ringtone_internal".equals(key)) {
            uri = getInternalMediaUri(preferences, context, outside);

        } else if (("pref_ringtone_external".equals(key) || "pref_outside_ringtone_external".equals(key))
                && hasStoragePermission(context)) {
            uri = getExternalMediaUri(preferences, context, outside);
        }
        return uri;
    }

    /**
     * hasStoragePermission.
     *
     * @param context Context
     * @return Granted flag
     */
    private static boolean hasStoragePermission(Context context) {
        boolean granted;
        // Only the first entry of CallbackBridge.permissions is checked here, although
        // checkStoragePermission requests the whole array.
        granted = (ContextCompat.checkSelfPermission(context,  CallbackBridge.permissions[0]) == PackageManager.PERMISSION_GRANTED);
        Logger.debug(TAG, "hasStoragePermissions: granted = [" + granted + "]");
        return granted;
    }

    /**
     * isExternalStorageMounted.
     *
     * @return mounted flag
     */
    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only reports false and leaves the
        // external rows disabled.
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return mounted;
    }

    /**
     * True while a permission request is in flight, so repeated taps do not stack requests. It is
     * read and written only inside synchronized blocks on _doing and cleared in
     * onRequestPermissionsResult.
     */
    private boolean mDoing = false;
    private Object _doing = new Object();

    /**
     * hasRingtoneChanged.
     *
     * @param context Context
     * @return Changed flag
     */
    public static boolean hasRingtoneChanged(Context context) {
        // Reports whether the outside and inside selections resolve to different ringtones,
        // treating a null selection as the system's actual default ringtone.
        boolean changed;
        String defaultUri = "";
        String selectedUri = "";

        // Each side is resolved the same way playback resolves it, including the permission gate
        // on external picks.
        Uri outsideUri = getSelectedRingtoneUri(context, true);
        Uri insideUri = getSelectedRingtoneUri(context, false);

        if (outsideUri == null) {
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (defaultRingtoneUri != null) {
                defaultUri = defaultRingtoneUri.toString().replace("?" + defaultRingtoneUri.getEncodedQuery(), "");
            }
        }else {
            defaultUri = outsideUri.toString();
        }

        if (insideUri == null) {
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (defaultRingtoneUri != null) {
                selectedUri = defaultRingtoneUri.toString().replace("?" + defaultRingtoneUri.getEncodedQuery(), "");
            }
        }else {
            selectedUri = insideUri.toString();
        }
        // If neither side has a selection and no system default exists, both strings stay empty
        // and the result is false.
        if (!defaultUri.equals(selectedUri)) {
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }


    /**
     * handleMediaResult.
     *
     * @param requestCode Request code
     * @param resultCode Result code
     * @param intent Intent
     */
    private void handleMediaResult(
            int requestCode,
            int resultCode,
            Intent intent) {

        Logger.debug(TAG, "requestCode:" + requestCode + "resultCode:" + resultCode);

        // Only RESULT_OK results are stored, so cancelling the picker keeps the previous title and
        // URI. On RESULT_OK, the returned intent is assumed to be non-null.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Logger.debug(TAG, "Uri:" + intent.getData());

            // The picker returns its title in the "media_title" extra and the chosen URI as the
            // intent data.
            String title = intent.getStringExtra("media_title");

            if (title != null) {
                getPreferenceByKey("pref_ringtone_internal").setSummary(title);
            } else {
                getPreferenceByKey("pref_ringtone_internal").setSummary(getString(StringIds.getUnknownTitle()));
            }

            // Storing a null title removes the key, so later reads of the title fall back to the
            // unknown-title string. commit writes synchronously before the next step runs.
            preferences.edit().putString("internal_media_title", title).commit();
            // The URI is stored as a string and parsed again by getInternalMediaUri when the
            // ringtone is resolved.
            preferences.edit().putString("internal_media_uri", intent.getDataString()).commit();
        }

        // Slot 2 is the outside internal row; the steps match slot 0 but use the outside_ keys.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Logger.debug(TAG, "Uri:" + intent.getData());

            String title = intent.getStringExtra("media_title");

            if (title != null) {
                getPreferenceByKey("pref_outside_ringtone_internal").setSummary(title);
            } else {
                getPreferenceByKey("pref_outside_ringtone_internal").setSummary(getString(StringIds.getUnknownTitle()));
            }

            preferences.edit().putString("outside_internal_media_title", title).commit();
            preferences.edit().putString("outside_internal_media_uri", intent.getDataString()).commit();
        }

        // Slot 1 is the inside external row; the steps match slot 0 but use the external keys.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Logger.debug(TAG, "Uri:" + intent.getData());

            String title = intent.getStringExtra("media_title");

            if (title != null) {
                getPreferenceByKey("pref_ringtone_external").setSummary(title);
            } else {
                getPreferenceByKey("pref_ringtone_external").setSummary(getString(StringIds.getUnknownTitle()));
            }
            preferences.edit().putString("external_media_title", title).commit();
            preferences.edit().putString("external_media_uri", intent.getDataString()).commit();
        }

        // Slot 3 is the outside external row, stored under the outside external keys.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Logger.debug(TAG, "Uri:" + intent.getData());

            String title = intent.getStringExtra("media_title");

            if (title != null) {
                getPreferenceByKey("pref_outside_ringtone_external").setSummary(title);
            } else {
                getPreferenceByKey("pref_outside_ringtone_external").setSummary(getString(StringIds.getUnknownTitle()));
            }

            preferences.edit().putString("outside_external_media_title", title).commit();
            preferences.edit().putString("outside_external_media_uri", intent.getDataString()).commit();
        }
    }

    /**
     * configureMediaPlayerAttributes.
     */
    private void configureMediaPlayerAttributes() {

        // Marks the preview as ringtone audio on the ring stream, so the ringer volume applies
        // rather than the media volume.
        AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)

                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .build();
        // Must run before prepare(); attributes set after preparation do not take effect for that
        // playback.
        mediaPlayer.setAudioAttributes(aa);
    }

    /**
     * launchMediaList.
     *
     * @param outside Caller location flag
     */
    private void launchMediaList(boolean outside) {
        // Both branches send media_place 1 to the picker; only the launcher differs, and it
        // decides which result slot stores the pick.
        Intent intent = new Intent(this, MediaListActivity.class);

        if (outside) {
            intent.putExtra("media_place", 1);
            outsideExternalLauncher.launch(intent);
        } else {
            intent.putExtra("media_place", 1);
            ringtoneExternalLauncher.launch(intent);
        }
    }

    /**
     * proceedAfterPermission.
     *
     * @param granted Granted flag
     * @param outside Caller location flag
     */
    private void proceedAfterPermission(boolean granted, boolean outside) {
        // Called after a permission result arrives. When the request was granted, it opens the
        // external picker for the same side that asked for it.
        if (granted) {
            launchMediaList(outside);
        } else {

            // When permission was denied, a dialog explains why storage permission is needed
            // instead of opening the picker.
            PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(
                    "StoragePermission", StringIds.getPermissionMessage());

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(dialog, null);
            // The permission result can arrive after the activity's state is saved; committing
            // this way avoids the exception a plain commit would throw then.
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * pickExternalMedia.
     *
     * @param outside Caller location flag
     */
    private void pickExternalMedia(boolean outside) {
        // Either opens the picker at once, when permission is already held, or defers to
        // onRequestPermissionsResult.
        checkStoragePermission(outside);
    }

    /**
     * onPreferencesReady.
     */
    @Override
    public void onPreferencesReady() {
        //Outside-call (internal storage).
        getPreferenceByKey("pref_outside_ringtone_internal").setSummary(getInternalMediaTitle(true));
        // Internal rows are usable only when the system reports an actual default ringtone.
        // Otherwise the row is disabled and gets no listeners.
        if(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE) != null) {
            getPreferenceByKey("pref_outside_ringtone_internal").setOnPreferenceClickListener(this);
            getPreferenceByKey("pref_outside_ringtone_internal").setOnPreferenceChangeListener(this);
        }else{
            getPreferenceByKey("pref_outside_ringtone_internal").setEnabled(false);
        }

        //Outside-call (external storage).
        getPreferenceByKey("pref_outside_ringtone_external").setSummary(getExternalMediaTitle(true));
        getPreferenceByKey("pref_outside_ringtone_external").setOnPreferenceClickListener(this);
        getPreferenceByKey("pref_outside_ringtone_external").setOnPreferenceChangeListener(this);
        // Sets the starting enabled state; mediaMountReceiver changes it later as storage is
        // mounted or removed.
        getPreferenceByKey("pref_outside_ringtone_external").setEnabled(isExternalStorageMounted());

        //Outside-call (default).
        getPreferenceByKey("pref_outside_ringtone_default").setSummary(getDefaultRingtoneTitle());
        getPreferenceByKey("pref_outside_ringtone_default").setOnPreferenceClickListener(this);
        getPreferenceByKey("pref_outside_ringtone_default").setOnPreferenceChangeListener(this);

        // The saved key names one of the three outside rows, and the cast requires that row to be
        // a RadioButtonPreference2.
        RadioButtonPreference2 selectedBtn = (RadioButtonPreference2) getPreferenceByKey(getSelectedRingtoneKey(true));
        selectedBtn.select();

        //Inside-call (internal storage).
        getPreferenceByKey("pref_ringtone_internal").setSummary(getInternalMediaTitle(false));
        if(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE) != null) {
            getPreferenceByKey("pref_ringtone_internal").setOnPreferenceClickListener(this);
            getPreferenceByKey("pref_ringtone_internal").setOnPreferenceChangeListener(this);
        }else{
            getPreferenceByKey("pref_ringtone_internal").setEnabled(false);
        }

        //Inside-call (external storage).
        getPreferenceByKey("pref_ringtone_external").setSummary(getExternalMediaTitle(false));
        getPreferenceByKey("pref_ringtone_external").setOnPreferenceClickListener(this);
        getPreferenceByKey("pref_ringtone_external").setOnPreferenceChangeListener(this);
        getPreferenceByKey("pref_ringtone_external").setEnabled(isExternalStorageMounted());

        //Inside-call (default).
        getPreferenceByKey("pref_ringtone_default").setSummary(getDefaultRingtoneTitle());
        getPreferenceByKey("pref_ringtone_default").setOnPreferenceClickListener(this);
        getPreferenceByKey("pref_ringtone_default").setOnPreferenceChangeListener(this);

        // The inside rows are cast to RadioButtonPreference instead, so both the key and the
        // preference type must match the preference XML.
        RadioButtonPreference selectedBtn2 = (RadioButtonPreference) getPreferenceByKey(getSelectedRingtoneKey(false));
        selectedBtn2.selectKey();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media mount broadcasts carry a file: data URI; without this scheme the filter would
        // match none of them.
        filter.addDataScheme("file");

        // Exported so system broadcasts can reach it; the matching unregister is in onDestroy.
        ContextCompat.registerReceiver(this, mediaMountReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * checkStoragePermission.
     *
     * @param outside Caller location flag
     */
    protected void checkStoragePermission(boolean outside) {

        Logger.debug(TAG, "checkStoragePermission: start");

        // When permission is already held, the picker opens immediately and no request is made.
        if (ContextCompat.checkSelfPermission(this, CallbackBridge.permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            synchronized (_doing) {
                Logger.debug(TAG, "checkStoragePermission: mDoing=[" + mDoing + "]");
                // While a request is pending, further calls do nothing, so a second tap during the
                // system dialog does not issue another request.
                if (!mDoing) {
                    if (outside) {
                        // The request code records the side: 5001 for outside and 5000 for inside,
                        // decoded again in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, CallbackBridge.permissions, 5001);
                    } else {
                        ActivityCompat.requestPermissions(this, CallbackBridge.permissions, 5000);
                    }
                    mDoing = true;
                }
            }
        } else {
            launchMediaList(outside);

        }
    }

    /**
     * onCreate.
     *
     * @param savedInstanceState SavedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set preference attributes.
        setPreferenceFragment(ConfigProvider.getPreferenceXml());

        // Must be assigned before any preference callbacks read the stored selections.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mediaPlayer = new MediaPlayer();

        Logger.info(TAG, "getActualDefaultRingtoneUri:" + RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * onDestroy.
     */
    @Override
    protected void onDestroy() {
        // Stops a running preview before release; release frees the player, and it must not be
        // used afterwards.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        mediaPlayer.release();

        // Pairs with the registration in onPreferencesReady.
        unregisterReceiver(mediaMountReceiver);

        super.onDestroy();
    }

    /**
     * onPause.
     */
    @Override
    protected void onPause() {
        // Stops the preview when the screen leaves the foreground. reset returns the player to the
        // idle state so the next click can call setDataSource again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        super.onPause();
    }

    /**
     * onPreferenceChange.
     *
     * @param preference Preference
     * @param newValue New value
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Records which row of each group is now selected. The key is written only when the row
        // reports itself checked.
        switch (preference.getKey()) {
            case "pref_ringtone_external":
            case "pref_ringtone_internal":
            case "pref_ringtone_default":
                if (((RadioButtonPreference) preference).isChecked()) {
                    preferences.edit().putString("select_ringtone", preference.getKey()).commit();
                }
                break;

            case "pref_outside_ringtone_external":
            case "pref_outside_ringtone_internal":
            case "pref_outside_ringtone_default":
                if (((RadioButtonPreference2) preference).isChecked()) {
                    preferences.edit().putString("outside_select_ringtone", preference.getKey()).commit();
                }
                break;

            default:
                break;
        }
        // Returning false tells the framework not to persist newValue itself; the selection lives
        // only in the select_ringtone and outside_select_ringtone keys written above.
        return false;
    }

    /**
     * onPreferenceClick.
     *
     * @param preference Preference
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Rows whose keys start with pref_outside_ set the outside flag; every other row counts as
        // inside.
        boolean outside = false;

        if ("pref_outside_ringtone_internal".equals(preference.getKey())
                || "pref_outside_ringtone_external".equals(preference.getKey())
                || "pref_outside_ringtone_default".equals(preference.getKey())) {

            outside = true;
        }

        //Internal storage.
        if ("pref_ringtone_internal".equals(preference.getKey())||"pref_outside_ringtone_internal".equals(preference.getKey())) {
            // Internal picks send media_place 0, and the launcher chosen decides whether slot 0 or
            // slot 2 stores the result.
            Intent intent = new Intent(this, MediaListActivity.class);

            if (outside) {
                intent.putExtra("media_place", 0);
                outsideInternalLauncher.launch(intent);
            } else {
                intent.putExtra("media_place", 0);
                ringtoneInternalLauncher.launch(intent);
            }

        } else if ("pref_ringtone_external".equals(preference.getKey())
                || "pref_outside_ringtone_external".equals(preference.getKey())) {
            pickExternalMedia(outside);

        } else if ("pref_ringtone_default".equals(preference.getKey()) || "pref_outside_ringtone_default".equals(preference.getKey())) {
            // Clicking a default row toggles the preview: a click during playback stops it, and
            // otherwise the default ringtone starts looping.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                } else {
                    Uri uri = getDefaultRingtoneUri();

                    if (uri != null) {
                        // setDataSource is only valid in the idle state, which is why every stop
                        // in this class is followed by reset.
                        mediaPlayer.setDataSource(getApplicationContext(), uri);
                        mediaPlayer.setLooping(true);
                        configureMediaPlayerAttributes();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                }

            } catch (Exception e) {
                // Any failure while setting up playback resets the player to idle, so the next
                // click can try again.
                Logger.error(TAG, "Play default ringtone", e);
                mediaPlayer.reset();
            }
        }
        // Returning false leaves the click unconsumed, so the preference's own click handling
        // still runs.
        return false;
    }

    /**
     * onRequestPermissionsResult.
     *
     * @param requestCode Request code
     * @param permissions Permissions
     * @param grantResult Grant result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,

                                           @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        Logger.debug(TAG, "onRequestPermissionsResult: requestCode=[" + requestCode + "]"
                + ", permissions.length=[" + permissions.length + "]"
                + ", grantResult.length=[" + grantResult.length + "]");

        // Only the two storage request codes lead to the picker. Any other code just clears the
        // pending flag.
        if (requestCode == 5001
                || requestCode == 5000) {

            try {
                // An empty result array, for example a cancelled request, counts as not granted.
                // Otherwise a single denied entry makes the whole result false.
                boolean granted = grantResult.length > 0;

                if (grantResult.length > 0) {
                    for (int i = 0; i < grantResult.length; i++) {
                        if (grantResult[i] == PackageManager.PERMISSION_DENIED) {

                            // After a denial, no rationale means the user chose not to be asked
                            // again, which is logged as permanently denied.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                Logger.debug(TAG, "onRequestPermissionsResult: "

                                        + permissions[i] + " is denied.");
                            } else {
                                Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i]

                                        + " is PERMANENTLY denied.");
                            }
                            granted = false;
                        } else {
                            Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i]

                                    + " is granted.");
                        }
                    }
                }

                // Maps the request code back to the side that asked: 5001 is outside, 5000 is
                // inside.
                if (requestCode == 5001) {
                    proceedAfterPermission(granted, true);
                } else {
                    proceedAfterPermission(granted, false);
                }

            } finally {
                // Cleared in finally, so even if proceedAfterPermission throws, later taps can
                // request permission again.
                synchronized (_doing) {
                    mDoing = false;

                }
            }
        } else {
            // Clears the pending flag for any other request code as well.
            synchronized (_doing) {
                mDoing = false;

            }
        }
    }
}
