/*
 * Shows two mode choices as radio preferences and saves the chosen one. A choice records its key
 * and enables the save button. Saving shows a non-cancelable spinner, stores mode 2 for the
 * smartpbx key or mode 1 otherwise on a background thread, then opens the main screen, dismisses
 * the spinner and finishes. A static saveStarted flag, reset in onCreate, stops a second save.
 * setupViews runs from onPreferencesReady and needs the button and linear layout from
 * button_preferences.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.client.ManagedDialogFragment;
import com.altaria.android.ims.call.util.RadioButtonPreference;
import app.log2.Logger;

public class ModeSelectActivity extends BasePreferenceActivity implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    Button saveButton;
    private String logTag;
    private String selectedKey;
    /**
     * Static, so it is shared by all instances; onCreate resets it for each new screen.
     */
    private static boolean saveStarted;

    /**
     * get the version name
     * @return the version name
     */

    private String getVersionLabel() {
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;

        try {
            packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "failed to get version name", e);
        }

        // Gives "v " plus the version name, or an empty label when the package lookup failed.
        String ver = "";
        if (packageInfo != null) ver = "v " + packageInfo.versionName;

        return ver;
    }

    private void saveMode() {
        // Both this method and onPostExecute run on the UI thread, so a second tap before the task
        // ends returns here.
        if (saveStarted) {
            // already called this
            return;
        }

        Logger.debug(logTag, "saveMode");
        ManagedDialogFragment.showDialog(this, 1, null);
        new AsyncTask<Context, Void, Integer>() {
            @Override
            protected Integer doInBackground(Context... params) {
                // Any key other than the smartpbx one saves mode 1.
                if ("pref_mode_smartpbx".equals(selectedKey)) {
                    ComApplication.saveMode(params[0], 2);
                } else {
                    ComApplication.saveMode(params[0], 1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer param) {
                // Opens the main screen before dismissing the spinner and finishing this activity.
                openMainScreen();
                ManagedDialogFragment.dismissDialog(ModeSelectActivity.this,
                                1);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        saveStarted = true;
    }

    private void setupViews() {
        Preference forbizModeButton = getPreference("pref_mode_forbiz");

        forbizModeButton.setOnPreferenceChangeListener(this);
        forbizModeButton.setOnPreferenceClickListener(this);

        Preference smartPbxModeButton = getPreference("pref_mode_smartpbx");

        smartPbxModeButton.setOnPreferenceChangeListener(this);
        smartPbxModeButton.setOnPreferenceClickListener(this);

        // The same view is used both as a TextView for its label and as the save Button.
        TextView titleView = (TextView) findViewById(android.R.id.button1);
        titleView.setText(R.string.com0100_save);
        saveButton = (Button) findViewById(android.R.id.button1);
        // Stays disabled until onPreferenceChange records a first selection.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMode();
            }
        });
        // add the version to the bottom of the screen
        final TextView versionTextView = new TextView(this);
        // The version label is created in code and placed bottom-right with 20 px right and bottom
        // padding in a row 100 px high.
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        versionTextView.setText(getVersionLabel());

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                100));
        relativeLayout.setVerticalGravity(Gravity.BOTTOM);
        relativeLayout.setHorizontalGravity(Gravity.RIGHT);
        relativeLayout.setPadding(0, 0, 20, 20);
        relativeLayout.addView(versionTextView);
        LinearLayout layout = findViewById(R.id.pref_linear_layout);
        // Inserted as the second child of the layout.
        layout.addView(relativeLayout, 1);
    }

    private void openMainScreen() {
        // Carries this activity's intent data to the main screen; CLEAR_TOP removes activities
        // above an existing main activity.
        Intent i = new Intent(Intent.ACTION_MAIN, getIntent().getData());
        i.setClass(getApplicationContext(),
                com.garrebex.voip.android.smartpbx.client.MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public Dialog createDialog(int dlgId, Bundle state, ManagedDialogFragment instance) {
        Dialog dialog = null;

        // Id 1 is the save spinner; setCancelable on the fragment stops back presses from closing
        // it while saving runs.
        switch (dlgId) {
            case 1:
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.com0402_progress));
                instance.setCancelable(false);
                dialog = progressDialog;
                break;

            default:
                dialog = super.createDialog(dlgId, state, instance);
                break;
        }
        return dialog;
    }

    @Override
    public void onPreferencesReady() {
        setupViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        logTag = ModeSelectActivity.class.getSimpleName();
        saveStarted = false;

        setContentView(R.layout.button_preferences);
        setPreferenceFragment(R.xml.pref_com0100);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is only logged; the method records the key and enables saving.
        boolean bStat = ((Boolean) newValue).booleanValue();
        boolean result = false;

        selectedKey = preference.getKey();
        Logger.debug(logTag, selectedKey + " selection: " + bStat);

        saveButton.setEnabled(true);

        // Returning false tells the framework not to store newValue; the selection is set in
        // onPreferenceClick through selectKey.
        return result;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean result = false;

        // Only the two mode entries register this listener, and the cast expects both to be
        // RadioButtonPreference.
        RadioButtonPreference rbp = (RadioButtonPreference) preference;
        rbp.selectKey();

        return result;
    }
}
