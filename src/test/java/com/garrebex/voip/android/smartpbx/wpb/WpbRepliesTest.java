/*
 * Tests how the login, caller-name lookup and call-history upload requesters turn canned replies
 * from a local Replies server into results or error codes. Each test opens a Replies server, and
 * code() gives it the next reply before running one request, so each assertion pairs a reply body
 * with the code the request ends with. pointAt writes the server address and account into the
 * app's default settings, which is how the lookup and upload requesters reach the server; login
 * gets its URL in its params instead. Content type, status and cookie changes made on the server
 * stay in force for the rest of a test, so the order of the assertions matters.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.server.AddHistoryParser;
import com.garrebex.voip.android.smartpbx.server.AddHistoryRequester2;
import com.garrebex.voip.android.smartpbx.server.DirectoryRequester;
import com.garrebex.voip.android.smartpbx.server.LoginRequester;
import com.garrebex.voip.android.smartpbx.server.PhoneBookParser;
import com.garrebex.voip.android.smartpbx.server.WpbException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

import app.calling.CommonUtil;
import config.ConfigKeys;

/** The web phonebook server's replies as the requesters read them: results and error codes. */
@RunWith(AppTestRunner.class)
public class WpbRepliesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The error code the request ends with after the given reply, 0 when it succeeds. */
	private static int code(Replies server, String reply, Callable<?> request) throws Exception {
		// The reply must be set before the call, since the request reads whatever the server
		// answers at that moment.
		server.reply(reply);
		try {
			request.call();
			return 0;
		} catch (WpbException e) {
			// A failed request is told apart only by the numeric code of its WpbException; any
			// other exception fails the test.
			return e.getErrorCode().getCode();
		}
	}

	private void pointAt(Replies server, String service) {
		CommonUtil.setDefaultSettingString(ctx, ConfigKeys.WPB_SERVER_URL, server.address());
		CommonUtil.setDefaultSettingString(ctx, ConfigKeys.WPB_ACCOUNT, "user01");
		CommonUtil.setDefaultSettingString(ctx, ConfigKeys.WPB_USERNAME, "pass01");
		CommonUtil.setDefaultSettingString(ctx, ConfigKeys.WPB_PHONEBOOK_SERVICE, service);
	}

	private static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> params = new HashMap<>();
		// Arguments are read as key, value pairs; an odd count makes keyValues[i + 1] run past the
		// end and throw.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	@Test
	public void loginResults() throws Exception {
		try (Replies server = new Replies()) {
			Callable<?> login = () -> new LoginRequester(ctx, params("url", server.address(), "is_secure", "false",
					"loginId", "user01", "password", "pass01")).execute();
			assertEquals(0, code(server, "<response><result>OK</result></response>", login));
			// The first logged request is the successful login: its path, then the form parameters
			// it sent.
			assertEquals("/api/login.do loginId=user01&password=pass01", server.requests.get(0));
			assertEquals(9064, code(server, "<response><result>NG</result></response>", login));
			assertEquals(9062, code(server, "<error><message>bad</message></error>", login));
			assertEquals(9063, code(server, "<response></response>", login));
			assertEquals(9025, code(server, "", login));
			// The type change lasts for the remaining requests, so the status test below also runs
			// with an HTML reply; with both set, 9031 is the code reported.
			server.type = "text/html";
			assertEquals(9061, code(server, "<html/>", login));
			server.status = 500;
			assertEquals(9031, code(server, "<html/>", login));
		}
	}

	@Test
	public void callerNameResults() throws Exception {
		try (Replies server = new Replies()) {
			pointAt(server, "WebD");
			Callable<PhoneBookParser.PhoneBookContent> lookup = () -> (PhoneBookParser.PhoneBookContent)
					new DirectoryRequester(ctx, params("phoneNumber", "0312345678")).execute();
			String found = "<response><entity> <name>Taro</name><image>/img/t.png</image> </entity></response>";
			assertEquals(0, code(server, found, lookup));
			// The lookup is run again with the same reply to read the name the parser took from
			// the entity.
			assertEquals("Taro", lookup.call().getName());
			assertEquals("/api/getDirectory.do phoneNumber=0312345678", server.requests.get(0));
			assertEquals(9065, code(server, "<notLogin>true</notLogin>", lookup));
			assertEquals(9067, code(server, "<response><entity></entity></response>", lookup));
			assertEquals(9069, code(server, "<response><entity> <name>Taro</name><image></image> </entity></response>", lookup));
			server.cookie = false;
			// With the cookie off, the same reply that succeeded above now fails.
			assertEquals(9041, code(server, found, lookup));

			// The Spbx API (Renrakutorerukun) asks for no cookie, on its own path.
			pointAt(server, "Renrakutorerukun");
			assertEquals(0, code(server, found, lookup));
			// Earlier requests fill the log, so the last entry is the one just sent.
			assertTrue(server.requests.get(server.requests.size() - 1).startsWith("/api/spbx/v1/called/search "));
		}
	}

	@Test
	public void uploadResults() throws Exception {
		try (Replies server = new Replies()) {
			pointAt(server, "WebD");
			Callable<AddHistoryParser.ParsedResponse> upload = () -> (AddHistoryParser.ParsedResponse)
					new AddHistoryRequester2(ctx, params("json", "{\"data\":[]}")).execute();
			String results = "<response><records><record id=\"0\" result=\"OK\"/><record id=\"1\" result=\"NG\"/></records></response>";
			assertEquals(0, code(server, results, upload));
			assertEquals("[0 OK, 1 NG]", describe(upload.call()));
			assertEquals(9074, code(server, "<notLogin>true</notLogin>", upload));
			assertEquals(9072, code(server, "<response><records></records></response>", upload));
			// A reply with no response element gives 9071.
			assertEquals(9071, code(server, "<result>OK</result>", upload));
			server.cookie = false;
			assertEquals(9041, code(server, results, upload));
		}
	}

	private static String describe(AddHistoryParser.ParsedResponse response) {
		java.util.List<String> records = new java.util.ArrayList<>();
		for (AddHistoryParser.HistoryRecord record : response.getRecords()) {
			records.add(record.getId() + (record.isOk() ? " OK" : " NG"));
		}
		// Sorting makes the text independent of the order getRecords returns the records in, e.g.
		// "[0 OK, 1 NG]".
		java.util.Collections.sort(records);
		return records.toString();
	}
}
