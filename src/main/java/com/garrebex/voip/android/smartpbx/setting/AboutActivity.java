/*
 * Fills the layout-based about screen: the version name from the package info, an alternative
 * title while a call is active, an optional subtitle when AppFlags.ENABLED is set, and two links.
 * The first link is a URLSpan laid over a label string. The second is an HTML anchor built around
 * a privacy policy URL that is read from resources, decrypted through SettingsStore and accepted
 * only with an http or https scheme. Every link view wraps its touch handling so a browser launch
 * error is logged instead of propagated.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrebex.voip.android.smartpbx.util.ServiceCodeManager;
import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.settings.SettingsStore;

import app.call.resources.AppFlags;
import app.log2.Logger;
import app.log2.SdkCompat;

public class AboutActivity extends BaseActivity {
	private void setHtmlText(final TextView view, final StringBuilder sb) {
		view.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, since every findViewById below reads from it.
		setContentView(CallbackBridge.LayoutIds.about());

		if (ComApplication.isCallActive()) {
			((TextView) findViewById(CallbackBridge.ViewIds.title())).setText(CallbackBridge.StringIds.alternativeTitle());
		}

		try {
			// Flag 0 asks for no extra package data; only versionName is read.
			final PackageInfo pack = SdkCompat.getPackageInfo(getPackageManager(), getPackageName(), 0);
			final String ver = pack.versionName;

			((TextView) findViewById(CallbackBridge.ViewIds.version())).setText(ver);
		} catch (final PackageManager.NameNotFoundException e) {
			// On failure the version view keeps whatever text the layout gives it.
			Logger.error("AboutActivity", "failed to get version name", e);
		}

		if (AppFlags.ENABLED) {
			final String subtitle = ServiceCodeManager.getInstance().getSubtitle();
			if (!TextUtils.isEmpty(subtitle)) {
				((TextView) findViewById(CallbackBridge.ViewIds.subtitle())).setText(subtitle);
			}
		}
		{
			final SpannableString text = new SpannableString(getString(CallbackBridge.StringIds.linkLabel()));
			// The span runs from 0 to the label length, so a tap anywhere on the label opens the
			// URL.
			text.setSpan(new URLSpan(getString(CallbackBridge.StringIds.linkUrl())), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			final TextView view = (TextView) findViewById(CallbackBridge.ViewIds.link());
			view.setText(text);
			view.setMovementMethod(LinkMovementMethod.getInstance());

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					try {
						return v.onTouchEvent(event);
					} catch (final Throwable e) {
						// catch all exceptions about failed to launch web browser.
						Logger.error("AboutActivity", "failed to start web browser. ", e);
					}
					return true;
				}
			});
		}
		{
			final TextView view = (TextView) findViewById(CallbackBridge.ViewIds.privacyPolicy());

			// The resource holds the URL in encrypted form, and it is decrypted before any check.
			String privacyPolicyUrl = SettingsStore.decryptFieldValue(getString(CallbackBridge.StringIds.privacyPolicyUrl()));

			if (TextUtils.isEmpty(privacyPolicyUrl)) {
				Logger.warn("AboutActivity", "privacy policy url is empty. url=\"" + privacyPolicyUrl + "\"");
				privacyPolicyUrl = "";
			} else {
				privacyPolicyUrl = privacyPolicyUrl.trim();
				if (!privacyPolicyUrl.startsWith("http://") && !privacyPolicyUrl.startsWith("https://")) {
					Logger.warn("AboutActivity", "privacy policy url is invalid. url=" + privacyPolicyUrl);
					privacyPolicyUrl = "";
				}
			}

			final StringBuilder sb = new StringBuilder();
			// Produces markup of the form <a href="URL">label</a>, which setHtmlText parses into a
			// clickable span.
			sb.append("<a href=").append('"').append(privacyPolicyUrl).append('"').append('>').append(getString(CallbackBridge.StringIds.privacyPolicyLabel()))
					.append("</a>");

			view.setMovementMethod(LinkMovementMethod.getInstance());
			setHtmlText(view, sb);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					try {
						return v.onTouchEvent(event);
					} catch (final Throwable e) {
						// catch all exceptions about failed to launch web browser.
						Logger.error("AboutActivity", "failed to start web browser. ", e);
					}
					return true;
				}
			});
		}
	}
}
