/*
 * Preferences that act as one radio group across every instance. The selected key and button are
 * static, so checking one preference unchecks the previously selected one. The selection is held
 * as a key even before any view is bound, and onBindViewHolder turns it into the checked state of
 * each bound button. A user check or uncheck updates the shared state, notifies change listeners
 * and notifies dependents.
 */
package com.altaria.android.ims.call.util;

import com.altaria.android.ims.call.CallbackBridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.altaria.android.ims.call.CallbackBridge;

import app.log2.Logger;

public class RadioButtonPreference extends Preference implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shared by all instances. getKey is compared against it, so each preference in the group
     * needs a non-null key.
     */
    private static String selectedKey = null;

    private static CompoundButton selectedButton = null;

    private RadioButton button;
    /**
     * Set while onBindViewHolder sets the checked state itself, so onCheckedChanged ignores that
     * change.
     */
    private boolean updatingChecked = false;

    private boolean selectable = true;

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWidget();
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public RadioButtonPreference(Context context) {
        this(context, null);
    }

    public static String getSelectedKey() {
        return selectedKey;
    }

    private void setupWidget() {
        setLayoutResource(CallbackBridge.LayoutIds.preferenceLayout());
        setWidgetLayoutResource(CallbackBridge.LayoutIds.radioButtonWidget());

        // Building any new instance clears the shared selection. A selection made with selectKey
        // must therefore come after all the group's preferences are constructed.
        selectedButton = null;
        selectedKey = null;
    }

    /**
     * If the view is bound, checking the button routes through onCheckedChanged. If not, only the
     * key is recorded, and it is applied at the next bind.
     */
    public void selectKey() {
        if (button != null) {
            button.setChecked(true);
        } else {
            selectedKey = getKey();
        }
    }

    public boolean isChecked() {
        return getKey().equals(selectedKey);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View buttonView = holder.itemView.findViewById(CallbackBridge.ViewIds.radioButton());
        if (buttonView != null && buttonView instanceof RadioButton) {
            button = (RadioButton) buttonView;

            if (selectable) {
                button.setOnCheckedChangeListener(this);

                // Sets selectedButton to this row's current button, so the next selection unchecks
                // the view actually on screen.
                boolean isSelected = getKey().equals(selectedKey);
                if (isSelected) {
                    selectedButton = button;
                    selectedKey = getKey();
                }

                updatingChecked = true;

                button.setChecked(isSelected);

                updatingChecked = false;

            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.info("RadioButtonPreference", "ID: " + getKey() + " :" + isChecked);

        if (updatingChecked) {
            return;
        }

        if (isChecked) {
            if (selectedButton != null) {
                // Unchecking the old button fires its owning preference's listener, which clears
                // both statics. The assignments below run afterwards and overwrite them. For
                // example, with A selected, checking B first clears to null and then sets the key
                // to B.
                selectedButton.setChecked(false);
            }
            selectedButton = buttonView;
            selectedKey = getKey();
        } else {
            selectedButton = null;
            selectedKey = null;
        }

        callChangeListener(Boolean.valueOf(isChecked));
        // Uses shouldDisableDependents, so dependents are disabled whenever this preference is not
        // the selected one.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    /**
     * Only stores the flag, which onBindViewHolder reads to hide the button. The superclass method
     * is not called.
     */
    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean shouldDisableDependents() {
        return !isChecked();
    }
}
