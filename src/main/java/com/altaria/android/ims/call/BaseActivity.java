package com.altaria.android.ims.call;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.altaria.android.ims.call.client.ManagedDialogFragment;

import app.log2.CommonDialogFragment;

/**
 * Base for plain screens. It is the listener of its CommonDialogFragments and hands each dialog on
 * to onCreateDialog/onPrepareDialog, or to onCreateManagedDialog for a ManagedDialogFragment.
 */
public abstract class BaseActivity extends LifecycleCallbacksSupportActivity
		implements CommonDialogFragment.DialogListener {

	@Override
	public Dialog createDialog(int dialogId, Bundle args, CommonDialogFragment fragment) {
		if (fragment instanceof ManagedDialogFragment) {
			return onCreateManagedDialog(dialogId, args, (ManagedDialogFragment) fragment);
		}
		return onCreateDialog(dialogId, args, fragment);
	}

	@Override
	public void onDialogStart(int dialogId, Dialog dialog, Bundle args, CommonDialogFragment fragment) {
		onPrepareDialog(dialogId, dialog, args, fragment);
	}

	/**
	 * Returns null: CommonDialogFragment then shows an empty dialog.
	 */
	public Dialog onCreateDialog(int dialogId, Bundle args, CommonDialogFragment fragment) {
		return null;
	}

	public void onPrepareDialog(int dialogId, Dialog dialog, Bundle args, CommonDialogFragment fragment) {
	}

	public Dialog onCreateManagedDialog(int dialogId, Bundle args, ManagedDialogFragment fragment) {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so that dialog fragments restored there get this
		// listener again.
		getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
			@Override
			public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
				if (fragment instanceof CommonDialogFragment) {
					((CommonDialogFragment) fragment).setDialogListener(BaseActivity.this);
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
}
