/*
 * Builds a Spanned whose whole text is the link-label string. A URLSpan subclass covers it,
 * pointing at the URL from string resources. Clicking the span opens that URL with an ACTION_VIEW
 * intent started from the clicked view's context.
 */
package com.garrebex.voip.android.smartpbx.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.garrebex.voip.android.smartpbx.R;

public class NwMonitorUrlSpanBuilder
{
    private static class NwMonitorUrlSpan extends URLSpan
    {
        public NwMonitorUrlSpan(String url) { super(url); }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            // A null or empty URL is ignored instead of firing an intent with no data.
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                widget.getContext().startActivity(intent);
            }
        }

    }

    public static Spanned build(Context context)
    {
        String staticUrl = context.getString(R.string.defval_monitor_introduction_url);
        String label1 = context.getString(R.string.monitor_introduction_link);

        SpannableStringBuilder ssb = new SpannableStringBuilder(label1);
        // With EXCLUSIVE_INCLUSIVE, text inserted at the end joins the link while text inserted at
        // the start does not.
        ssb.setSpan(new NwMonitorUrlSpan(staticUrl), 0, label1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }


}
