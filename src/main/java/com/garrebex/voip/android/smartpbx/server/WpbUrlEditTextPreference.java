package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.altaria.android.util.SecureEditTextPreference;

public class WpbUrlEditTextPreference extends SecureEditTextPreference {

    public WpbUrlEditTextPreference(Context context) {
        super(context);
    }

    public WpbUrlEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WpbUrlEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(String text) {
        // Null or empty text skips the regex and reaches super unchanged.
        if(!TextUtils.isEmpty(text)) {
            text = text.replaceFirst("^https?://", "");
        }
        super.setText(text);
    }
}
