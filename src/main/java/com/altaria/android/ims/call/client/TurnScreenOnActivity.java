package com.altaria.android.ims.call.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import app.log2.Logger;

/**
 * Turns the screen on over the lock screen for an arriving call, then closes; the call screen or
 * notification that follows is then seen at once.
 */
public class TurnScreenOnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("TurnScreenOnActivity", "onCreate");
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is on once the window is shown; the activity is not needed after that.
        finish();
    }
}
