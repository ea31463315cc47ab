/*
 * Sends a broadcast with the ACTION_CONTROL action and a "command" extra set to "mute" or
 * "unmute". The public mute and unmute methods are one-line wrappers around sendControlCommand. No
 * target package or permission is set, so delivery goes to whichever receivers match the action.
 */
package com.garrebex.voip.android.smartpbx.util;

import android.content.Context;
import android.content.Intent;

import app.log2.Logger;

public class BuddycomMuteSender
{
	private static final String TAG = "BuddycomApi";
	
	private static final String ACTION_CONTROL = "com.sciencearts.aldiov2.CONTROL";
	private static final String EXTRA_COMMAND = "command";
	private static final String COMMAND_MUTE = "mute";
	private static final String COMMAND_UNMUTE = "unmute";

	private static void sendControlCommand(Context context, boolean mute)
	{
		Logger.debug(TAG, "sendBroadcast, mute=[" + mute + "]");
		// ミュート/ミュート解除のブロードキャストを送出
        Intent intent = new Intent(ACTION_CONTROL);
        intent.putExtra(EXTRA_COMMAND, mute ? COMMAND_MUTE : COMMAND_UNMUTE);
        context.sendBroadcast(intent);
	}
	
	public static void mute(Context context) {
		Logger.verbose(TAG, "sendMute");
		sendControlCommand(context, true);
	}
	public static void unmute(Context context) {
		Logger.verbose(TAG, "sendUnmute");
		sendControlCommand(context, false);
	}
}
