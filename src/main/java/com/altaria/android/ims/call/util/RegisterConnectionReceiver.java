/*
 * Passes registration-progress and connection-state broadcasts on to the receiver held by the
 * CallingStateMonitor singleton. It calls that receiver's onReceive directly with the same context
 * and intent. Other actions are ignored.
 */
package com.altaria.android.ims.call.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.calling.CallingStateMonitor;

import app.ims.service.ServiceActions;

import app.log2.Logger;

public class RegisterConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("RegisterConnectionReceiver", "onReceive");

        // Only these two actions are forwarded. The intent is dereferenced here, so it must not be
        // null.
        if (ServiceActions.updateRegistering.equals(intent.getAction())
                || ServiceActions.connectionStateUpdated.equals(intent.getAction())) {
            CallingStateMonitor callingStateMonitor = CallingStateMonitor.getInstance();
            // Without a monitor instance, or without a receiver on it, the broadcast is dropped
            // silently.
            if (callingStateMonitor != null) {
                BroadcastReceiver monitorReceiver = callingStateMonitor.getReceiver();
                if (monitorReceiver != null) {
                    monitorReceiver.onReceive(context, intent);
                }
            }
        }
    }
}
