/*
 * Tests the app's extension service the way a client app would use it. Setup starts the app from
 * its icon, binds the service by its action, and settles so the connection delivers the binder. It
 * then wraps that binder in a forwarding Binder, so each call made through the ExtensionService
 * proxy is marshalled through a Parcel. The tests cover three things: lookups over contacts, call
 * log and favourites plus starting a call; call commands reaching a registered call-side listener;
 * and cancelling a real call placed through a LocalPbx. Request answers come back in Bundles under
 * "obj", which result() unpacks.
 */
package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallLogQuery;
import com.garrebex.voip.android.extension.control.MediaActionReceiver;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.calllog.DeviceContacts;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import app.call.events.CallEvent;
import app.call2.CallCommand;
import app.call2.CallLogEntry;
import app.call2.ContactInfo;
import app.call2.ExtensionService;
import app.call2.ExtensionServiceListener;
import locator.ServiceLocator;

/** The extension service as another app calls it through app.call2's binder classes. */
@RunWith(AppTestRunner.class)
public class ExtensionServiceTest {
	/**
	 * One number is shared by the contact, the call record and the favourite, so each lookup can
	 * find the others by it.
	 */
	private static final String NUMBER = "0312345678";
	private Host host;
	private ExtensionService service;

	@Before
	public void bindFromAnotherApp() {
		host = new Host();
		host.startFromIcon();
		// One-element array, since the anonymous connection can only write to an effectively final
		// local; onServiceConnected fills it.
		IBinder[] bound = new IBinder[1];
		host.app.bindService(new Intent("com.garrebex.voip.android.extension.IExtensionService").setPackage(host.app.getPackageName()),
				new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
						bound[0] = binder;
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
		// The connection callback arrives through the main looper, so without this settle bound[0]
		// would still be null when the proxy first transacts.
		host.settle(2000);
		// another process: every call goes through the proxy and a Parcel
		service = ExtensionService.ServiceStub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Each transaction is handed unchanged to the binder the service's onBind
				// returned.
				return bound[0].transact(code, data, reply, flags);
			}
		});
	}

	@Test
	public void answersContactsCallLogAndFavouritesAndStartsACall() throws Exception {
		DeviceContacts contacts = DeviceContacts.install();
		long alice = contacts.add("Alice", null, NUMBER);
		long phoneId;
		// The favourites row points at a phone row, not at the contact, so Alice's phone id is
		// looked up first.
		try (Cursor phone = host.app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone._ID}, Phone.CONTACT_ID + "=" + alice, null, null)) {
			phone.moveToFirst();
			phoneId = phone.getLong(0);
		}
		CallInfo call = new CallInfo(1);
		call.setNumber(NUMBER);
		call.setDate(System.currentTimeMillis());
		((CallLogQuery) ServiceLocator.get(9)).insertCallRecord(host.app, call);
		// Both keys are needed: phone_id ties the favourite to Alice's phone row and phone_num
		// carries her number.
		ContentValues favourite = new ContentValues();	// as the contact screen's "add to favourites"
		favourite.put("phone_id", phoneId);
		favourite.put("phone_num", NUMBER);
		host.app.getContentResolver().insert(CallLogContract.FavoritesContract.CONTENT_URI, favourite);

		List<ContactInfo> list = result(service.request(CallCommand.GET_CONTACT_LIST.getId(), null));
		assertEquals("Alice", list.get(0).getName());
		assertEquals(List.of(NUMBER), list.get(0).getNumbers());
		List<CallLogEntry> log = result(service.request(CallCommand.GET_CALL_LOG_LIST.getId(), null));
		assertEquals(NUMBER, log.get(0).getNumber());
		Bundle arg = new Bundle();	// the contact of that call
		// The service gets the call log entry itself and finds the contact from it.
		arg.putSerializable("call_log", log.get(0));
		assertEquals("Alice", ((ContactInfo) result(service.request(CallCommand.GET_CONTACT_INFO.getId(), arg))).getName());
		List<ContactInfo> favourites = result(service.request(CallCommand.GET_FAVORITE_LIST.getId(), null));
		assertEquals("Alice", favourites.get(0).getName());

		Bundle start = new Bundle();
		start.putString("number", NUMBER);
		start.putString("name", "Alice");
		service.sendMessage(CallCommand.START_CALL.getId(), start);
		// peekNextStartedActivity leaves the intent queued and no settle has run yet, so the Host
		// has not started the call screen when it is checked.
		Intent screen = shadowOf(host.app).peekNextStartedActivity();
		assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("tel:" + NUMBER, screen.getDataString());
	}

	@Test
	public void callCommandsReachTheCallSideAsUiOperations() throws Exception {
		List<String> heard = new ArrayList<>();
		// The call side records each message as "what:action/phase", so the order and content of
		// the commands can be compared as strings.
		ExtensionServiceListener callSide = new ExtensionServiceListener.ListenerStub() {
			@Override
			public void onMessage(int what, Bundle data) {
				CallEvent event = (CallEvent) data.getSerializable("obj");
				heard.add(what + ":" + event.getAction() + "/" + event.getPhase());
			}

			@Override
			public Bundle onRequest(int what, Bundle data) {
				// Each request gets the same answer: hold is true and "asked" echoes the request
				// code the service passed on.
				Bundle state = new Bundle();
				state.putBoolean("hold", true);
				state.putString("asked", String.valueOf(what));
				return state;
			}
		};
		// Without a listener there is no call side to ask, and the request comes back null.
		assertNull("no call side yet", service.request(CallCommand.GET_CALL_STATE.getId(), null));
		service.setExtensionListener(callSide);
		for (CallCommand command : new CallCommand[] {CallCommand.CANCEL_CALL, CallCommand.ACCEPT_CALL, CallCommand.REJECT_CALL,
				CallCommand.END_CALL, CallCommand.HOLD}) {
			service.sendMessage(command.getId(), null);
		}
		// HOLD asks the hold state first: held, so the toggle releases it (phase 2)
		assertEquals(List.of("401:1/0", "401:2/0", "401:3/0", "401:4/0", "401:8/2"), heard);
		// GET_CALL_STATE reaches onRequest too, and "asked" shows that it arrived as code 10.
		assertEquals("10", service.request(CallCommand.GET_CALL_STATE.getId(), null).getString("asked"));

		// media buttons while a call rings (the remote control screen's start): play accepts, next rejects
		heard.clear();
		Activity remote = host.launch(new Intent(host.app, com.garrebex.voip.android.extension.control.MainActivity.class));
		remote.findViewById(CallbackBridge.Ids.startButton()).performClick();
		host.settle(2000);
		for (int key : new int[] {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT}) {
			// The broadcast is addressed to MediaActionReceiver directly. Settling after each key
			// keeps accept and reject in that order.
			host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(host.app, MediaActionReceiver.class)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			host.settle(2000);
		}
		// Only the two media keys are heard, because the list was cleared after the direct
		// commands.
		assertEquals(List.of("401:2/0", "401:3/0"), heard);
	}

	@Test
	public void anotherAppCancelsTheCallItStarted() throws Exception {
		try (LocalPbx pbx = new LocalPbx(60000)) {
			pbx.configure(host.app);
			// The call cannot start until the app is registered with the local PBX.
			assertTrue("registered", MiscApp.waitFor(host, 30000, () -> ((SpitzApplication) host.app).getNotificationRegisteredState()));
			Bundle start = new Bundle();
			start.putString("number", "4870000");	// the far party lets it ring
			service.sendMessage(CallCommand.START_CALL.getId(), start);
			assertTrue("call screen", MiscApp.waitFor(host, 20000, () -> host.top() instanceof CallActivity));
			Activity screen = host.top();
			// SIP allows a CANCEL only after a provisional response, so the test waits for 180
			// Ringing before cancelling.
			assertTrue("ringing", MiscApp.waitFor(host, 20000, () -> pbx.log("far-uas_noanswer").contains("180 Ringing")));
			service.sendMessage(CallCommand.CANCEL_CALL.getId(), null);
			assertTrue("cancelled", MiscApp.waitFor(host, 20000, () -> pbx.log("far-uas_noanswer").contains("CANCEL sip:")));
			// The screen is taken before the cancel, so this checks that the same call screen
			// closes.
			assertTrue("call screen closed", MiscApp.waitFor(host, 20000, screen::isFinishing));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T result(Bundle bundle) {
		// The class loader must see app.call2's classes, or the Serializable inside the parcelled
		// Bundle cannot be read.
		bundle.setClassLoader(ContactInfo.class.getClassLoader());
		// The Bundle's text becomes the failure message, so a missing "obj" shows what the service
		// sent instead.
		assertTrue(bundle.toString(), bundle.containsKey("obj"));
		return (T) bundle.getSerializable("obj");
	}
}
