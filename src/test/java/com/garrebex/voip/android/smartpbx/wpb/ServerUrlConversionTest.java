/*
 * Checks WpbUtil.convertPhonebookServerUrl against conversion tables supplied by withTable. The
 * test table holds malformed entries, a plain mapping, a second mapping that would chain from the
 * first one's result, and a later duplicate of the first key. Together they show that only the
 * first exact match applies, and only once.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Rule: server URLs are rewritten by the "from,to" table R.array.wpb_settings_url_convert_list. */
@RunWith(AppTestRunner.class)
public class ServerUrlConversionTest {
	/** The app's context with the given conversion table in place of the shipped (empty) one. */
	private static Context withTable(String... table) {
		Context app = RuntimeEnvironment.getApplication();
		// The Resources constructor used here is deprecated but still builds resources from the
		// app's assets.
		@SuppressWarnings("deprecation")
		Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				// Only the conversion table is replaced; every other array comes from the real
				// resources.
				return id == R.array.wpb_settings_url_convert_list ? table : super.getStringArray(id);
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void firstExactEntryWinsWithoutChaining() {
		Context ctx = withTable("", "no-comma", ",empty-from", "old.example:80,new.example:80",
				"new.example:80,newer.example:80", "old.example:80,other.example:80");
		// old.example:80 maps to new.example:80 and stops there, neither chaining on to
		// newer.example:80 nor using the later other.example:80 entry.
		assertEquals("new.example:80", WpbUtil.convertPhonebookServerUrl(ctx, "old.example:80"));
		// A different port is not an exact match, so the URL stays as it is.
		assertEquals("old.example:8080", WpbUtil.convertPhonebookServerUrl(ctx, "old.example:8080"));
		assertEquals("", WpbUtil.convertPhonebookServerUrl(ctx, ""));
		// With an empty table the input comes back unchanged.
		assertEquals("x", WpbUtil.convertPhonebookServerUrl(withTable(), "x"));
	}
}
