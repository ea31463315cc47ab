/*
 * Receives FCM messages and token changes. Each message is logged, then dropped if it is flagged
 * as an empty push, handled as voice mail if it is one, or otherwise passed to PushCallUtils as a
 * push call. A new token is checked against the stored one, and with push calls enabled the timing
 * settings are sent again.
 */
package com.garrebex.voip.android.smartpbx.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;

import push.PushCallTiming;

import app.log2.Logger;

public class SpbxFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "SpbxFirebaseMessagingService";

	@Override
	public void onDeletedMessages() {
		Logger.info(TAG, "onDeletedMessages");
		super.onDeletedMessages();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Logger.info(TAG, "Message arrived: {from=" + remoteMessage.getFrom()
				+ ", google.sent_time=" + remoteMessage.getSentTime()
				+ ", google.message_id=" + remoteMessage.getMessageId()
				+ ", google.delivered_priority=" + priorityName(remoteMessage.getPriority())
				+ ", google.original_priority=" + priorityName(remoteMessage.getOriginalPriority())
				+ ", payload=" + remoteMessage.getData()
				+ "}");
		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Logger.info(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		if (isEmptyPush(remoteMessage)) {
			Logger.debug(TAG, "ignore empty push");
			return;
		}

		// Voice mail pushes never reach the push-call path, even when voice mail is disabled.
		if(VoiceMailUtils.isVoiceMailPushMessage(remoteMessage)) {
			if (VoiceMailUtils.isVoiceMailEnabled(this)) {
				VoiceMailUtils.setVoiceMailExists(getApplicationContext(), true);
				VoiceMailUtils.showNotification(this, remoteMessage);
				// setPackage keeps the broadcast within this app.
				sendBroadcast(new Intent("action.app_voice_mail_notification").setPackage(getPackageName()));
			}
			return;
		}

		PushCallUtils.onMessageReceived(getApplicationContext(), remoteMessage);
	}

	/**
	 * A null message or data map, or a missing flag, means not empty; the match ignores case, so
	 * "YES" also counts.
	 */
	private boolean isEmptyPush(RemoteMessage msg) {
		if (msg == null || msg.getData() == null) {
			return false;
		}
		String emptyPush = msg.getData().get("spbx_empty_push");
		if (emptyPush == null) {
			return false;
		}
		if ("yes".equals(emptyPush.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * Any priority other than the two known constants is logged as unknown.
	 */
	private static String priorityName(int value) {
		switch (value) {
			case RemoteMessage.PRIORITY_HIGH:
				return "high";
			case RemoteMessage.PRIORITY_NORMAL:
				return "normal";
		}
		return "unknown";
	}

	@Override
	public void onMessageSent(String msgId) {
		Logger.info(TAG, "onMessageSent " + msgId);
		super.onMessageSent(msgId);
	}

	@Override
	public void onNewToken(String token) {
		Logger.info(TAG, "onNewToken");
		// The new token is checked before timing settings are sent.
		PushCallUtils.checkRegistrationIdChanged(this, token);

		// FCM Registration Token Changed, send push setting
		if (PushCallUtils.isPushCallEnabled(this)) {
			PushCallUtils.sendTimingSettings(this, PushCallTiming.REGISTRATION_ID_CHANGED.name());
		}
		super.onNewToken(token);
	}

	@Override
	public void onSendError(String msgId, Exception e) {
		Logger.error(TAG, "onSendError " + msgId, e);
		super.onSendError(msgId, e);
	}
}
