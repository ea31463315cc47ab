/*
 * A plain Preference that shows the shared preference row layout.
 */
package com.altaria.android.ims.call.util;

import com.altaria.android.ims.call.CallbackBridge;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class MorePreference extends Preference {

    public MorePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    public MorePreference(Context context, AttributeSet attrs) {
        // Uses the dialog preference style attribute as the default style. The resource set in the
        // three-argument constructor still replaces the layout.
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    private void setupLayout() {
        setLayoutResource(CallbackBridge.LayoutIds.preferenceLayout());
    }
}
