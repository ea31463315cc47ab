/*
 * Forwards incoming link and tel: intents to other activities, and every path ends by starting
 * another activity and finishing itself. It reads the intent's data URI and picks a target by
 * scheme and path. Numbers taken from the URI are kept only if they match the allowed dial
 * characters. Some custom-scheme dialer and keypad links open the missed-call class directly.
 * Every other case opens the settings class with a tel: URI that carries the number, or an empty
 * one.
 */
package com.altaria.android.ims.biz.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.SpitzApplication;

import app.device.ActivityActions;
import app.call.resolve.CallServiceResolver;
import app.log2.Logger;

public class MainActivityFromUri extends BaseActivity {
	private CallServiceResolver resolver;

	/**
	 * True only for a non-null URI whose host equals initsetpfb, ignoring case; such a URI is
	 * passed on unchanged instead of being reduced to tel:.
	 */
	public static boolean isInitUri(Uri uri) {
		return uri != null && uri.getHost() != null && "initsetpfb".compareToIgnoreCase(uri.getHost()) == 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("MainActivityFromUri", "onCreate");
		super.onCreate(savedInstanceState);
		String number = null;
		Uri intentUri = getIntent().getData();
		String uriStr = intentUri.toString();
		Logger.info("MainActivityFromUri", "intent uri: " + uriStr + " scheme: " + intentUri.getScheme() + " host: " + intentUri.getHost());
		resolver = (CallServiceResolver)SpitzApplication.getGlobal(2);
		if ("com050voipbiz".equals(intentUri.getScheme())) {
			String tmp = null;
			// keypad? is searched first, so a URI containing both markers is treated as a keypad
			// link.
			int index = uriStr.indexOf("keypad?");
			if (index == -1) {
				index = uriStr.indexOf("dialer?");
				if (index == -1) {
					// in case of initsetpfb://
					if (!isInitUri(intentUri))
						intentUri = null;
				} else {
					tmp = uriStr.substring(index + "dialer?".length());
					Logger.info("MainActivityFromUri", "param: " + tmp + " isCalling: " + resolver.isNetworkAvailable() + " inOnTransferDialing: " + BaseComApplication.isOnTransferDialing());
					// The dialer is opened directly only when parameters follow the marker and
					// either the network is unavailable or a transfer dial is in progress while
					// roaming.
					if (!TextUtils.isEmpty(tmp) && (!resolver.isNetworkAvailable() || (BaseComApplication.isOnTransferDialing() && resolver.isRoaming(this)))) {
						String[] params = tmp.split("&");
						String telno = "";
						String displayName = "";
						for (String param : params) {
							// Parameters are split on &; a later telno or display value overwrites
							// an earlier one, and any other parameter is ignored.
							if (param.startsWith("telno="))
								telno = param.substring("telno=".length());
							else if (param.startsWith("display="))
								displayName = param.substring("display=".length());
						}
						String dialed_number = "";
						String decodedNumber = resolver.decodePercentEscapes(telno);
						// A number with any character outside digits, letters, -, +, * and # is
						// dropped, so the dialer receives an empty string.
						if (decodedNumber.matches("[-0-9a-zA-Z+*#]+"))
							dialed_number = decodedNumber;
						String dialed_name = Uri.decode(displayName);

						Intent intent = new Intent(ActivityActions.DIALER_ACTION, null, this, resolver.getMissedCallClass());
						intent.putExtra("EXTRA_NUMBER", dialed_number);
						intent.putExtra("EXTRA_NAME", dialed_name);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
						return;
					}
					// number is still null here, so the settings class receives a bare tel: URI.
					intentUri = null;
				}
			} else {
				tmp = uriStr.substring(index + "keypad?".length());
				if (!TextUtils.isEmpty(tmp) && (!resolver.isNetworkAvailable() || BaseComApplication.isOnTransferDialing())) {
					// Everything after the first tel= is kept, so keypad?x=1&tel=12 gives 12,
					// while tel=12&x=1 leaves 12&x=1, which fails the pattern and becomes null.
					int index_tel = tmp.indexOf("tel=");
					if (index_tel != -1)
						tmp = tmp.substring(index_tel + "tel=".length());
					tmp = resolver.decodePercentEscapes(tmp);
					if (!tmp.matches("[-0-9a-zA-Z+*#]+"))
						tmp = null;
					// for transfer click-to-call
					if (BaseComApplication.isOnTransferDialing()) {
						Intent intent = new Intent(ActivityActions.DIALER_ACTION, null, this, resolver.getMissedCallClass());
						intent.putExtra("EXTRA_NUMBER", tmp);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
						return;
					}
				} else if (!TextUtils.isEmpty(tmp)) {
					int index_tel = tmp.indexOf("tel=");
					if (index_tel != -1)
						tmp = tmp.substring(index_tel + "tel=".length());
					tmp = resolver.decodePercentEscapes(tmp);
					if (!tmp.matches("[-0-9a-zA-Z+*#]+"))
						tmp = null;
				}
				// Unless a transfer dial returned above, the validated number, or null, is handed
				// to the settings fallback below.
				number = tmp;
				intentUri = null;
			}
		} else if ("tel".equals(intentUri.getScheme())) {
			String tmp = intentUri.toString().substring("tel:".length());
			if (!TextUtils.isEmpty(tmp)) {
				tmp = resolver.decodePercentEscapes(tmp);
				if (tmp.matches("[-0-9a-zA-Z+*#]+"))
					number = tmp;
			}
			intentUri = null;
		} else {
			Logger.warning("MainActivityFromUri", "Unknown scheme");
			intentUri = null;
		}
		// Every branch except a recognised init URI nulls intentUri, so the settings class gets
		// tel:<number>, or just tel: when nothing valid was found.
		if (intentUri == null) {
			if (!TextUtils.isEmpty(number))
				intentUri = Uri.parse("tel:" + number);
			else
				intentUri = Uri.parse("tel:");
		}
		Intent intent = new Intent(Intent.ACTION_MAIN, intentUri, this.getApplicationContext(), resolver.getSettingsClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
