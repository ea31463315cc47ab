package com.altaria.android.ims.call.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box whose label is part of the touch target, used as the show-password switch of the
 * password dialogs.
 */
public class TextCheckBox extends CheckBox {

    public TextCheckBox(Context context) {
        super(context);
    }

    public TextCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
