/*
 * Runs a full incoming call against a LocalPbx and the web phonebook server, then follows its
 * record to the call log page. After login the app is pointed at the PBX and the test waits for
 * registration. The PBX then calls the number, and the call screen must show the phonebook's name
 * and the served photo both while ringing and while talking. Once the far party ends the call, the
 * test waits for the server's history file, checks the uploaded number and duration, and finds the
 * same duration on the history page loaded through HistoryPageTest's WebView shadow. The waits use
 * during, so the call flow's timers advance with real time.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altaria.android.ims.call.client.CallActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.service.SpbxCallService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs: a real call shows the web phonebook's caller name and photo, and is uploaded when it ends. */
@RunWith(AppTestRunner.class)
@Config(shadows = HistoryPageTest.PageLoadingWebView.class)
public class PhonebookCallTest {
	@Test
	public void incomingCallShowsThePhonebookNameAndIsUploadedWhenItEnds() throws Exception {
		try (WpbServer server = new WpbServer(); LocalPbx pbx = new LocalPbx(4000)) {
			WpbApp app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());
			app.backToMain();
			pbx.configure(app.host.app);
			// during is used rather than until because registration and the call need the main
			// looper's clock to move.
			app.during("registered at the PBX", 20000, () -> registered(pbx));

			byte[] png = Files.readAllBytes(Paths.get("stubs/servers/data/wpb-photo.png"));
			// Decoded from the file the server serves, so it can be compared pixel for pixel with
			// what the screen shows.
			Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);	// the phonebook's photo of the caller
			pbx.call("uac", "0312345678");
			// The app is in front: its call screen rings with the phonebook's name and photo.
			app.during("name and photo on the ringing screen", 20000, () -> shown(app, R.id.sp52)
					&& "Taro Yamada".equals(text(app, R.id.sp50_wpb_name)) && shows(app, served));
			// Accepting switches the call screen to the talking layout, sp53, awaited next.
			app.host.top().findViewById(R.id.sp52_btn_accept).performClick();
			app.during("talking", 10000, () -> shown(app, R.id.sp53));
			assertEquals("Taro Yamada", text(app, R.id.sp50_wpb_name));
			assertTrue("photo while talking", shows(app, served));
			app.during("call ended by the far party", 20000, () -> !(app.host.top() instanceof CallActivity)
					&& app.host.service(SpbxCallService.class) == null);

			// The call's record goes to the server by itself, and the call log tab lists it by name.
			app.during("call record uploaded", 20000, () -> new File(server.stateDir, "wpb-history.jsonl").length() > 0);
			JSONObject record = new JSONObject(server.history().get(0));
			assertEquals("0312345678", record.getString("phoneNumber"));
			int seconds = record.getInt("duration");
			// The talk time depends on when the far party hangs up, so only a range of 1 to 4 s is
			// checked.
			assertTrue("duration " + seconds, seconds >= 1 && seconds <= 4);
			app.backToMain();
			app.tab("Calllog");
			app.during("history page", 20000, () -> HistoryPageTest.PageLoadingWebView.page.contains("Taro Yamada"));
			// The page must show the same number of seconds that was uploaded.
			assertTrue(HistoryPageTest.PageLoadingWebView.page.contains(seconds + " s"));
		}
	}

	private static boolean registered(LocalPbx pbx) {
		try {
			// Any exception counts as not registered, so the polling goes on.
			return !pbx.contacts().isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean shown(WpbApp app, int id) {
		// Outside the call screen the view counts as not shown.
		View view = app.host.top() instanceof CallActivity ? app.host.top().findViewById(id) : null;
		return view != null && view.isShown();
	}

	private static String text(WpbApp app, int id) {
		// Returns null when the view is not shown, so the equals checks above simply stay false.
		return shown(app, id) ? ((TextView) app.host.top().findViewById(id)).getText().toString() : null;
	}

	/** Whether the call screen shows the photo (not the placeholder). */
	private static boolean shows(WpbApp app, Bitmap photo) {
		Drawable shown = shown(app, R.id.photo_image) ? ((ImageView) app.host.top().findViewById(R.id.photo_image)).getDrawable() : null;
		// False when there is no drawable or a non-bitmap placeholder; sameAs compares size,
		// configuration and pixels.
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().sameAs(photo);
	}
}
