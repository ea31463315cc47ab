/*
 * Lets the user choose the incoming-call ringtone from three radio-button entries: a sound picked
 * from internal media, a sound picked from external storage, or the system default ringtone.
 * Choosing the internal or external entry opens MediaListActivity through an activity-result
 * launcher. The returned title and URI are then written to the default SharedPreferences. The
 * external path first goes through a storage permission check, whose answer arrives in
 * onRequestPermissionsResult. The checked key is stored under select_ringtone. Clicking the
 * default entry toggles a looping preview on a MediaPlayer that lives from onCreate to onDestroy,
 * while a broadcast receiver enables or disables the external entry as storage comes and goes.
 */
package com.altaria.android.ims.call.setting;

import app.carrier.ActivityKeys;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.util.RadioButtonPreference;

import dialog.PermissionDialogFragment;

import app.log2.Logger;

public class RingtoneSettingActivity extends BasePreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, ActivityKeys{

    private static final String TAG = RingtoneSettingActivity.class.getSimpleName();
    private SharedPreferences preferences;

    private MediaPlayer mediaPlayer;

    /**
     * Keeps the external entry usable only while storage is mounted: a mount broadcast enables it,
     * and an unmount or a bad removal disables it. Any other action leaves it as it is. It is
     * registered at the end of onPreferencesReady and unregistered in onDestroy.
     */
    private BroadcastReceiver mediaMountReceiver = new BroadcastReceiver() {

        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "onReceive: Action=[" +intent.getAction() +"]" );
            // ★メディアがマウントされたらプレファレンスを有効に設定する.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                getPreferenceByKey("pref_ringtone_external").setEnabled(true);

            }
            // ★ メディアがアンマウントされたらプレファレンスを無効に設定する.
            else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                getPreferenceByKey("pref_ringtone_external").setEnabled(false);
            }else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
                getPreferenceByKey("pref_ringtone_external").setEnabled(false);
            }
        }
    };

    /**
     * Both launchers are created during field initialization because registerForActivityResult
     * must be called before the activity is started. Each one forwards its result with a fixed
     * code, 0 for internal and 1 for external, so handleRingtoneResult knows which entry and which
     * keys to update.
     */
    private ActivityResultLauncher<Intent> internalRingtoneLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    handleRingtoneResult(0, result.getResultCode(), result.getData());
                }
            });
    private ActivityResultLauncher<Intent> externalRingtoneLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    handleRingtoneResult(1, result.getResultCode(), result.getData());
                }
            });

    /**
     * Falls back to the unknown-title string when RingtoneManager returns no Ringtone for the
     * default ringtone URI.
     */
    private String getDefaultRingtoneTitle(){
        Ringtone ring = RingtoneManager.getRingtone(this, getDefaultRingtoneUri());
        if(ring != null){
            return ring.getTitle(this);
        }else{
            return this.getString(CallbackBridge.StringIds.getUnknownTitleResId());
        }
    }

    private static Uri getDefaultRingtoneUri(){
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Both title getters read what handleRingtoneResult stored. Until a pick succeeds, the
     * unknown-title string is returned. Storing a null title through putString removes the key, so
     * a pick without a title also shows the unknown-title string on the next start.
     */
    private String getExternalMediaTitle(){
        return preferences.getString("external_media_title", this.getString(CallbackBridge.StringIds.getUnknownTitleResId()));
    }
    private String getInternalMediaTitle(){
        return preferences.getString("internal_media_title", this.getString(CallbackBridge.StringIds.getUnknownTitleResId()));
    }

    /**
     * Treats code 0 (internal) and code 1 (external) the same way. Only on RESULT_OK does it show
     * the returned media_title as the entry's summary, using the unknown-title string when the
     * extra is absent, and store the title and the picked URI string under the matching internal_
     * or external_ keys. Any other result code, such as a cancel, leaves both the summary and the
     * stored values unchanged.
     */
    private void handleRingtoneResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG,"requestCode:"+requestCode+"resultCode:"+resultCode);
        // 内部メモリから選択された着信音を設定する.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.debug(TAG,"Uri:"+data.getData());
                String title = data.getStringExtra("media_title");
                if(title !=null){
                    getPreferenceByKey("pref_ringtone_internal").setSummary(title);
                }else{
                    getPreferenceByKey("pref_ringtone_internal").setSummary(this.getString(CallbackBridge.StringIds.getUnknownTitleResId()));
                }
                // commit() writes synchronously on the UI thread, so the values are on disk before
                // the next screen reads them.
                preferences.edit().putString("internal_media_title", title).commit();
                preferences.edit().putString("internal_media_uri", data.getDataString()).commit();
            }
        }
        // 外部ストレージから選択された着信音を設定する.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.debug(TAG,"Uri:"+data.getData());
                String title = data.getStringExtra("media_title");
                if(title !=null){
                    getPreferenceByKey("pref_ringtone_external").setSummary(title);
                }else{
                    getPreferenceByKey("pref_ringtone_external").setSummary(this.getString(CallbackBridge.StringIds.getUnknownTitleResId()));
                }
                preferences.edit().putString("external_media_title", title).commit();
                preferences.edit().putString("external_media_uri", data.getDataString()).commit();
            }
        }
    }
    /**
     * True only for the exact MEDIA_MOUNTED state; a read-only mount or any other state counts as
     * not mounted and disables the external entry.
     */
    private static boolean isExternalStorageMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * Marks the preview as a ringtone on the ring stream, so it plays at the ring volume rather
     * than the media volume. Audio attributes must be set before prepare(), which is the order
     * onPreferenceClick follows.
     */
    private void applyPlayerAudioAttributes(){
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .build());
    }
    /**
     * Runs once the preference entries exist, because every step looks an entry up by key. The
     * internal entry gets listeners only when a default ringtone URI is actually set; otherwise it
     * is disabled. The external entry always gets listeners, but it starts enabled only if storage
     * is mounted now.
     */
    @Override
    public void onPreferencesReady() {
        getPreferenceByKey("pref_ringtone_internal").setSummary(getInternalMediaTitle());
        if(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)!=null){
            getPreferenceByKey("pref_ringtone_internal").setOnPreferenceClickListener(this);
            getPreferenceByKey("pref_ringtone_internal").setOnPreferenceChangeListener(this);
        }else{
            getPreferenceByKey("pref_ringtone_internal").setEnabled(false);
        }
        getPreferenceByKey("pref_ringtone_external").setSummary(getExternalMediaTitle());
        getPreferenceByKey("pref_ringtone_external").setOnPreferenceClickListener(this);
        getPreferenceByKey("pref_ringtone_external").setOnPreferenceChangeListener(this);

        getPreferenceByKey("pref_ringtone_external").setEnabled(isExternalStorageMounted());

        getPreferenceByKey("pref_ringtone_default").setSummary(getDefaultRingtoneTitle());
        getPreferenceByKey("pref_ringtone_default").setOnPreferenceClickListener(this);
        getPreferenceByKey("pref_ringtone_default").setOnPreferenceChangeListener(this);

        // 選択可能な着信音からプレファレンスのラジオボタンをチェックを付与する.
        ((RadioButtonPreference) getPreferenceByKey(getSelectedRingtoneKey())).selectKey();


        // Media broadcasts carry a file: URI, so the filter must declare the file scheme; without
        // it none of the three actions would match.
        IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addDataScheme("file");
        ContextCompat.registerReceiver(this, mediaMountReceiver, intentFilter,ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Returns one of the three entry keys and defaults to the default entry. onPreferencesReady
     * casts whatever entry sits under this key to RadioButtonPreference to check it.
     */
    private String getSelectedRingtoneKey(){
        return preferences.getString("select_ringtone", "pref_ringtone_default");
    }

    /**
     * media_place 1 asks the list for storage media; the pick comes back through
     * externalRingtoneLauncher as code 1.
     */
    private void openMediaList() {
        Intent intent = new Intent(this, MediaListActivity.class);
        intent.putExtra("media_place", 1);//Storage
        externalRingtoneLauncher.launch(intent);
    }
    /**
     * When permission is denied, shows an explanation dialog instead of the list.
     * commitAllowingStateLoss lets the transaction go through even if the result arrives after the
     * activity state was saved.
     */
    private void handleStoragePermissionResult(boolean granted){
        if(granted){
            openMediaList();
        }else{
            PermissionDialogFragment newFragment = PermissionDialogFragment.newInstance("StoragePermission", CallbackBridge.StringIds.getStoragePermissionMessageId());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(newFragment, null);
            transaction.commitAllowingStateLoss();
        }
    }

    private void requestStoragePermission(){
        checkStoragePermission();
    }
    /**
     * lock and permissionRequesting allow only one permission request at a time. Repeated clicks
     * while the system dialog is open are ignored until onRequestPermissionsResult clears the
     * flag.
     */
    private Object lock = new Object();
    private boolean permissionRequesting = false;
    /**
     * Checks only the first entry of storagePermissions for a grant, but requests all of them with
     * code 5000. If that entry is already granted, the media list opens at once. Otherwise the
     * list can open only later, from onRequestPermissionsResult, and only if every requested
     * permission is granted.
     */
    protected void checkStoragePermission() {
        Logger.debug(TAG, "checkStoragePermission: start");
        if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            synchronized (lock) {
                Logger.debug(TAG, "checkStoragePermission: mDoing=[" + permissionRequesting + "]");
                if (!permissionRequesting) {
                    ActivityCompat.requestPermissions(this, storagePermissions, 5000);
                    permissionRequesting = true;
                }
            }
            return;
        }
        openMediaList();
    }
    /**
     * onCreate処理.
     * @param savedInstanceState 画面保持情報
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // プレファレンス読み出し
        setPreferenceFragment(CallbackBridge.ConfigProvider.getPreferenceLayout());

        preferences = PreferenceManager.getDefaultSharedPreferences(RingtoneSettingActivity.this);

        // One player is created here and reused for every preview; onPause stops and resets it,
        // and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        Logger.verbose(TAG, "getActualDefaultRingtoneUri:"+RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));

    }


    /**
     * 画面消滅時の処理.
     * <ul>
     * <li>音楽の再生停止</li>
     * </ul>
     */
    @Override
    protected void onDestroy() {

        // Stops any playing preview before release so the sound does not outlive the screen. The
        // receiver is unregistered here to match its registration in onPreferencesReady.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();

        unregisterReceiver(mediaMountReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // reset() returns the player to the idle state, so the next click on the default entry can
        // set a data source again.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Saves the key only when the entry reports itself checked. Returning false tells the
        // framework not to persist newValue, so select_ringtone stays the only record of the
        // choice.
        if(((RadioButtonPreference)preference).isChecked())
            preferences.edit().putString("select_ringtone", preference.getKey()).commit();
        return false;
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Branches by key. Internal opens the media list directly with media_place 0. External
        // goes through the storage permission check. Default toggles the preview.
        if ("pref_ringtone_internal".equals(preference.getKey())) {
            // メディア選択画面に遷移する.
            Intent intent = new Intent(RingtoneSettingActivity.this, MediaListActivity.class);
            intent.putExtra("media_place", 0);// Internal
            internalRingtoneLauncher.launch(intent);
        } else if ("pref_ringtone_external".equals(preference.getKey())) {
            requestStoragePermission();
        } else if ("pref_ringtone_default".equals(preference.getKey())) {
            try {
                // A click while the preview is playing stops it. reset() is needed because
                // setDataSource is valid only on an idle player, so without it the following click
                // would throw and land in the catch.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                } else {
                    Uri uri = getDefaultRingtoneUri();
                    if(uri !=null){
                        mediaPlayer.setDataSource(this.getApplicationContext(), uri);
                        mediaPlayer.setLooping(true);
                        applyPlayerAudioAttributes();
                        // Prepares synchronously on the UI thread before starting. Any failure
                        // from setDataSource through start is logged and resets the player.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                }
            } catch (Exception e1) {
                Logger.error(TAG, "Play default ringtone", e1);
                mediaPlayer.reset();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug(TAG, "onRequestPermissionsResult: requestCode=[" + requestCode + "], permissions.length=[" + permissions.length + "], grantResult.length=" +
                "[" + grantResults.length + "]");

        // Only code 5000, the one checkStoragePermission uses, is evaluated. For any other code
        // the flag is still cleared, so a later click can request again.
        if (requestCode == 5000) {
            try {
                // allPassed2 starts true only when results exist, so an empty array, as from an
                // interrupted request, counts as denied. Each denied entry sets it to false. The
                // rationale check only decides which log line is written. For example, results
                // {GRANTED, DENIED} give false, and the dialog is shown.
                boolean allPassed2 = grantResults.length > 0;
                if (grantResults.length > 0) {
                    // 複数のリクエストではなく１つだけなので、これでよしとする
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                // 次回表示する、可能性有り
                                Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i] + " is denied.");
                            } else {
                                // 次回表示しない、つまりもう表示されない
                                // ダイアログ等で通知
                                Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i] + " is PERMANENTLY denied.");
                            }
                            allPassed2 = false;
                        }
                        else {
                            Logger.debug(TAG, "onRequestPermissionsResult: " + permissions[i] + " is granted.");
                        }
                    }
                }
                handleStoragePermissionResult(allPassed2);
            } finally {
                // Clearing the flag in finally ensures it happens even if handling throws;
                // otherwise every later click on the external entry would be ignored.
                synchronized (lock) {
                    permissionRequesting = false;
                }
            }
        }
        else {
            synchronized (lock) {
                permissionRequesting = false;
            }
        }
    }
}
