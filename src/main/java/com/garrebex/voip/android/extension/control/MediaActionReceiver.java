/*
 * Broadcast receiver that ignores intents without extras and passes the rest to
 * MediaButtonHandler, labelled with its caller.
 */
package com.garrebex.voip.android.extension.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import remotecontrol.MediaButtonHandler;

import app.log2.Logger;

public class MediaActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("MediaActionReceiver", "onReceive: intent=[" + intent + "]");

		Bundle extras = intent.getExtras();

		if (extras == null) {
			return;
		}

		MediaButtonHandler.handleMediaButton(context, intent, "MediaActionReceiver.onReceive");
	}
}
