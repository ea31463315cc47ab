/*
 * Extends the core IMS service starter broadcast receiver so that Wi-Fi state also drives the
 * service restarter, and adds a recovery action. createRecoveryIntent builds an explicit intent
 * aimed at this receiver, and onReceive sends that action to ServiceRestarter.recover while
 * passing every other action to the parent.
 */
package com.garrebex.voip.android.service;

import android.content.Context;
import android.content.Intent;

import constants.ActionConstants;

public class ImsServiceStarter extends com.altaria.android.ims.core.service.ImsServiceStarter {

    private static final String recoveryAction = ActionConstants.ACTION_PREFIX + "SERVICE_RECOVERY";

    public static Intent createRecoveryIntent(Context context) {
        return new Intent(recoveryAction, null, context, ImsServiceStarter.class);
    }

    /**
     * The parent logic runs first; the restarter is then started when wifiOn is true and stopped
     * otherwise.
     */
    @Override
    protected void startServiceIfNeeded(Context context, boolean wifiOn) {
        super.startServiceIfNeeded(context, wifiOn);

        if (wifiOn) {
            restart.ServiceRestarter.start(context);
        } else {
            restart.ServiceRestarter.stop(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (recoveryAction.equals(intent.getAction())) {
            restart.ServiceRestarter.recover(context);
        } else {
            super.onReceive(context, intent);
        }
    }
}
