package com.altaria.android.ims.call.client;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.log2.CommonDialogFragment;

/**
 * A CommonDialogFragment shown by an activity that builds it in its managed-dialog hook. One
 * dialog per activity class and dialog id, found again by tag.
 */
public class ManagedDialogFragment extends CommonDialogFragment {

    private static String makeTag(FragmentActivity activity, int dialogId) {
        return activity.getClass().getSimpleName() + ":managed:" + dialogId;
    }

    /**
     * The activity must implement CommonDialogFragment.DialogListener. A dialog already shown
     * under the same id is returned as is.
     */
    public static ManagedDialogFragment showDialog(FragmentActivity activity, int dialogId, Bundle args) {
        if (!(activity instanceof DialogListener)) {
            throw new IllegalArgumentException("Argument activity must implement DialogListener");
        }
        String tag = makeTag(activity, dialogId);
        FragmentManager fm = activity.getSupportFragmentManager();
        ManagedDialogFragment dialogFragment = (ManagedDialogFragment) fm.findFragmentByTag(tag);
        if (dialogFragment == null) {
            dialogFragment = new ManagedDialogFragment();
            Bundle dialogArgs = new Bundle();
            if (args != null) {
                dialogArgs.putAll(args);
            }
            dialogArgs.putInt(DIALOG_ID, dialogId);
            dialogFragment.setArguments(dialogArgs);
            dialogFragment.setDialogListener((DialogListener) activity);
            dialogFragment.show(fm, tag);
        }
        return dialogFragment;
    }

    public static void dismissDialog(FragmentActivity activity, int dialogId) {
        ManagedDialogFragment dialogFragment = (ManagedDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(makeTag(activity, dialogId));
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }
}
