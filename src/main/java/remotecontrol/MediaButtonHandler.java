package remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.garrebex.voip.android.extension.control.RemoteControlService;

import app.call2.CallInfo;
import app.log2.Logger;
import app.log2.SdkCompat;

/**
 * Hands call states and media-button presses on to RemoteControlService. Call modes: 3 outgoing
 * (the end keys cancel), 4 ringing (play accepts, the end keys reject), 5 talking (the end keys end
 * the call); any other mode stops the service.
 */
public class MediaButtonHandler {
	private static final String TAG = "MediaButtonHandler";
	public static final String ACTION_START = "com.garrebex.voip.android.extension.action.START";
	public static final String ACTION_STOP = "com.garrebex.voip.android.extension.action.STOP";

	/**
	 * Starts the service's media session for the call in the given mode, or stops it when there
	 * is no call.
	 */
	public static void updateCallState(Context context, int mode, CallInfo call) {
		Logger.debug(TAG, "updateCallState: mode=[" + modeToString(mode) + "]");
		Intent intent = new Intent(context, RemoteControlService.class);
		if (call != null) {
			call.setMode(mode);
			intent.setAction(ACTION_START);
			intent.putExtra("call_state", call);
		} else {
			intent.setAction(ACTION_STOP);
		}
		context.startService(intent);
	}

	/**
	 * Passes the key of a pressed media button (a key-down without repeat) on to the service as
	 * ACTION_MEDIA_BUTTON with the extra "key_code".
	 */
	public static void handleMediaButton(Context context, Intent mediaButtonIntent, String from) {
		KeyEvent event = SdkCompat.getParcelableExtra(mediaButtonIntent, Intent.EXTRA_KEY_EVENT, KeyEvent.class);
		Logger.debug(TAG, from + ": key event=[" + event + "]");
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
			return;
		}
		Intent intent = new Intent(context, RemoteControlService.class);
		intent.setAction(Intent.ACTION_MEDIA_BUTTON);
		intent.putExtra("key_code", event.getKeyCode());
		context.startService(intent);
	}

	public static String modeToString(int mode) {
		switch (mode) {
			case 0:
				return "IDLE";
			case 3:
				return "OUTGOING";
			case 4:
				return "RINGING";
			case 5:
				return "TALKING";
			default:
				return "UNKNOWN(" + mode + ")";
		}
	}
}
