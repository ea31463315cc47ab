/*
 * Builds an alert with one button and no other way to close it, so that button press is the only
 * point where the activity's onConfirm runs.
 */
package app.calling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.garrebex.voip.android.smartpbx.R;

/**
 * Tells the user that location is off. Closing it reports onConfirm to the activity when it is a
 * Listener.
 */
public class ConfirmDialog {

    public interface Listener {
        void onConfirm();
    }

    public Dialog create(final Activity activity) {
        // setCancelable(false) blocks the back key and outside touches, so the dialog cannot close
        // without the button.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_location_source_setting)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_location_source_setting_dlg_button_terminate,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An activity that is not a Listener gets no callback, but the
                                // button still closes the dialog.
                                if (activity instanceof Listener) {
                                    ((Listener) activity).onConfirm();
                                }
                            }
                        })
                .create();
    }
}
