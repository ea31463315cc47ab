/*
 * Clears missed-call notifications when one is dismissed. Which path runs depends on the call
 * service resolver. If merge is supported, only the notification for the call log id in the intent
 * is cancelled. Otherwise all missed calls are cancelled.
 */
package com.altaria.android.ims.call.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.call.resolve.CallServiceResolver;

import app.calling.CallNotifier;

import app.log2.Logger;

import locator.ServiceLocator;

public class MissedNotificationDeleteIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.isDebugEnabled()) Logger.debug("MissedNotificationDeleteIntentReceiver", "onReceive");

        CallServiceResolver callServiceResolver = (CallServiceResolver) ServiceLocator.getService(2);

        if (callServiceResolver.isMergeSupported()) {
            // With a null intent or no call_log_id extra, -1 is passed on to
            // cancelMissedCallNotification.
            long callId = -1;
            if (intent != null) {
                callId = intent.getLongExtra("call_log_id", -1);
            }

            CallNotifier.cancelMissedCallNotification(context, callId);
        } else {
            CallNotifier.cancelMissedCalls(context);
        }
    }
}
