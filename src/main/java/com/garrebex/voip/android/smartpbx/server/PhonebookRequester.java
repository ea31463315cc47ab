/*
 * Posts a form-encoded phoneNumber parameter to a phonebook endpoint whose path comes from
 * WpbUtil.getPhonebookApiPath, then parses the XML reply with PhoneBookParser. The base client
 * calls the overridden hooks to build the POST (createRequest, getUri, configureRequest,
 * addNoCacheHeader) and to read the reply (isAcceptedContentType, parseResponse). It differs from
 * DirectoryRequester in three ways. The path is joined by WpbUtil.joinUrlPath, a validation
 * failure with EC9069 is logged while the content is still returned, and no Set-Cookie header is
 * required.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

import com.garrebex.voip.android.client.http.PersistentCookieStore;

import app.calling.CommonUtil;
import app.log2.Logger;
import app.ssl.BaseHttpResponse;

public class PhonebookRequester extends AbstractWpbHttpClient {
    public PhonebookRequester(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public BaseHttpResponse execute() {
        // The cookie store is set, clearCookies() runs, and only then does the base request run. A
        // WpbException from any of these steps is tagged GET_PHONEBOOK and rethrown.
        try {
            setCookieStore2(new PersistentCookieStore(getContext(), "wpb_cookie.dat"));
            clearCookies();
            return super.execute();
        } catch (WpbException e) {
            // オペレーションを設定する
            e.setOperation(WpbException.Operation.GET_PHONEBOOK);
            throw e;
        }
    }

    @Override
    protected BaseHttpResponse parseResponse(String contentType, HttpEntity entity) {
        // HTTPボディを解析して返す
        PhoneBookParser parser = new PhoneBookParser();

        PhoneBookParser.PhoneBookContent response = null;
        InputStream is = null;
        // IllegalStateException and IOException while reading map to EC9000;
        // XmlPullParserException maps to EC9025.
        try {
            // レスポンスボディを読み込む
            is = entity.getContent();
            response = parser.parse(is, contentType, CommonUtil.parseCharset(contentType));
        } catch (IllegalStateException e) {
            throw new WpbException(WpbException.ErrorCode.EC9000, "Failed to getContent().", e);
        } catch (IOException e) {
            throw new WpbException(WpbException.ErrorCode.EC9000, "Failed to getContent() or parse xml.", e);
        } catch (XmlPullParserException e) {
            throw new WpbException(WpbException.ErrorCode.EC9025, "Failed to parse xml.", e);
        } finally {
            // Closing runs on every path. A close failure is dropped so that it cannot mask the
            // exception already in flight.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

        // EC9069 from validate() does not fail the request: the HTTP error message and phonebook
        // service code are logged, and the parsed content is returned as is. Any other validation
        // code propagates to execute().
        try {
            response.validate();
        } catch (WpbException e) {
            if (e.getErrorCode() == WpbException.ErrorCode.EC9069) {
                WpbUtil.getCallLogErrorMessage(getContext(),
                        e.getErrorCode(), false);
                Logger.error("PhonebookMoconaviRequester", "ErrorMessage = " + WpbUtil.getHttpErrorMessage(getContext(),
                        e.getErrorCode()) + WpbUtil.getPhonebookServiceCode(getContext()));
            } else {
                throw e;
            }
        }
        return response;
    }

    @Override
    protected boolean isAcceptedContentType(String contentType) {
        // Null, empty and any type not starting with "text/xml" after trimming are refused; the
        // match is case-sensitive.
        return contentType != null && contentType.length() != 0 && contentType.trim().startsWith("text/xml");
    }

    protected List<NameValuePair> buildParams() {
        // Only the "phoneNumber" entry of getHeaders() is sent; a missing entry gives a null
        // value.
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>(1);
        // メソッドでのbuildParamsでは「phoneNumber」のみ返す
        requestParams.add(new BasicNameValuePair("phoneNumber",
                getHeaders().get("phoneNumber")));
        return requestParams;
    }

    @Override
    protected void addNoCacheHeader(HttpRequestBase request) {
        // Credentials travel in the Application-Loginid and Application-Password headers on every
        // request, after the base no-cache headers.
        super.addNoCacheHeader(request);
        request.addHeader("Application-Loginid", getLoginId());
        request.addHeader("Application-Password", getPassword());
    }

    @Override
    protected HttpRequestBase createRequest() {
        // Must stay an HttpPost, because configureRequest casts the request to it.
        return new HttpPost(getUri());
    }

    @Override
    protected Integer getTimeoutSeconds() {
        return WpbUtil.getPrimaryIntPref(getContext());
    }

    @Override
    protected URI getUri() {
        StringBuilder uriStringBuilder = new StringBuilder();

        // スキーム
        uriStringBuilder.append(isHttpsEnabled() ? "https://" : "http://");

        // ホスト
        String path = WpbUtil.getPhonebookApiPath(getContext());
        // The scheme prefix depends on isHttpsEnabled; the host and the configured path are
        // combined by WpbUtil.joinUrlPath.
        uriStringBuilder.append(WpbUtil.joinUrlPath(getHost(), path));

        Logger.debug("PhonebookMoconaviRequester", "getRequestUri : " + uriStringBuilder.toString());

        // URIを作成して返す
        try {
            // A string that cannot be parsed as a URI becomes EC9010, carrying the built string in
            // the message.
            return new URI(uriStringBuilder.toString());
        } catch (URISyntaxException e) {
            throw new WpbException(WpbException.ErrorCode.EC9010, "Failed to parse URI(" + uriStringBuilder + ")", e);
        }
    }

    @Override
    protected void configureRequest(HttpRequestBase httpReq) {
        try {
            String param = null;
            // Body encoding and declared content type both use UTF-8. An
            // UnsupportedCharsetException is reported as EC9000 without a cause.
            param = URLEncodedUtils.format(buildParams(), "UTF-8");

            Logger.info("PhonebookMoconaviRequester", "parameter=[" + param + "]");

            StringEntity requestEntity = new StringEntity(param, "UTF-8");

            requestEntity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

            ((HttpPost) httpReq).setEntity(requestEntity);

        } catch (UnsupportedCharsetException e) {
            throw new WpbException(WpbException.ErrorCode.EC9000, "Failed to set form parameters to body.");
        }
    }
}
