/*
 * Uploads call-history entries to the server as one form POST and parses the XML reply. The form
 * body has a single field, json, taken from the map passed to the constructor; the map that
 * CallHistoryEntry.createFormParam returns has that key. The login ID and password travel as two
 * extra request headers. execute resets cookies before handing off to the base class, and tags any
 * failure with the ADD_HISTORY operation.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;

import app.calling.CommonUtil;
import app.log2.Logger;

import com.garrebex.voip.android.client.http.PersistentCookieStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ssl.BaseHttpResponse;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParserException;

public class AddHistoryRequester extends AbstractWpbHttpClient {

    protected AddHistoryRequester(Context context, HashMap<String, String> headers) {
        super(context, headers);
    }

    @Override
    public BaseHttpResponse execute() throws WpbException {
        try {
            // Installs a persistent store backed by wpb_cookie.dat and clears it, so each upload
            // starts with no cookies from earlier runs.
            setCookieStore2(new PersistentCookieStore(getContext(), "wpb_cookie.dat"));
            clearCookies();
            return super.execute();
        } catch (WpbException e) {
            // Marks which request failed before the exception reaches the caller.
            e.setOperation(WpbException.Operation.ADD_HISTORY);
            throw e;
        }
    }

    @Override
    protected BaseHttpResponse parseResponse(String contentType, HttpEntity httpEntity)
            throws WpbException {
        InputStream inputStream = null;
        try {
            // The stream is closed in the finally block whether parsing succeeds or fails, and
            // errors from close are ignored.
            inputStream = httpEntity.getContent();
            // The charset comes from the Content-Type header value, e.g. "text/xml;
            // charset=UTF-8".
            return new AddHistoryParser().parse(
                    inputStream, contentType, CommonUtil.parseCharset(contentType));
        } catch (IllegalStateException e) {
            // getContent throws IllegalStateException when the content cannot be provided. Stream
            // and content errors map to EC9000, XML syntax errors to EC9071.
            throw new WpbException(
                    WpbException.ErrorCode.EC9000,
                    "Failed to getContent().",
                    e);
        } catch (IOException e) {
            throw new WpbException(
                    WpbException.ErrorCode.EC9000,
                    "Failed to getContent() or parse xml.",
                    e);
        } catch (XmlPullParserException e) {
            throw new WpbException(
                    WpbException.ErrorCode.EC9071,
                    "Failed to parse xml.",
                    e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // 無視。
                }
            }
        }
    }

    @Override
    protected boolean isAcceptedContentType(String contentType) {
        // Null or empty gives false. Otherwise leading whitespace is trimmed and the value must
        // start with text/xml, so "text/xml; charset=UTF-8" passes and "application/xml" does not.
        return (contentType == null || contentType.length() == 0)
                ? false : contentType.trim().startsWith("text/xml");
    }

    protected List<NameValuePair> buildFormParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<>(1);
        // The body has exactly one field. If the map has no "json" key, the pair is built with a
        // null value.
        nameValuePairs.add(new BasicNameValuePair("json", (getHeaders().get("json"))));
        return nameValuePairs;
    }

    @Override
    protected void addNoCacheHeader(HttpRequestBase request) {
        super.addNoCacheHeader(request);
        // The credentials go out as two custom headers on the request, not in the form body.
        request.addHeader("Application-LoginId", getLoginId());
        request.addHeader("Application-Password", getPassword());
    }

    @Override
    protected HttpRequestBase createRequest() {
        // getUri can throw WpbException here when the joined URL does not parse.
        return new HttpPost(getUri());
    }

    @Override
    protected Integer getTimeoutSeconds() {
        return WpbUtil.getIntPrefM4(getContext());
    }

    @Override
    protected URI getUri() throws WpbException {
        StringBuilder sb = new StringBuilder();
        // The scheme comes from isHttpsEnabled. The stored host has no scheme of its own, since
        // WpbUrlEditTextPreference strips it, so WpbUtil.joinUrlPath only joins host and upload
        // path.
        sb.append(isHttpsEnabled() ? "https://" : "http://");
        sb.append(WpbUtil.joinUrlPath(getHost(), WpbUtil.getCallLogUploadUrl(getContext())));
        Logger.debug("AddHistoryMoconaviRequester", "getRequestUri : " + sb.toString());
        try {
            return new URI(sb.toString());
        } catch (URISyntaxException e) {
            throw new WpbException(
                    WpbException.ErrorCode.EC9010,
                    "Failed to parse URI(" + sb + ")",
                    e);
        }
    }

    @Override
    protected void configureRequest(HttpRequestBase request) throws WpbException {
        try {
            // Form encoding percent-escapes the JSON, e.g. json={"data":[]} becomes
            // json=%7B%22data%22%3A%5B%5D%7D.
            String paramStr = URLEncodedUtils.format(buildFormParams(), HTTP.UTF_8);
            Logger.info("AddHistoryMoconaviRequester", "parameter=[" + paramStr + "]");
            // The cast on the next lines relies on createRequest, which always returns an
            // HttpPost.
            StringEntity entity = new StringEntity(paramStr, HTTP.UTF_8);
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            ((HttpPost) request).setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            // Maps a missing UTF-8 charset to EC9000, without keeping the cause.
            throw new WpbException(
                    WpbException.ErrorCode.EC9000,
                    "Failed to set form parameters to body.");
        }
    }

    @Override
    public void onCancelled() {
        // Runs the base cancellation first, then sets the cancelled flag.
        super.onCancelled();
        setCancelled(true);
    }
}
