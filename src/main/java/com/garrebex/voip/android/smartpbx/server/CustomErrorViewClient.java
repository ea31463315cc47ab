/*
 * Switches a page between a content WebView and an error WebView according to load events. Any
 * error callback, whether from either onReceivedError overload or an SSL error, hides the content,
 * shows the error view and sets errorShown. onPageFinished shows the content again only when
 * errorShown is clear. onPageStarted remembers the URL, and a later onLoadResource for that same
 * URL clears errorShown, so a successful reload can restore the content view.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log2.Logger;

public class CustomErrorViewClient extends WebViewClient {

    /**
     * The two views are shown opposite each other and must be non-null before any callback runs.
     */
    WebView contentView;
    WebView errorView;
    String lastUrl;
    /**
     * Set by showErrorView and cleared only when a resource matching lastUrl loads.
     */
    boolean errorShown;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Logger.w("CustomErrorViewClient", "onReceivedError:" + errorCode + " " + description);

        // Any reported error, whatever its code or failing URL, switches to the error view.
        showErrorView();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.w("CustomErrorViewClient",
                "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());

        // The failing request is not examined; any error reported here switches views.
        showErrorView();
    }

    public CustomErrorViewClient(WebView contentView, WebView errorView) {
        super();

        this.contentView = contentView;
        this.errorView = errorView;
    }

    public void showErrorView() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        errorShown = true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        Logger.d("CustomErrorViewClient", "onLoadResource:" + url);

        // For example, after an error on page U, a reload starts U again, onLoadResource reports U
        // and clears the flag, and onPageFinished then shows the content.
        if (url.equals(lastUrl)) {
            errorShown = false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Logger.d("CustomErrorViewClient", "onPageFinished:" + url);

        // If an error arrived during this load, the error view stays up.
        if (!errorShown) {
            contentView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Logger.d("CustomErrorViewClient", "onPageStarted:" + url);

        // Stored so onLoadResource can tell when the started page itself loads.
        lastUrl = url;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base implementation decides how the SSL error is handled; this override only logs it
        // and shows the error view.
        super.onReceivedSslError(view, handler, error);

        Logger.w("CustomErrorViewClient", "onReceivedSslError:" + error.getPrimaryError());

        showErrorView();
    }
}
