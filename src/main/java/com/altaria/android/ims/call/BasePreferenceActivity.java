/*
 * Shows settings screens as a BasePreferenceFragment that fills the content view, and routes
 * preference lookups and dialog callbacks through it. The fragment reference is taken from an
 * attach listener installed in onCreate, not from setPreferenceFragment, so a fragment the system
 * recreates is picked up as well. Every lookup returns null until a fragment has attached.
 * onPreferencesReady hands control to a subclass that implements app.prefs.ConfigAccessor so it
 * can wire up its preferences.
 */
package com.altaria.android.ims.call;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.altaria.android.ims.call.client.ManagedDialogFragment;
import com.altaria.android.ims.core.admin.BasePreferenceFragment;

import app.log2.CommonDialogFragment;
import app.log2.Logger;

public abstract class BasePreferenceActivity extends LifecycleCallbacksSupportPreferenceActivity
		implements BasePreferenceFragment.PreferenceFragmentCallback, CommonDialogFragment.DialogListener {
	/**
	 * Enables Logger output about fragment setup; it is fixed at false here.
	 */
	private boolean debug = false;
	/**
	 * Assigned only from the attach listener in onCreate, not when setPreferenceFragment creates
	 * the fragment.
	 */
	private BasePreferenceFragment preferenceFragment;

	protected Preference getPreferenceByKey(CharSequence key) {
		if (null != preferenceFragment) {
			return preferenceFragment.findPreference(key);
		}
		return null;
	}

	/**
	 * The three String lookups all delegate to getPreferenceByKey, so each returns null while no
	 * fragment is attached.
	 */
	protected Preference getPreference(String key) {
		return getPreferenceByKey(key);
	}

	protected Preference findPreference(String key) {
		return getPreferenceByKey(key);
	}

	protected Preference findPreferenceByKey(String key) {
		return getPreferenceByKey(key);
	}

	protected PreferenceScreen getPreferenceScreenRoot() {
		if (null != preferenceFragment) {
			return preferenceFragment.getPreferenceScreen();
		}
		return null;
	}

	/**
	 * Adds a fragment only when android.R.id.content is empty. For example, after a rotation
	 * findFragmentById returns the restored fragment, so the method returns early and ignores the
	 * XML id passed in this time.
	 */
	public void setPreferenceFragment(int preferenceXml) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if (debug) Logger.log("BasePreferenceActivity", "setPreferenceFragment: " + preferenceXml + " fragment: " + fragment);
		if (null != fragment) return;
		Bundle args = new Bundle();
		args.putInt("preference_resource", preferenceXml);
		fragment = new BasePreferenceFragment();
		fragment.setArguments(args);
		fm.beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPreferencesReady() {
		// A subclass that does not implement the interface gets no preference setup.
		if (this instanceof app.prefs.ConfigAccessor) {
			((app.prefs.ConfigAccessor) this).setupPreferences();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A ManagedDialogFragment goes to the ManagedDialogFragment overload; null otherwise, and
	 * CommonDialogFragment then shows an empty dialog.
	 */
	@Override
	public Dialog createDialog(int dialogId, Bundle args, CommonDialogFragment trigger) {
		if (trigger instanceof ManagedDialogFragment) {
			return createDialog(dialogId, args, (ManagedDialogFragment) trigger);
		}
		return null;
	}

	/**
	 * Hook for subclasses; it returns null here, which leaves the dialog empty.
	 */
	public Dialog createDialog(int dialogId, Bundle args, ManagedDialogFragment trigger) {
		return null;
	}

	/**
	 * Null lets the preference fragment show the library's own dialog for the preference.
	 */
	@Override
	public PreferenceDialogFragmentCompat createDialog(Preference preference) {
		return null;
	}

	@Override
	public void onDialogStart(int dialogId, Dialog dialog, Bundle args, CommonDialogFragment trigger) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (debug) Logger.log("BasePreferenceActivity", "onCreate: " + savedInstanceState);
		// The theme is set before super.onCreate so that views created during restoration already
		// use it.
		setTheme(CallbackBridge.Theme.getThemeResId());

		// Installed before super.onCreate so that fragments restored there also pass through it. A
		// restored settings fragment sets preferenceFragment, and a restored dialog gets this
		// activity as its listener.
		getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
			@Override
			public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
				if (fragment instanceof BasePreferenceFragment) {
					if (debug) Logger.log("BasePreferenceActivity", "onAttachFragment");
					preferenceFragment = (BasePreferenceFragment) fragment;
				} else if (fragment instanceof CommonDialogFragment) {
					((CommonDialogFragment) fragment).setDialogListener(BasePreferenceActivity.this);
				}
			}
		});

		super.onCreate(savedInstanceState);
		// Uses the support action bar, whereas BaseListActivity checks getActionBar.
		if (null != getSupportActionBar()) {
			getSupportActionBar().show();
		}
	}

	@Override
	public void onViewInflated(View view) {
	}

}
