/*
 * A list preference whose dialog uses a codec selection layout. Each of the four constructors
 * passes its arguments to SecureListPreference and then sets that layout, so the layout is chosen
 * however the preference is created.
 */
package com.altaria.android.ims.call.util;

import android.content.Context;
import android.util.AttributeSet;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.util.SecureListPreference;

public class CodecSelectionPreference extends SecureListPreference {

    public CodecSelectionPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setupDialogLayout();
    }

    public CodecSelectionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupDialogLayout();
    }

    public CodecSelectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDialogLayout();
    }

    public CodecSelectionPreference(Context context) {
        super(context);

        setupDialogLayout();
    }

    /**
     * Every constructor calls this after super returns, so it replaces any dialog layout the
     * superclass or the XML attributes set up.
     */
    private void setupDialogLayout() {
        setDialogLayoutResource(CallbackBridge.LayoutIds.codecSelectionDialog());
    }
}
