/*
 * Hosts a ContactSearchFragment as the whole screen and, when ServiceLocator entry 3 is true, asks
 * the app state service to show the window over the lock screen.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.call.resolve.CallServiceResolver;
import app.contacts.groups.ContactSearchFragment;
import locator.ServiceLocator;

public class SpbxSearchContactListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager mgr = getSupportFragmentManager();
		// Skipped when a fragment is already there, as after recreation, so a second copy is not
		// added.
		if (mgr.findFragmentById(android.R.id.content) == null) {
			ContactSearchFragment contacts = new ContactSearchFragment();
			mgr.beginTransaction().add(android.R.id.content, contacts).commit();
		}

		boolean foreground = (Boolean)ServiceLocator.get(3);
		if (foreground) {
			CallServiceResolver appState = (CallServiceResolver) ServiceLocator.get(2);
			appState.showOnLockScreen("SpbxSearchContactListActivity", getWindow(), this, false);
		}
	}
}
