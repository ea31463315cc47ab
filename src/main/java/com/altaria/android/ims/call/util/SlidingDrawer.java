package com.altaria.android.ims.call.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The in-call keypad drawer. Its handle is marked selected while the drawer is open, so the
 * handle's drawable can show which way it slides.
 */
@SuppressWarnings("deprecation")
public class SlidingDrawer extends android.widget.SlidingDrawer {

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void handleOpened() {
        getHandle().setSelected(true);
    }

    public void handleClosed() {
        getHandle().setSelected(false);
    }
}
