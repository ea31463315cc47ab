/*
 * Forwards a launch from the phone to the settings class named by the resolver at global slot 2,
 * passing the incoming data URI along. It then finishes, so this screen never stays open.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.content.Intent;
import android.os.Bundle;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.SpitzApplication;

import logging.AppLog;
import app.call.resolve.CallServiceResolver;

public class MainActivityFromPhone extends BaseActivity {
    @Override
    public void onCreate(Bundle b) {
        AppLog.info("MainActivityFromPhone", "onCreate");
        super.onCreate(b);
        AppLog.info("MainActivityFromPhone", "intent: " + getIntent().toUri(0).toString());
        Intent i = new Intent("android.intent.action.MAIN", getIntent().getData(), getApplicationContext(), ((CallServiceResolver) SpitzApplication.getGlobal(2)).getSettingsClass());
        i.setFlags(335544320);
        startActivity(i);
        finish();
    }
}
