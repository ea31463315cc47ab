/*
 * Builds a simple about screen in code rather than from a layout: a vertical black LinearLayout
 * holding a message, then two label and link pairs whose link text is parsed from HTML string
 * resources. The link views get LinkMovementMethod so tapping an anchor opens its URL. Each link
 * view also has a touch listener that runs the view's normal touch handling but logs, rather than
 * propagates, any error from launching a browser.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.BaseActivity;

import app.log2.Logger;

public class About0035Activity extends BaseActivity {
	private void setHtmlText(final TextView view, final String htmlText) {
		view.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One LayoutParams instance is shared by all five views: full width, with height wrapping
		// the text.
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final LinearLayout ll;
		{
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundColor(Color.BLACK);
		}

		final TextView tvMessage;
		{
			tvMessage = new TextView(this);
			tvMessage.setLayoutParams(params);
			tvMessage.setText(getString(R.string.com0301_about_message));
		}

		final TextView tvWModeOfficialLabel;
		{
			tvWModeOfficialLabel = new TextView(this);
			tvWModeOfficialLabel.setLayoutParams(params);
			tvWModeOfficialLabel.setText(getString(R.string.com0301_about_wmode_official));
		}

		final TextView tvWModeOfficialUrl;
		{
			tvWModeOfficialUrl = new TextView(this);
			tvWModeOfficialUrl.setLayoutParams(params);
			// Without this movement method the anchors parsed from the HTML are shown but do not
			// react to taps.
			tvWModeOfficialUrl.setMovementMethod(LinkMovementMethod.getInstance());
			setHtmlText(tvWModeOfficialUrl, getString(R.string.com0301_about_wmode_url));
			tvWModeOfficialUrl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					try {
						// The view's own onTouchEvent hands the event to LinkMovementMethod, which
						// opens the link on release; that is where a failed browser launch would
						// throw.
						return v.onTouchEvent(event);
					} catch (final Throwable e) {
						// catch all exceptions about failed to launch web browser.
						Logger.error("About0035Activity", "failed to start web browser. ", e);
					}
					// After a failure the event is still reported as handled.
					return true;
				}
			});
		}

		final TextView tv0035OfficialLabel;
		{
			tv0035OfficialLabel = new TextView(this);
			tv0035OfficialLabel.setLayoutParams(params);
			tv0035OfficialLabel.setText(getString(R.string.com0301_about_0035_official));
		}

		final TextView tv0035OfficialUrl;
		{
			tv0035OfficialUrl = new TextView(this);
			tv0035OfficialUrl.setLayoutParams(params);
			tv0035OfficialUrl.setMovementMethod(LinkMovementMethod.getInstance());
			setHtmlText(tv0035OfficialUrl, getString(R.string.com0301_about_0035_url));
			tv0035OfficialUrl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					try {
						return v.onTouchEvent(event);
					} catch (final Throwable e) {
						// catch all exceptions about failed to launch web browser.
						Logger.error("About0035Activity", "failed to start web browser. ", e);
					}
					return true;
				}
			});
		}

		// The order of these calls fixes the top-to-bottom order on screen.
		ll.addView(tvMessage);
		ll.addView(tvWModeOfficialLabel);
		ll.addView(tvWModeOfficialUrl);
		ll.addView(tv0035OfficialLabel);
		ll.addView(tv0035OfficialUrl);

		setContentView(ll);
	}
}
