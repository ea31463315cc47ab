/*
 * Tests the web pages that the main tabs show when the web phonebook is on. The PageLoadingWebView
 * shadow turns WebView.postUrl into a real HTTP POST. It keeps the URL with its form body in
 * posted and the answer in page, so a test can wait for text to appear in page. The first test
 * uploads two calls and reads the received and dialed history pages; the second checks the intent
 * that the Contacts tab's personal directory entry starts. PhonebookCallTest uses the same shadow
 * and its fields.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job: the call log tab shows the web phonebook's history page when the web phonebook is on. */
@RunWith(AppTestRunner.class)
@Config(shadows = HistoryPageTest.PageLoadingWebView.class)
public class HistoryPageTest {
	/** The host's browser engine: a page posted to a WebView is fetched over HTTP. */
	@Implements(WebView.class)
	public static class PageLoadingWebView extends ShadowWebView {
		/**
		 * Static, so tests read the latest page without holding the shadow; empty until the first
		 * post.
		 */
		static volatile String page = "";
		static volatile String posted = "";

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// The form body is joined with "?", so one string shows both the URL and its
			// parameters.
			posted = url + "?" + new String(postData, StandardCharsets.UTF_8);
			try {
				HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = http.getOutputStream()) {
					out.write(postData);
				}
				// Answers of 400 and above are read from the error stream, so page holds the
				// server's error body.
				try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					in.transferTo(body);
					page = body.toString(StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				// A failed connection leaves its exception text in page, which none of the awaited
				// texts will match.
				page = "load failed: " + e;
			}
		}
	}

	@Test
	public void callLogTabShowsTheServersHistoryPage() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());
			app.backToMain();
			Context ctx = app.host.app;
			CallLogUploadTest.recordCall(ctx, 1, "0312345678", 42000);	// incoming
			CallLogUploadTest.recordCall(ctx, 2, "09011112222", 5000);	// outgoing

			app.tab("Calllog");
			// The received calls' page, once the upload is through.
			app.until("history page", 20000, () -> PageLoadingWebView.page.contains("Taro Yamada"));
			assertTrue(PageLoadingWebView.posted, PageLoadingWebView.posted.startsWith(
					"http://" + server.address() + "/050pfB/listHistory.do?type=from&loginId=user01&password=pass01"));
			// The 42000 ms call is shown as 42 s.
			assertTrue(PageLoadingWebView.page.contains("42 s"));

			RadioButton dialed = app.main.findViewById(R.id.sp31_btn_calllog_dialed);
			dialed.performClick();
			app.until("dialed calls page", 20000, () -> PageLoadingWebView.page.contains("山田 花子"));
			// Splitting on "<td>" gives one piece more than there are cells, and integer division
			// by 4 counts groups of four cells: 4 cells give 5 pieces and 5 / 4 = 1, while 8 cells
			// give 9 / 4 = 2.
			assertEquals(1, PageLoadingWebView.page.split("<td>").length / 4);
		}
	}

	@Test
	public void contactsTabShowsTheWebDirectories() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());
			app.backToMain();

			app.tab("Contacts");
			android.view.View personal = app.main.findViewById(R.id.sp11_wpb_personal);
			assertTrue("web directory list shown", personal != null && personal.isShown());
			personal.performClick();
			app.host.settle(2000);
			// The most recent intent the app sent to another app.
			android.content.Intent opened = app.host.otherApps.get(app.host.otherApps.size() - 1);
			assertEquals(app.main.getString(R.string.defval_wpb_uri_base) + app.main.getString(R.string.defval_wpb_type_personal),
					String.valueOf(opened.getData()));
		}
	}
}
