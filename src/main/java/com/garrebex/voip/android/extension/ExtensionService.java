/*
 * Bound service whose binder stub answers requests and forwards call commands. onBind returns the
 * stub only for one action string. request answers contact and call-log queries through
 * ContactAccessor and passes call-state and hold-state queries to a listener registered via
 * setExtensionListener. sendMessage starts calls directly, or wraps call-control commands as
 * CallEvent objects sent to that listener with message id 401. Commands that need the listener are
 * dropped until one is registered.
 */
package com.garrebex.voip.android.extension;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.call.events.CallEvent;
import app.call2.CallCommand;
import app.call2.CallLogEntry;
import app.call2.ExtensionServiceListener;
import contacts.ContactAccessor;
import app.log2.Logger;
import app.log2.SdkCompat;

public class ExtensionService extends Service {

	/**
	 * Null until setExtensionListener is called; a later registration replaces the earlier one.
	 */
	private ExtensionServiceListener callBinder;

	private String TAG = "ExtensionService";

	@Override
	public IBinder onBind(Intent intent) {
		Logger.trace(TAG, "onBind");

		// Any other action yields a null binder, so the bind gives the client nothing.
		boolean b = "com.garrebex.voip.android.extension.IExtensionService".equals(intent.getAction());

		return (b ? binderStub : null);
	}

	@Override
	public void onCreate() {
		Logger.trace(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.trace(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	private final app.call2.ExtensionService.ServiceStub binderStub = new app.call2.ExtensionService.ServiceStub() {

		@Override
		public void setExtensionListener(ExtensionServiceListener callBinder) throws RemoteException {
			ExtensionService.this.callBinder = callBinder;
		}

		@Override
		public Bundle request(int id, Bundle arg) throws RemoteException {
			Bundle bundle = null;

			CallCommand command = CallCommand.fromId(id);

			// Commands not listed here leave the result null.
			switch (command) {
				case GET_CONTACT_LIST:
					bundle = ContactAccessor.getContactList(getApplicationContext());
					break;
				case GET_CONTACT_INFO:
					// The CallLogEntry is read as a serialized value under "call_log".
					CallLogEntry call = SdkCompat.getSerializable(arg, "call_log", CallLogEntry.class);
					bundle = ContactAccessor.getContactInfo(getApplicationContext(), call);
					break;
				case GET_CALL_LOG_LIST:
					bundle = ContactAccessor.getCallLogList(getApplicationContext());
					break;
				case GET_FAVORITE_LIST:
					bundle = ContactAccessor.getFavoriteList(getApplicationContext());
					break;
				case GET_CALL_STATE:
					// State queries go to the listener with the original id and arguments, and
					// return null while no listener is set.
					if (callBinder != null)
						bundle = callBinder.onRequest(id, arg);
					break;
				case GET_HOLD_STATE:
					if (callBinder != null)
						bundle = callBinder.onRequest(id, arg);
					break;
			}

			return bundle;
		}

		@Override
		public void sendMessage(int id, Bundle arg) throws RemoteException {
			CallCommand command = CallCommand.fromId(id);

			switch (command) {
				case START_CALL:
					String number = arg.getString("number");
					String name = arg.getString("name");
					// phone_id defaults to -1 when the caller omits it.
					long phoneId = arg.getLong("phone_id", -1);
					ContactAccessor.startCall(getApplicationContext(), number, name, phoneId);
					break;
				case CANCEL_CALL:
					if (callBinder != null) {
						// Cancel, accept, reject and end map to CallEvent codes 1 to 4, all sent
						// with message id 401.
						Bundle event = new Bundle();
						event.putSerializable("obj", new CallEvent(1));
						callBinder.onMessage(401, event);
					}
					break;
				case ACCEPT_CALL:
					if (callBinder != null) {
						Bundle event = new Bundle();
						event.putSerializable("obj", new CallEvent(2));
						callBinder.onMessage(401, event);
					}
					break;
				case REJECT_CALL:
					if (callBinder != null) {
						Bundle event = new Bundle();
						event.putSerializable("obj", new CallEvent(3));
						callBinder.onMessage(401, event);
					}
					break;
				case END_CALL:
					if (callBinder != null) {
						Bundle event = new Bundle();
						event.putSerializable("obj", new CallEvent(4));
						callBinder.onMessage(401, event);
					}
					break;
				case HOLD:
					if (callBinder != null) {
						// Hold reuses request with null arguments. For example, "hold" true adds
						// CallEvent(8, 2). If the listener returns no bundle, nothing is sent.
						Bundle bundle = request(CallCommand.GET_HOLD_STATE.getId(), null);
						if (bundle == null)
							break;
						boolean hold = bundle.getBoolean("hold", false);
						// The hold state bundle is forwarded with the toggle event added.
						bundle.putSerializable("obj", new CallEvent(8, hold ? 2 : 1));
						callBinder.onMessage(401, bundle);
					}
					break;
			}

		}
	};
}
