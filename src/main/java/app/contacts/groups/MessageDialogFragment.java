/*
 * Builds a plain alert dialog whose text comes from the fragment's "message" argument and whose OK
 * button only closes it.
 */
package app.contacts.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.garrebex.voip.android.smartpbx.R;

/**
 * Shows the "message" argument with an OK button.
 */
public class MessageDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No arguments, or no "message" entry, leave the dialog without text instead of failing.
        String message = getArguments() != null ? getArguments().getString("message") : null;
        return new AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .create();
    }
}
