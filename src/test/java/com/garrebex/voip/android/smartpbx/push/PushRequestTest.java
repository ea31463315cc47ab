/*
 * Drives PushCallSettingTask directly against a PushRig.Scripted server and checks both the JSON
 * body the task posts and the result it reports for each kind of reply. Replies are queued on the
 * server before each send and consumed in order. A successful "on" therefore needs two queued
 * replies, register then get, and a request with nothing queued is answered with 404. send runs
 * the task and waits for its callback, text turns a string id into the expected wording, and
 * decrypt undoes the sipinfo encoding so the credentials can be compared.
 */
package com.garrebex.voip.android.smartpbx.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.garrebex.voip.android.client.push.call.PushCallSettingTask;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.calling.CommonUtil;
import app.ssl.BaseHttpException;
import config.ConfigKeys;
import registration.RegistrationIdStore;

/**
 * The push server's request (fields, sipinfo encoding) and the checks of its reply (HTTP status,
 * content length, content type, code, regstatus), as the push setting task meets them.
 */
@RunWith(AppTestRunner.class)
public class PushRequestTest {
	private static final String OK = "ok";

	@Test
	public void requestFieldsAndReplyChecks() throws Exception {
		Host host = new Host();
		PushRig.start(host);
		PushRig.account(host.app);
		// The stored token is what the task sends as pushid.
		RegistrationIdStore.storeRegistrationId(host.app, "token-A");
		try (PushRig.Scripted server = new PushRig.Scripted()) {
			CommonUtil.setDefaultSettingString(host.app, ConfigKeys.PUSH_CALL_SERVER, server.address());

			// register, then get confirms the flag: the request carries all fields, sipinfo encrypted
			assertEquals(OK, send(host, server.json("register", 200, "nothing").json("get", 200, "on")));
			// The server is new, so bodies 0 and 1 are this send's register and get.
			JSONObject register = new JSONObject(server.bodies.get(0));
			assertEquals("register", register.getString("method"));
			assertEquals("get", new JSONObject(server.bodies.get(1)).getString("method"));
			assertEquals("token-A", register.getString("pushid"));
			assertEquals("on", register.getString("pushflag"));
			assertEquals(PushRig.PCSCF, register.getString("fqdn"));
			assertEquals(PushCallUtils.getUuid(host.app), register.getString("uuid"));
			// These three fields are only checked for being non-empty; the field name is the
			// assertion message.
			for (String field : new String[] {"osid", "aplid", "ifver"}) {
				assertEquals(field, false, register.getString(field).isEmpty());
			}
			// The decrypted sipinfo is SIP id, password and own number joined by commas.
			assertEquals(PushRig.SIP_ID + "," + PushRig.SIP_PW + "," + PushRig.TEL_NO, decrypt(host.app, register.getString("sipinfo")));

			// HTTP errors
			assertEquals(String.format(text(host, StringIds.errorServiceUnavailable()), 503),
					send(host, server.then(503, "text/plain", "busy", false)));
			// Unlike the 503 message, which takes the status through String.format, the 400
			// message is used as is.
			assertEquals(text(host, StringIds.errorBadRequest()), send(host, server.then(400, "text/plain", "bad", false)));
			// a reply without a length (chunked) is refused; one without a content type is read
			String nothing = "{\"method\":\"register\",\"code\":200,\"regstatus\":\"nothing\"}";
			// Chunked means sendResponseHeaders gets length 0, so the reply carries no
			// Content-Length, and the task reports errorApp although the body is valid.
			assertEquals(text(host, StringIds.errorApp()), send(host, server.then(200, "application/json", nothing, true)));
			assertEquals(OK, send(host, server.then(200, null, nothing, false).json("get", 200, "on")));
			// code and regstatus of the reply
			assertEquals(text(host, StringIds.errorInternalServer()), send(host, server.json("register", 500, "nothing")));
			// A reply without regstatus is reported as errorApp.
			assertEquals(text(host, StringIds.errorApp()),
					send(host, server.then(200, "application/json", "{\"method\":\"register\",\"code\":200}", false)));
			// A "proceeding" register status ends the task with the statusProceeding message.
			assertEquals(text(host, StringIds.statusProceeding()), send(host, server.json("register", 200, "proceeding")));
			assertEquals(text(host, StringIds.statusOff()), send(host, server.json("register", 200, "nothing").json("get", 200, "off")));
		}
		// no server there
		try (PushRig.Scripted gone = new PushRig.Scripted()) {
			// The server is closed as soon as its address is stored, so the port points at nothing
			// and the connection fails with errorSocket.
			CommonUtil.setDefaultSettingString(host.app, ConfigKeys.PUSH_CALL_SERVER, gone.address());
		}
		assertEquals(text(host, StringIds.errorSocket()), send(host, null));
	}

	/** Runs the push setting task for "on"; "ok" or the error message it reports. */
	private static String send(Host host, PushRig.Scripted server) {
		// A one-slot array lets the callback, run from the task, hand its result back.
		String[] result = new String[1];
		PushCallSettingTask task = new PushCallSettingTask(host.app, new Bundle());
		task.setCallback(new PushCallSettingTask.Callback() {
			@Override
			public void onSuccess() {
				result[0] = OK;
			}

			@Override
			public void onError(BaseHttpException e) {
				result[0] = PushCallUtils.getErrorMessage(host.app, e);
			}
		});
		task.execute("on");
		// If the wait times out, result[0] stays null and the caller's assertEquals fails.
		PushRig.await(host, 10000, () -> result[0] != null);
		return result[0];
	}

	private static String text(Host host, int id) {
		return host.app.getString(id);
	}

	/** The push protocol's sipinfo: AES/CBC with the app's key and IV, Base64. */
	static String decrypt(Context context, String sipinfo) throws Exception {
		// PKCS5 padding; the key and IV come from app string resources as UTF-8 bytes, so the
		// key's byte length decides the AES key size.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(context.getString(StringIds.encryptionKey()).getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(context.getString(StringIds.encryptionIv()).getBytes(StandardCharsets.UTF_8)));
		// Base64.DEFAULT accepts the line breaks that Base64 encoding may add.
		return new String(cipher.doFinal(Base64.decode(sipinfo, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
