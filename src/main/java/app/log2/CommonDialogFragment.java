/*
 * Shows dialogs whose content comes from the host fragment or activity, which must implement
 * DialogListener. Each dialog is tagged with the host's simple class name and a numeric id, and
 * the show methods reuse a dialog already attached under that tag instead of adding another. The
 * fragment keeps the id and the caller's args in its arguments, asks the listener to build the
 * Dialog in onCreateDialog and notifies it again in onStart. Saved instance state is merged into
 * those arguments so the listener sees it after recreation.
 */
package app.log2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class CommonDialogFragment extends DialogFragment {

    /**
     * Looks in the child fragment manager, the one showFragmentDialog uses, so it finds only
     * dialogs shown for this fragment; nothing happens if none is attached.
     */
    public static void dismissFragmentDialog (Fragment fragment, int dialogId) {
        String tag = makeDialogTag(fragment.getClass(), dialogId);

        CommonDialogFragment dialogFragment = (CommonDialogFragment)fragment.getChildFragmentManager().findFragmentByTag(tag);
        if (dialogFragment != null) {
            // Allowing state loss lets the dismiss go through after the host has saved its state
            // instead of throwing.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public static void dismissActivityDialog (FragmentActivity fragmentActivity, int dialogId) {
        String tag = makeDialogTag(fragmentActivity.getClass(), dialogId);

        CommonDialogFragment dialogFragment = (CommonDialogFragment)fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * For example, host class MainActivity and id 3 give the tag MainActivity:dialog:3.
     */
    private static String makeDialogTag(Class<?> contextClass, int dialogId) {
        return contextClass.getSimpleName() + ":dialog:" + dialogId;
    }

    /**
     * Caller args are copied first, so a caller key named dialog_id or dialog_fragment_tag is
     * overwritten by the values set here.
     */
    private static CommonDialogFragment newDialogInstance (String tag, int dialogId, Bundle args) {
        CommonDialogFragment dialogFragment = new CommonDialogFragment();

        Bundle dialogArg = new Bundle();
        if (args != null) {
            dialogArg.putAll(args);
        }
        dialogArg.putString(DIALOG_TAG, tag);
        dialogArg.putInt(DIALOG_ID, dialogId);

        dialogFragment.setArguments(dialogArg);

        return dialogFragment;
    }

    public static CommonDialogFragment showFragmentDialog (Fragment fragment, int dialogId, Bundle args) {

        // Rejects hosts that cannot supply the dialog before anything is created or shown.
        if (fragment instanceof DialogListener == false) {
            throw new IllegalArgumentException("Argument fragmentActivity must implement CommonDialogFragmentListener");
        }

        String tag = makeDialogTag(fragment.getClass(), dialogId);

        CommonDialogFragment dialogFragment = (CommonDialogFragment)fragment.getChildFragmentManager().findFragmentByTag(tag);
        // A second call for the same host and id while the dialog is attached returns the existing
        // fragment and ignores the new args.
        if (dialogFragment == null) {
            dialogFragment = newDialogInstance(tag, dialogId, args);
            // This listener lives only in the field; after the system recreates the fragment,
            // onCreateDialog falls back to the host instead.
            dialogFragment.setDialogListener((DialogListener) fragment);

            dialogFragment.show(fragment.getChildFragmentManager(), tag);
        }

        return dialogFragment;
    }

    public static CommonDialogFragment showActivityDialog (FragmentActivity fragmentActivity, int dialogId, Bundle args) {

        if (fragmentActivity instanceof DialogListener == false) {
            throw new IllegalArgumentException("Argument fragmentActivity must implement CommonDialogFragmentListener");
        }

        String tag = makeDialogTag(fragmentActivity.getClass(), dialogId);

        CommonDialogFragment dialogFragment = (CommonDialogFragment)fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialogFragment == null) {
            dialogFragment = newDialogInstance(tag, dialogId, args);
            dialogFragment.setDialogListener((DialogListener)fragmentActivity);

            dialogFragment.show(fragmentActivity.getSupportFragmentManager(), tag);
        }

        return dialogFragment;
    }

    /**
     * These overloads pick the activity or fragment path by the static type of the host argument.
     */
    public static CommonDialogFragment show(FragmentActivity fragmentActivity, int dialogId, Bundle args) {
        return showActivityDialog(fragmentActivity, dialogId, args);
    }

    public static CommonDialogFragment show(Fragment fragment, int dialogId, Bundle args) {
        return showFragmentDialog(fragment, dialogId, args);
    }

    public static void dismiss(FragmentActivity fragmentActivity, int dialogId) {
        dismissActivityDialog(fragmentActivity, dialogId);
    }

    public void setDialogListener(DialogListener listener) {
        dialogListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public interface DialogListener {

        void onDialogStart(int dialogId, Dialog dialog, Bundle args, CommonDialogFragment fragment);
        Dialog createDialog(int dialogId, Bundle args, CommonDialogFragment fragment);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

        Logger.info("CommonDialogFragment", "onCancel tag:" + getTag());
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    /**
     * Builds the dialog through the listener with the stored id and the arguments merged with any
     * saved state; if the listener returns null, DialogFragment's default dialog is used.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.info("CommonDialogFragment", "onCreateDialog tag:" + getTag());
        Bundle args = getArguments();
        int dialogId = args.getInt(CommonDialogFragment.DIALOG_ID);
        if (savedInstanceState != null) {
            // putAll writes into the fragment's own arguments bundle, so saved keys replace
            // same-named args for every later read too.
            args.putAll(savedInstanceState);
        }
        if (dialogListener == null) {
            // After recreation by the system the listener is the host again: parent fragment or activity.
            Fragment parent = getParentFragment();
            // The cast throws ClassCastException if the parent fragment or activity does not
            // implement DialogListener.
            dialogListener = (DialogListener) (parent != null ? parent : getActivity());
        }
        Dialog dialog = dialogListener.createDialog(dialogId, args, this);
        if (dialog != null) {

            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        Logger.info("CommonDialogFragment", "onDismiss tag:" + getTag());
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        Logger.info("CommonDialogFragment", "onStart tag:" + getTag());
        super.onStart();

        // Runs after super.onStart, so onDialogStart receives the dialog built in onCreateDialog
        // together with the current arguments.
        Bundle args = getArguments();
        int dialogId = args.getInt(CommonDialogFragment.DIALOG_ID);
        dialogListener.onDialogStart (dialogId, this.getDialog(), args, this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Bundle args = getArguments();
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }
    }

    /**
     * Argument keys; DIALOG_ID is public so listeners can read the id from the args they receive.
     */
    private static final String DIALOG_TAG = "dialog_fragment_tag";
    public static final String DIALOG_ID = "dialog_id";

    private DialogInterface.OnCancelListener cancelListener = null;
    private DialogInterface.OnDismissListener dismissListener = null;

    private DialogListener dialogListener = null;
}
