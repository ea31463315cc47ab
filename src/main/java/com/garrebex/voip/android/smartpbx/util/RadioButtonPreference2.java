/*
 * A Preference with a radio button whose selection lives in two static fields shared by every
 * instance, which together form one radio group. Checking a button unchecks the previously
 * selected one and records the new key. Binding restores each button's state from the recorded
 * key. init clears the shared selection, so constructing any instance wipes the selection; call
 * select only after all instances exist.
 */
package com.garrebex.voip.android.smartpbx.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.garrebex.voip.android.smartpbx.R;

import com.altaria.android.ims.call.CallbackBridge;

import app.log2.Logger;

public class RadioButtonPreference2 extends Preference implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Static, so there is only one selection per process, not one per screen.
	 */
	private static CompoundButton selectedButton;
	private static String selectedKey;

	/**
	 * Set while binding so the programmatic setChecked does not run the selection logic or notify
	 * listeners.
	 */
	private boolean suppressListener = false;
	private RadioButton radioButton;
	private boolean selectable = true;

	private void init() {
		setLayoutResource(R.layout.preference_material);
		setWidgetLayoutResource(CallbackBridge.LayoutIds.getRadioWidgetLayout());
		selectedButton = null;
		selectedKey = null;
	}
	
	public RadioButtonPreference2(Context context) {
		this(context, (AttributeSet) null);
	}
	
	public RadioButtonPreference2(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}
	
	public RadioButtonPreference2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Once bound, checking the view runs onCheckedChanged, which records the key. Before binding,
	 * only the key is stored, and the next bind applies it.
	 */
	public void select() {
		if (radioButton != null) {
			radioButton.setChecked(true);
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

		View view = holder.itemView.findViewById(CallbackBridge.ViewIds.getRadioButtonId());
		if (view != null && view instanceof RadioButton) {
			radioButton = (RadioButton) view;
			// Non-selectable items hide the button and never register the listener.
			if (selectable) {
				radioButton.setOnCheckedChangeListener(this);
				boolean checked = getKey().equals(selectedKey);
				if (checked) {
					// A rebound or recycled view replaces the stored button, so later unchecks
					// reach the view currently on screen.
					selectedButton = radioButton;
					selectedKey = getKey();
				}
				suppressListener = true;
				radioButton.setChecked(checked);
				suppressListener = false;
			} else {
				radioButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.info("RadioButtonPreference", "ID: " + getKey() + " :" + isChecked);
		if (suppressListener) return;

		if (isChecked) {
			if (selectedButton != null) {
				// Checking B while A is selected runs A's listener with false first, which nulls
				// both statics. Only then are they set to B. Reversing these steps would leave
				// nothing selected.
				selectedButton.setChecked(false);
			}
			selectedButton = buttonView;
			selectedKey = getKey();
		} else {
			selectedButton = null;
			selectedKey = null;
		}

		// The listener's return value is ignored, so it cannot veto the change. Dependents are
		// disabled whenever this item is unchecked.
		callChangeListener(isChecked);
		notifyDependencyChange(shouldDisableDependents());
		notifyChanged();
	}

	/**
	 * The flag is read only at bind time, to wire or hide the radio button.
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
