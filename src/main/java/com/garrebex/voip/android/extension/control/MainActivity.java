/*
 * Test screen with two buttons that push a call state to MediaButtonHandler. Start sends mode 4
 * with a CallInfo named after the current time, and stop sends mode 0 with no call.
 */
package com.garrebex.voip.android.extension.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.altaria.android.ims.call.CallbackBridge.Ids;
import com.altaria.android.ims.call.CallbackBridge.Layouts;
import remotecontrol.MediaButtonHandler;

import app.call2.CallInfo;

import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		if (view.getId() == Ids.startButton()) {
			CallInfo call = new CallInfo();
			call.setName(new Date(System.currentTimeMillis()).toString());
			// Mode 4 is the mode in which RemoteControlService turns play/pause into accept and
			// next/previous into reject.
			call.setMode(4);

			MediaButtonHandler.updateCallState(this, 4, call);
		} else if (view.getId() == Ids.stopButton()) {
			MediaButtonHandler.updateCallState(this, 0, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Layouts.main());

		findViewById(Ids.startButton()).setOnClickListener(this);
		findViewById(Ids.stopButton()).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
