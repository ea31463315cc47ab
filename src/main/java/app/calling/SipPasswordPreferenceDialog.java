/*
 * Shows a password preference dialog with a checkbox that switches the field between visible and
 * hidden password input; the positive button is enabled only after an edit leaves text in the
 * field. onBindDialogView attaches the field's input filter, a text watcher and the checkbox
 * listener. On API 33 and up it also strips copy, cut and share from the selection menu. onStart
 * disables the positive button and applies the compact-layout flag that onCreateDialogView
 * recorded. On a positive close, the typed text is written to the SipPasswordPreference.
 */
package app.calling;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.log2.DeviceProfile;
import app.log2.Logger;
import com.altaria.android.ims.call.CallbackBridge.ViewIds;
import com.altaria.android.ims.call.client.TextCheckBox;
import com.altaria.android.ims.call.util.SipPasswordPreference;

public class SipPasswordPreferenceDialog extends PreferenceDialogFragmentCompat {
    private boolean compactLayout = false;
    private EditText passwordField;

    private EditText getPasswordField() {
        return this.passwordField;
    }

    /**
     * The preference key goes in the "key" argument, which PreferenceDialogFragmentCompat uses to
     * find its preference.
     */
    public static SipPasswordPreferenceDialog newInstance(String key) {
        SipPasswordPreferenceDialog fragment = new SipPasswordPreferenceDialog();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override // androidx.preference.PreferenceDialogFragmentCompat
    protected void onBindDialogView(View view) {
        TextCheckBox checkBox = (TextCheckBox) view.findViewById(ViewIds.checkBoxId());
        this.passwordField = (EditText) view.findViewById(ViewIds.passwordFieldId());
        this.passwordField.setFilters(new InputFilter[]{new AlphaNumericInputFilter()});
        this.passwordField.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
                // Re-checked after every edit, so clearing the field disables the positive button
                // again.
                SipPasswordPreferenceDialog.this.getPositiveButton().setEnabled(editable.length() != 0);
            }
        });
        if (Build.VERSION.SDK_INT >= 33) {
            this.passwordField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override // android.view.ActionMode.Callback
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override // android.view.ActionMode.Callback
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override // android.view.ActionMode.Callback
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override // android.view.ActionMode.Callback
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning true keeps the action mode open with the remaining items; a null
                    // menu only skips the removal.
                    if (menu != null) {
                        menu.removeItem(android.R.id.copy);
                        menu.removeItem(android.R.id.cut);
                        menu.removeItem(android.R.id.shareText);
                        return true;
                    }
                    return true;
                }
            });
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // b is true when the event comes from another view, and then nothing changes.
                boolean b = compoundButton.getId() != ViewIds.checkBoxId();
                Logger.debug("SipPasswordPreferenceDialog", "onCheckedChanged: b=[" + b + "], isChecked=[" + isChecked + "]");
                if (b) {
                    return;
                }
                EditText editTextPassword = SipPasswordPreferenceDialog.this.passwordField;
                // The selection end is saved before the input type changes and set again
                // afterwards, so the cursor stays in place when visibility is toggled.
                int index = editTextPassword.getSelectionEnd();
                // text input with either the visible or the hidden password variation
                editTextPassword.setInputType((isChecked ? 144 : 128) | 1);
                editTextPassword.setSelection(index);
            }
        });
    }

    @Override // androidx.preference.PreferenceDialogFragmentCompat
    protected View onCreateDialogView(Context context) {
        // Recorded here because onStart, which runs later, needs it to resize the buttons.
        this.compactLayout = DeviceProfile.isDialogButtonCollapsed(context);
        return super.onCreateDialogView(context);
    }

    @Override // androidx.preference.PreferenceDialogFragmentCompat
    public void onDialogClosed(boolean positiveResult) {
        // Only a positive close stores the text; a cancel leaves the preference unchanged.
        if (positiveResult) {
            ((SipPasswordPreference) getPreference()).setText(getPasswordField().getText().toString());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        if (this.compactLayout) {
            ((AlertDialog) getDialog()).getButton(-1).setWidth(1);
            ((AlertDialog) getDialog()).getButton(-2).setWidth(1);
        }
        // Disabled each time the dialog starts; only the text watcher enables it again, after an
        // edit leaves text in the field.
        getPositiveButton().setEnabled(false);
        getDialog().getWindow().setSoftInputMode(5);
    }

    private Button getPositiveButton() {
        // -1 is AlertDialog's positive button. getDialog returns null until the dialog is created,
        // so this must be called after onCreateDialog.
        return ((AlertDialog) getDialog()).getButton(-1);
    }
}
