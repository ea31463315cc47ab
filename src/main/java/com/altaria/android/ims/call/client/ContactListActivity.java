/*
 * Hosts the contact list fragment and answers its questions about call state. onCreate registers
 * an attach listener before super.onCreate, because fragments restored from saved state are
 * attached during that call and would otherwise never receive this activity as their
 * call-capability source. It then takes the shared CallingStateMonitor instance and adds a new
 * fragment only on first creation. isRegistered and isUnregistering both read that monitor, so
 * they rely on onCreate having run.
 */
package com.altaria.android.ims.call.client;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import app.call.view.ContactListFragment;
import app.calling.CallingStateMonitor;

import com.altaria.android.ims.call.BaseFragmentActivity;

public class ContactListActivity extends BaseFragmentActivity implements CallingStateMonitor.RegistrationState {
    private CallingStateMonitor controller;
    
    @Override
    public boolean isRegistered() {
        return controller.isDevicePhoneActive();
    }
    
    protected Fragment createFragment() {
        return new ContactListFragment();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The contacts list asks this screen whether a call can start, also after recreation.
        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof ContactListFragment) {
                    ((ContactListFragment) fragment).setCallCapability(ContactListActivity.this);
                }
            }
        });
        super.onCreate(savedInstanceState);
        this.controller = CallingStateMonitor.getInstance();
        
        Fragment fragment = createFragment();
        
        // After recreation the fragment manager restores the earlier fragment by itself, so adding
        // another here would stack a second list over it.
        if (fragment != null && savedInstanceState == null) {
            FragmentManager fn = getSupportFragmentManager();
            FragmentTransaction ft = fn.beginTransaction();
            
            ft.add(android.R.id.content, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isUnregistering() {
        return controller.isCalling();
    }
}
