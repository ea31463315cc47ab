/*
 * A WebView that shows the server's call-history page by POSTing form parameters to a fixed path
 * on the phonebook server. Both constructors first apply the JavaScript, zoom, no-cache and
 * multi-window settings. loadHistory builds the URL from the HTTPS flag and the server setting,
 * form-encodes the caller's map, and hands both to postUrl.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ListHistoryWebView extends WebView {

    public ListHistoryWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    public ListHistoryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private byte[] encodeParams(Map<String, String> param) {
        List<NameValuePair> params = buildParams(param);
        String queryString = URLEncodedUtils.format(params, HTTP.UTF_8);
        // Form encoding leaves only ASCII characters, so the default charset of getBytes gives the
        // same bytes as UTF-8.
        return queryString.getBytes();
    }

    /**
     * Initializes WebView settings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        initHooks();

        WebSettings settings = getSettings();
        // LOAD_NO_CACHE makes each load fetch the history page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // The SuppressLint annotation on this method covers turning JavaScript on.
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void initHooks() {
    }

    /**
     * param must not be null, because buildParams calls get on it.
     */
    public void loadHistory(Map<String, String> param) {
        String url = getRequestUri();
        byte[] postData = encodeParams(param);
        postUrl(url, postData);
    }

    protected List<NameValuePair> buildParams(Map<String, String> param) {
        // Fields go out in the order type, limit, offset, loginId, password. limit and offset are
        // left out when absent; the others are always added. For example {type=all, loginId=a,
        // password=b} encodes to type=all&loginId=a&password=b.
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("type", param.get("type")));
        if (param.get("limit") != null) {
            params.add(new BasicNameValuePair("limit", param.get("limit")));
        }
        if (param.get("offset") != null) {
            params.add(new BasicNameValuePair("offset", param.get("offset")));
        }
        params.add(new BasicNameValuePair("loginId", param.get("loginId")));
        params.add(new BasicNameValuePair("password", param.get("password")));
        return params;
    }

    protected boolean isHttps() {
        return WpbUtil.isWpbFeatureEnabled(getContext());
    }

    protected String getRequestUri() {
        StringBuilder sb = new StringBuilder();
        sb.append(isHttps() ? "https://" : "http://");
        sb.append(WpbUtil.getPhonebookServerUrl(getContext()));
        // A slash is added only when missing, so both a server value with and one without a
        // trailing slash give exactly one before the fixed path.
        if (sb.charAt(sb.length() - 1) != '/') {
            sb.append('/');
        }
        sb.append("050pfB/listHistory.do");
        return sb.toString();
    }
}
