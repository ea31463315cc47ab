/*
 * A WebView that loads a bundled error page from the app's assets as soon as it is constructed. It
 * picks the Japanese page only when the default locale equals Locale.JAPAN, and the English page
 * otherwise.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Locale;

public class WebErrorView extends WebView {

    public WebErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadErrorPage(context);
    }

    public WebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadErrorPage(context);
    }

    private void loadErrorPage(Context context) {
        // Locale.JAPAN is ja_JP, so a plain "ja" locale or another region gets the English page.
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            super.loadUrl("file:///android_asset/error_jp.html");
        } else {
            super.loadUrl("file:///android_asset/error_en.html");
        }
    }
}
