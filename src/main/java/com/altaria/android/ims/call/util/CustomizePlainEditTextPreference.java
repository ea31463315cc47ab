/*
 * An EditTextPreference that can set an input type and input filters on its dialog's EditText. The
 * input type is read by attribute name from the XML attributes. Both the type and the filters are
 * applied in a bind listener, which runs each time the dialog's EditText is bound.
 */
package com.altaria.android.ims.call.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

public class CustomizePlainEditTextPreference extends EditTextPreference {

    /**
     * TYPE_NULL means no input type was found. The bind listener then leaves the EditText's own
     * input type alone.
     */
    private int inputType = InputType.TYPE_NULL;

    public CustomizePlainEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readInputType(attrs);
    }

    public CustomizePlainEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readInputType(attrs);
    }

    public CustomizePlainEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readInputType(attrs);
    }

    /**
     * No AttributeSet is passed here, so inputType stays TYPE_NULL unless applyEditTextConfig is
     * called later.
     */
    public CustomizePlainEditTextPreference(Context context) {
        super(context);
    }

    private void readInputType(AttributeSet attrs) {
        if (attrs != null) {
            int attributeCount = attrs.getAttributeCount();
            for (int i = 0; i < attributeCount; i++) {
                String attrName = attrs.getAttributeName(i);
                // The match is on the local attribute name only, so any namespace's inputType is
                // accepted. The loop stops at the first match.
                if ("inputType".equals(attrName)) {
                    inputType = attrs.getAttributeIntValue(i, InputType.TYPE_NULL);
                    if (inputType > InputType.TYPE_NULL) {
                        // Installs a listener with no filters right away, so a declared input type
                        // works even if applyEditTextConfig is never called.
                        applyEditTextConfig(null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaces any bind listener set earlier, including the one from readInputType. Passing null
     * keeps the EditText's current filters. The inputType field is read when the dialog binds, not
     * when this is called, so a type found at construction still applies.
     */
    public void applyEditTextConfig(final InputFilter[] inputFilters) {
        setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                if (inputFilters != null) {
                    editText.setFilters(inputFilters);
                }
                if (inputType > InputType.TYPE_NULL) {
                    editText.setInputType(inputType);
                }
            }
        });
    }
}
