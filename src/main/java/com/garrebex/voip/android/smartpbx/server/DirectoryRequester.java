/*
 * Sends a form-encoded POST with one phoneNumber parameter to a directory endpoint and parses the
 * XML reply into a PhoneBookParser.PhoneBookContent. The base client drives the exchange through
 * the overridden hooks. createRequest builds the POST from getUri, configureRequest fills its body
 * from buildParams, and addNoCacheHeader adds credential headers. checkResponse then judges the
 * status, and parseResponse turns the body into the result. WpbUtil.isRenrakutorerukunService
 * chooses the request path, whether a Set-Cookie header is demanded, and whether an empty entity
 * fails validation.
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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpResponse;

public class DirectoryRequester extends AbstractWpbHttpClient {
    public DirectoryRequester(Context context,
            HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public BaseHttpResponse execute() {
        // Sets a persistent cookie store backed by "wpb_cookie.dat", then calls clearCookies(),
        // and only then runs the base request, in that order. Any WpbException leaving these steps
        // is tagged with the GET_PHONEBOOK operation and rethrown.
        try {
            setCookieStore2(new PersistentCookieStore(getContext(),
                    "wpb_cookie.dat"));
            clearCookies();
            return super.execute();
        } catch (WpbException e) {
            // オペレーションを設定する
            e.setOperation(WpbException.Operation.GET_PHONEBOOK);
            throw e;
        }
    }

    @Override
    protected BaseHttpResponse parseResponse(String contentType,
            HttpEntity entity) {
        // HTTPボディを解析して返す
        PhoneBookParser parser = new PhoneBookParser();

        PhoneBookParser.PhoneBookContent response = null;
        InputStream is = null;
        // Stream failures (IllegalStateException, IOException) become EC9000 and malformed XML
        // becomes EC9025. The charset handed to the parser is taken from the content type by
        // CommonUtil.parseCharset.
        try {
            // レスポンスボディを読み込む
            is = entity.getContent();
            response = parser
                    .parse(is, contentType, CommonUtil.parseCharset(contentType));
        } catch (IllegalStateException e) {
            throw new WpbException(WpbException.ErrorCode.EC9000, "Failed to getContent().", e);
        } catch (IOException e) {
            throw new WpbException(WpbException.ErrorCode.EC9000,
                    "Failed to getContent() or parse xml.", e);
        } catch (XmlPullParserException e) {
            throw new WpbException(WpbException.ErrorCode.EC9025, "Failed to parse xml.", e);
        } finally {
            // The stream is closed on every path, including after a parse failure. An error while
            // closing is dropped so that it cannot replace the exception already being thrown.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        // The fail-on-empty flag must be set before validate() runs for that check to see it; on
        // the Renrakutorerukun service it stays unset. Validation errors propagate to execute(),
        // which tags them with GET_PHONEBOOK.
        if (!WpbUtil.isRenrakutorerukunService(getContext())) {
            response.setFailOnEmptyEntity(true);
        }
        response.validate();
        return response;
    }

    @Override
    protected boolean isAcceptedContentType(String contentType) {
        // Rejects null and empty values and trims surrounding whitespace before a case-sensitive
        // prefix match. So " text/xml; charset=UTF-8" passes, while "application/xml" and
        // "Text/XML" are refused.
        return contentType != null
                && contentType.length() != 0
                && contentType.trim().startsWith(
                        "text/xml");
    }

    protected List<NameValuePair> buildParams() {
        // The value comes from the "phoneNumber" entry of getHeaders(); if that entry is missing,
        // the pair carries null.
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>(
                1);
        // メソッドでのbuildParamsでは「phoneNumber」のみ返す
        requestParams.add(new BasicNameValuePair("phoneNumber",
                getHeaders().get("phoneNumber")));
        return requestParams;
    }

    @Override
    protected void addNoCacheHeader(HttpRequestBase request) {
        // Login id and password are added as headers after the base no-cache headers, so every
        // request sends them.
        super.addNoCacheHeader(request);
        request.addHeader("Application-Loginid", getLoginId());
        request.addHeader("Application-Password", getPassword());
    }

    @Override
    protected HttpRequestBase createRequest() {
        // configureRequest casts the request back to HttpPost, so this must keep returning an
        // HttpPost.
        return new HttpPost(getUri());
    }

    @Override
    protected Integer getTimeoutSeconds() {
        return WpbUtil.getPrimaryIntPref(getContext());
    }

    @Override
    protected URI getUri() {
        // The builder already holds the scheme when the trailing-slash check runs, so charAt never
        // sees an empty buffer. An empty host leaves "//" at the end, so no extra slash is added.
        StringBuilder uriStringBuilder = new StringBuilder();

        // スキーム
        uriStringBuilder.append(isHttpsEnabled() ? "https://" : "http://");

        // ホスト
        uriStringBuilder.append(getHost());

        // リクエストパス
        if (uriStringBuilder
                .charAt(uriStringBuilder.length() - 1) != '/') {
            uriStringBuilder.append('/');
        }
        // Hosts "h" and "h/" both give "h/api/getDirectory.do" on the ordinary path. The
        // Renrakutorerukun service gets "api/spbx/v1/called/search" instead.
        boolean isS330Rev2Device = WpbUtil
                .isRenrakutorerukunService(getContext());
        uriStringBuilder
                .append(isS330Rev2Device ? "api/spbx/v1/called/search"
                        : "api/getDirectory.do");
        Logger.debug(
                "PhonebookRequester",
                "getRequestUri : "
                        + uriStringBuilder.toString());

        // URIを作成して返す
        try {
            // A string that cannot be parsed as a URI becomes EC9010, with the full built string
            // in the message.
            return new URI(uriStringBuilder.toString());
        } catch (URISyntaxException e) {
            throw new WpbException(WpbException.ErrorCode.EC9010,
                    "Failed to parse URI(" + uriStringBuilder
                            + ")", e);
        }
    }

    @Override
    protected void configureRequest(HttpRequestBase httpReq) {
        try {
            String param = null;
            // The form is encoded as UTF-8 and the entity declares the same charset, so body and
            // header agree. An UnsupportedCharsetException becomes EC9000 with no cause attached.
            param = URLEncodedUtils.format(buildParams(),
                    "UTF-8");

            Logger.info("PhonebookRequester", "parameter=["
                    + param + "]");

            StringEntity requestEntity = new StringEntity(
                    param, "UTF-8");

            requestEntity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

            ((HttpPost) httpReq)
                    .setEntity(requestEntity);

        } catch (UnsupportedCharsetException e) {
            throw new WpbException(WpbException.ErrorCode.EC9000,
                    "Failed to set form parameters to body.");
        }
    }

    @Override
    protected BaseHttpClient.ResponseStatus checkResponse(HttpResponse httpRes,
            boolean isTokenResponse) {
        // Only a base result of OK is examined further. On services other than Renrakutorerukun, a
        // reply without any Set-Cookie header is downgraded to NO_COOKIE, which
        // WpbException.fromResult maps to EC9041.
        BaseHttpClient.ResponseStatus status = super.checkResponse(httpRes, isTokenResponse);

        if (status == BaseHttpClient.ResponseStatus.OK) {

            boolean isS330Rev2Device = WpbUtil
                    .isRenrakutorerukunService(getContext());

            // レスポンスにクッキーがあるかどうか
            if (!isS330Rev2Device) {
                Header[] headers = httpRes
                        .getHeaders("Set-Cookie");
                if (headers == null || headers.length == 0) {
                    status = BaseHttpClient.ResponseStatus.NO_COOKIE;
                }
            }
        }

        return status;
    }

}
