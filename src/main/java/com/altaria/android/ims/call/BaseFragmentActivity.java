package com.altaria.android.ims.call;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import app.log2.CommonDialogFragment;

/**
 * Base for screens made of fragments. It is the listener of its CommonDialogFragments and hands
 * the creation of each dialog on to onCreateDialog.
 */
public abstract class BaseFragmentActivity extends LifecycleCallbacksSupportFragmentActivity
		implements CommonDialogFragment.DialogListener {

	@Override
	public Dialog createDialog(int dialogId, Bundle args, CommonDialogFragment fragment) {
		return onCreateDialog(dialogId, args, fragment);
	}

	@Override
	public void onDialogStart(int dialogId, Dialog dialog, Bundle args, CommonDialogFragment fragment) {
	}

	/**
	 * Returns null: CommonDialogFragment then shows an empty dialog.
	 */
	public Dialog onCreateDialog(int dialogId, Bundle args, CommonDialogFragment fragment) {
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
					((CommonDialogFragment) fragment).setDialogListener(BaseFragmentActivity.this);
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
}
