/*
 * Tests the caller lookup of CallerInfoFetcher against the web phonebook server. Lookup starts a
 * fetcher for a number with itself as the listener, records each step result as "done n" or
 * "failed n", and holds the test until the lookup ends. The first test expects both steps to
 * succeed, giving a name and a photo. The second runs through an unknown number, rejected
 * credentials and a socket server that resets every connection, checking the error code each time.
 * readRequest lets that socket server consume a whole request before it resets.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altaria.android.ims.call.provider.CallInfo;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.server.CallerInfoFetcher;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.garrebex.voip.android.smartpbx.server.WpbException;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.calling.CommonUtil;
import config.ConfigKeys;

/** Job: the caller's name and photo of a call are looked up on the web phonebook. */
@RunWith(AppTestRunner.class)
public class CallerInfoTest {
	/** A lookup as the call screen starts one (CallController.createStream(ch, callInfo, true).start()). */
	static final class Lookup implements CallerInfoFetcher.CallerInfoListener {
		/**
		 * A copy-on-write list, so the listener can add steps while the test's polling reads them.
		 */
		final List<String> steps = new CopyOnWriteArrayList<>();
		final CallerInfoFetcher fetcher;

		Lookup(WpbApp app, String number) {
			CallInfo call = new CallInfo(1);
			call.setNumber(number);
			fetcher = new CallerInfoFetcher(app.host.app, call, this, true);
			fetcher.start();
			// A lookup ends either with step 1 done or with step 0 failed, the two endings these
			// tests produce.
			app.until("lookup of " + number, 20000, () -> steps.contains("done 1") || steps.contains("failed 0"));
		}

		@Override
		public void onStepCompleted(CallerInfoFetcher f, int step) {
			steps.add("done " + step);
		}

		@Override
		public void onStepFailed(CallerInfoFetcher f, int step) {
			steps.add("failed " + step);
		}
	}

	@Test
	public void looksUpNameAndPhoto() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());

			Lookup lookup = new Lookup(app, "0312345678");
			// Both steps completed, in order, with no failure between them.
			assertEquals("[done 0, done 1]", lookup.steps.toString());
			assertEquals("Taro Yamada", lookup.fetcher.getName());
			assertNotNull(lookup.fetcher.getPhoto());
			assertTrue(server.log().contains("GET /img/wpb-photo.png"));
		}
	}

	@Test
	public void failuresEndTheLookupAndConnectionErrorsAreRetried() throws Exception {
		// Port 0 binds any free local port.
		try (WpbServer server = new WpbServer(); ServerSocket resetting = new ServerSocket(0)) {
			WpbApp app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());
			Context ctx = app.host.app;

			// A number the phonebook does not hold: the server answers an empty entity.
			Lookup unknown = new Lookup(app, "0399999999");
			assertEquals("[failed 0]", unknown.steps.toString());
			assertEquals(9067, unknown.fetcher.getErrorCode());

			// The password was changed on the server: it answers notLogin.
			server.setPassword("user01", "changed");
			Lookup notLoggedIn = new Lookup(app, "0312345678");
			assertEquals("[failed 0]", notLoggedIn.steps.toString());
			assertEquals(9065, notLoggedIn.fetcher.getErrorCode());
			assertEquals(WpbUtil.getCallLogErrorMessage(ctx, WpbException.ErrorCode.EC9065, false), notLoggedIn.fetcher.getErrorMessage());

			// A server that resets the connection after each request: the lookup is retried (retry
			// count 1), then fails.
			AtomicInteger requests = new AtomicInteger();
			Thread acceptor = new Thread(() -> {
				try {
					// Loops until accept throws, which happens when the try-with-resources above
					// closes the listening socket at the end of the test.
					while (true) {
						try (Socket s = resetting.accept()) {
							readRequest(s.getInputStream());
							requests.incrementAndGet();
							// SO_LINGER on with a timeout of 0 makes the close at the end of this
							// try abort the connection with a reset instead of closing it
							// normally.
							s.setSoLinger(true, 0);
						}
					}
				} catch (java.io.IOException closed) {
					// test over
				}
			});
			// A daemon thread does not keep the JVM alive while the loop is still waiting.
			acceptor.setDaemon(true);
			acceptor.start();
			CommonUtil.setDefaultSettingString(ctx, ConfigKeys.WPB_SERVER_URL, "127.0.0.1:" + resetting.getLocalPort());
			Lookup reset = new Lookup(app, "0312345678");
			assertEquals("[failed 0]", reset.steps.toString());
			assertEquals(9014, reset.fetcher.getErrorCode());
			// Two requests means the first attempt plus its single retry.
			assertEquals(2, requests.get());
		}
	}

	/** Reads one HTTP request (head and Content-Length body). */
	static void readRequest(java.io.InputStream in) throws java.io.IOException {
		// Reads one byte at a time until the blank line after the headers; each byte is taken as
		// one char, which is enough for ASCII headers.
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				// The stream ended before the headers did, so there is nothing more to read.
				return;
			}
			head.append((char) c);
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
		// Skips as many body bytes as Content-Length gives, with the header matched regardless of
		// case. For "Content-Length: 12" it reads 12 bytes, stopping early at the end of the
		// stream, and with no header it reads none.
		for (int n = m.find() ? Integer.parseInt(m.group(1)) : 0; n > 0 && in.read() >= 0; n--) {
			// body
		}
	}
}
