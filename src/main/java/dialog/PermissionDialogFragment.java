/*
 * Builds the alert shown when a permission is missing. The permission type and the message
 * resource travel in the fragment arguments, while the callback is a plain field set only by the
 * factory. onCreateDialog picks the positive button from whether that field is set, so the choice
 * between asking again and opening the system settings is made each time the dialog is built.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.garrebex.voip.android.smartpbx.R;

import app.log2.ActivityUtils;
import app.log2.Logger;

/**
 * Tells the user that a permission is missing. Without a callback the positive button opens the
 * app's page in the system settings, where the permission can be allowed; with one it asks the
 * callback to request the permission again.
 */
public class PermissionDialogFragment extends DialogFragment {
    /**
     * Argument keys: the type only appears in debug log lines, and the message is a string
     * resource id passed to setMessage.
     */
    private static final String ARG_TYPE = "permission_type";
    private static final String ARG_MESSAGE = "message_res";

    public interface Callback {
        void onRequestPermission();
    }

    private Callback callback;

    public static PermissionDialogFragment newInstance(String type, int messageRes) {
        return newInstance(type, messageRes, null);
    }

    /**
     * The callback is not kept across recreation: a restored dialog opens the settings instead.
     */
    public static PermissionDialogFragment newInstance(String type, int messageRes, Callback callback) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putInt(ARG_MESSAGE, messageRes);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException for a fragment made without newInstance,
        // since only the factory sets arguments.
        Bundle args = requireArguments();
        final String type = args.getString(ARG_TYPE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getInt(ARG_MESSAGE))
                .setNegativeButton(R.string.common_cancel, null);
        // A null callback, whether none was given or the fragment was recreated, selects the
        // settings button instead of the request button.
        if (callback != null) {
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.debug("PermissionDialogFragment", "request again: " + type);
                    callback.onRequestPermission();
                }
            });
        } else {
            builder.setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.debug("PermissionDialogFragment", "open settings: " + type);
                    // A "package:" URI carrying this app's package name makes the details page
                    // open on this app; the start goes through ActivityUtils.startActivitySafely
                    // rather than a direct startActivity.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", requireActivity().getPackageName(), null));
                    ActivityUtils.startActivitySafely(requireActivity(), intent);
                }
            });
        }
        return builder.create();
    }
}
